/*
 * Robolectric tests that drive the classroom-book section of StudentsActivity through its views
 * against the LocalBackend rule's stored JSON, then read the stored collections back to check what
 * was sent. Each test reaches the student screen through a helper that signs in and takes the
 * intent started either from a supervised list (the tutor or PEC section) or from the first
 * group's class list. Form helpers type into fields, set spinner positions and answer the latest
 * date picker. The helpers that can start a load call LocalBackend.idle() so replies land before
 * the next assertion. The Config qualifier forces a wide landscape layout.
 */
package com.dravirio.docentes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * The notes of a student (the classroom book in the student modes of StudentsActivity), as the
 * teacher of a group, the tutor and the PEC reach them, against the local backend.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
public class StudentNotesTest {

    /**
     * JUnit creates a new test instance per test method, so each test gets its own LocalBackend
     * and reaches its data through local.backend.
     */
    @Rule
    public LocalBackend local = new LocalBackend();

    @Test
    public void theTutorListsWritesAndEditsTheNotesOfAStudent() throws Exception {
        // The intent is kept rather than only opened, so the same student screen can be reopened
        // after the note is created.
        Intent intent = supervised(R.id.id_text_view_navigation_left_main_tutor, "Pablo");
        StudentsActivity student = Screens.open(StudentsActivity.class, intent);
        assertTrue(Screens.shown(student, R.id.id_frame_content_student) instanceof StudentsGroupClassroomBookFragment);
        // Opening the notes marks notification 9001 read while 9002 stays unread.
        assertTrue(notification(9001).getBoolean("isRead"));
        assertFalse(notification(9002).getBoolean("isRead"));
        // Jorge's report on Pablo is listed; his private note is not.
        assertEquals(1, notes(student).getAdapter().getItemCount());
        row(student, "Sin material");

        Screens.click(student, R.id.id_button_classroom_book_new);
        type(student, R.id.id_edit_text_post_classroom_book_detail_title, "Interrumpe la clase");
        type(student, R.id.id_edit_text_post_classroom_book_detail_description, "Habla durante las explicaciones.");
        Screens.click(student, R.id.id_edit_text_post_classroom_book_detail_date);
        // With null, the picker's offered date is accepted as it is.
        pickDate(null);
        // The assertions on the stored entry below expect type position 5 and category position 1
        // to be sent as PARTE_ALUMNO and COMPORTAMIENTO.
        select(student, R.id.id_spinner_post_classroom_book_detail_type, 5);
        select(student, R.id.id_spinner_post_classroom_book_detail_category, 1);
        Screens.click(student, R.id.id_button_classroom_book_create);
        // The confirmation is an AlertDialogActivity carrying the message in an extra, not a
        // toast.
        assertEquals(student.getString(R.string.classroom_book_dialog_sent_message_anotation),
                Screens.started(student, AlertDialogActivity.class).getStringExtra("ExtraNameAlertDialogMessage"));
        // entry() also asserts that exactly one stored note has this title, so a doubled send
        // fails here.
        JSONObject entry = entry("Interrumpe la clase");
        assertEquals(1001, entry.getLong("idAlumno"));
        assertEquals(501, entry.getLong("idEmpleado"));
        assertEquals("PARTE_ALUMNO", entry.getString("tipo"));
        assertEquals("COMPORTAMIENTO", entry.getString("categoria"));

        // The next visit lists the new note and lets its author change it.
        student = Screens.open(StudentsActivity.class, intent);
        assertEquals(2, notes(student).getAdapter().getItemCount());
        // The click opens the note's detail, and idle() lets it load before the update button is
        // checked.
        row(student, "Interrumpe la clase").performClick();
        LocalBackend.idle();
        assertEquals(View.VISIBLE, student.findViewById(R.id.id_button_classroom_book_update).getVisibility());
        type(student, R.id.id_edit_text_post_classroom_book_detail_description, "Habla durante las explicaciones y el examen.");
        Screens.click(student, R.id.id_button_classroom_book_update);
        // One entry with the title remains, so updating changes the stored note instead of adding
        // a second one.
        assertEquals(1, local.backend.filter("classroomBook", "titulo", "Interrumpe la clase").length());
        assertEquals("Habla durante las explicaciones y el examen.", entry("Interrumpe la clase").getString("descripcion"));
    }

    @Test
    public void thePecListsTheNotesMeantForThePecAndMarksTheirNotificationRead() throws Exception {
        // Adds an unread notification about student 1004 with the PEC push type, so the last
        // assertion shows that opening the notes flips it to read.
        local.backend.add("notifications", new JSONObject().put("idNotificacionesInbox", 9010).put("idProfesor", 501)
                .put("idAlumno", 1004).put("codigoFamilia", "7001").put("tipo", "ANOTACION")
                .put("pushType", "PROF_A_PEC_NUEVA_ANOTACION_ALUMNO").put("isRead", false).put("num", 1));
        StudentsActivity student = Screens.open(StudentsActivity.class, supervised(R.id.id_text_view_navigation_left_main_pec, "Lucas"));

        assertEquals(1, notes(student).getAdapter().getItemCount());
        row(student, "Adaptación de la prueba");
        assertTrue(notification(9010).getBoolean("isRead"));
    }

    @Test
    public void aNewNoteIsCheckedForTitleDescriptionDateTypeAndCategoryInThatOrder() throws Exception {
        StudentsActivity student = Screens.open(StudentsActivity.class, fromTheClassList("Marta"));
        Screens.click(student, R.id.id_button_classroom_book_new);

        // Expected toasts in check order; each pass presses create, expects the toast for the
        // first field still missing, then fills that field so the next press fails on the
        // following check.
        int[] messages = {R.string.classroom_book_error_send_no_title, R.string.classroom_book_error_send_no_description,
                R.string.classroom_book_error_send_no_date, R.string.classroom_book_error_send_no_type,
                R.string.classroom_book_error_send_no_category};
        for (int message : messages) {
            Screens.click(student, R.id.id_button_classroom_book_create);
            assertEquals(student.getString(message), ShadowToast.getTextOfLatestToast());
            if (message == R.string.classroom_book_error_send_no_title) {
                type(student, R.id.id_edit_text_post_classroom_book_detail_title, "Sin deberes");
            } else if (message == R.string.classroom_book_error_send_no_description) {
                type(student, R.id.id_edit_text_post_classroom_book_detail_description, "No ha hecho los ejercicios.");
            } else if (message == R.string.classroom_book_error_send_no_date) {
                Screens.click(student, R.id.id_edit_text_post_classroom_book_detail_date);
                pickDate(null);
            } else if (message == R.string.classroom_book_error_send_no_type) {
                select(student, R.id.id_spinner_post_classroom_book_detail_type, 5);
            } else {
                // The assertion after the loop expects category position 3 to be sent as OTRO.
                select(student, R.id.id_spinner_post_classroom_book_detail_category, 3);
            }
        }
        // Five refused presses must have stored nothing.
        assertEquals(0, local.backend.filter("classroomBook", "titulo", "Sin deberes").length());
        // All five fields are now filled, so this press stores the note.
        Screens.click(student, R.id.id_button_classroom_book_create);
        assertEquals("OTRO", entry("Sin deberes").getString("categoria"));
        assertEquals(1002, entry("Sin deberes").getLong("idAlumno"));
        assertEquals(301, entry("Sin deberes").getLong("idMateriaProfesor"));
    }

    @Test
    public void aPastDateCanBePickedForANote() throws Exception {
        StudentsActivity student = Screens.open(StudentsActivity.class, fromTheClassList("Marta"));
        Screens.click(student, R.id.id_button_classroom_book_new);
        Screens.click(student, R.id.id_edit_text_post_classroom_book_detail_date);

        // Twenty days before today in the default time zone.
        Calendar past = Calendar.getInstance();
        past.add(Calendar.DAY_OF_MONTH, -20);
        pickDate(past);
        SimpleDateFormat day = new SimpleDateFormat("dd/MM/yyyy");
        day.setTimeZone(TimeZone.getTimeZone("GMT"));
        // The field shows the day formatted in GMT; at noon local time the GMT day equals the
        // local day for offsets up to twelve hours either way (noon at UTC+2 is 10:00 GMT on the
        // same date), so the expected text does not depend on the hour the test runs.
        past.set(Calendar.HOUR_OF_DAY, 12);
        assertEquals(day.format(past.getTime()),
                ((EditText) student.findViewById(R.id.id_edit_text_post_classroom_book_detail_date)).getText().toString());
    }

    /** The intent the supervised list of the section starts for the student named. */
    private static Intent supervised(int section, String name) throws Exception {
        // Signs in, opens the section from the left navigation and taps the student's row in the
        // supervised list.
        MainActivity main = Screens.startAndSignIn();
        Screens.click(main, section);
        Screens.row(main, R.id.id_recycler_view_supervised, name).performClick();
        // Lets the click's work finish so the StudentsActivity intent has been started before it
        // is read.
        LocalBackend.idle();
        return Screens.started(main, StudentsActivity.class);
    }

    /** The intent the class list of the first group starts for the student named. */
    private static Intent fromTheClassList(String name) throws Exception {
        MainActivity main = Screens.startAndSignIn();
        // Position 0 of the groups list is the first group.
        Screens.clickItem(main.findViewById(R.id.id_frame_content_main), R.id.id_recycler_view_students_group, 0);
        StudentsGroupActivity group = Screens.follow(main, StudentsGroupActivity.class);
        Screens.row(group, R.id.id_recycler_view_student_group_class, name).performClick();
        // The class list starts the student screen for a result, so the intent is read from the
        // next activity started for result.
        return shadowOf(group).getNextStartedActivityForResult().intent;
    }

    private JSONObject notification(long id) {
        return local.backend.find("notifications", "idNotificacionesInbox", id);
    }

    /**
     * Fails the test unless exactly one stored note has the title, then returns it.
     */
    private JSONObject entry(String title) throws Exception {
        JSONArray entries = local.backend.filter("classroomBook", "titulo", title);
        assertEquals(1, entries.length());
        return entries.getJSONObject(0);
    }

    private static RecyclerView notes(Activity activity) {
        return activity.findViewById(R.id.id_recycler_view_classroom_book);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * idle() after the selection lets any load started by the selection listener finish.
     */
    private static void select(Activity activity, int spinner, int position) {
        ((Spinner) activity.findViewById(spinner)).setSelection(position);
        LocalBackend.idle();
    }

    /** Answers the date picker shown last with the day, or with the one it offers when null. */
    private static void pickDate(Calendar day) {
        // The cast fails if the latest dialog is not a date picker, which means the date field's
        // click opened nothing.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        if (day != null) {
            // Calendar.MONTH is zero-based, as updateDate expects, so the value passes through
            // unchanged.
            dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        }
        // Pressing the positive button writes the date into the field; idle() then lets any
        // follow-up work run.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LocalBackend.idle();
    }

    private static View row(Activity activity, String shown) {
        return Screens.row(activity, R.id.id_recycler_view_classroom_book, shown);
    }

}
