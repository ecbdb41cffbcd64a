/*
 * Robolectric tests that open a subject group's screen from the main screen's groups list and
 * exercise each left-menu section: class list, attendance, classroom book, evaluation, diary menu
 * and PEC communication. A LocalBackend rule supplies the data, and tests read it back to see what
 * the app sent. Each test gets its screen from groupScreen or openGroup, which sign in through
 * Screens, tap the group's row and build the StudentsGroupActivity from the intent the main screen
 * started. Checks read view text or backend records, usually after LocalBackend.idle() has been
 * called so the app's replies are handled first. Helpers at the end pick dates, type text, lay
 * lists out at a fixed size and find rows.
 */
package com.dravirio.docentes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravirio.docentes.models.StudentVo;
import com.dravirio.docentes.models.SubjectVo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.Calendar;

/** The screens of a subject group, from MainActivity's groups section, against the local backend. */
@RunWith(RobolectricTestRunner.class)
public class StudentsGroupTest {

    /**
     * Container that holds the current section's fragment; Screens.shown reads the fragment in it,
     * and detail texts are looked up under it.
     */
    private static final int CONTENT = R.id.id_frame_content_students_group;

    /**
     * Each test gets its own backend instance; tests change it through local.backend before
     * opening a screen and read it afterwards to see what was sent.
     */
    @Rule
    public LocalBackend local = new LocalBackend();

    @Test
    public void myGroupsAreListedAndOneOpensWithItsLeftMenu() throws Exception {
        MainActivity main = Screens.startAndSignIn();
        RecyclerView groups = main.findViewById(R.id.id_recycler_view_students_group);
        // The signed-in teacher has three groups; most tests use position 0, and position 2 is the
        // group with a diary entry in its menu.
        assertEquals(3, groups.getAdapter().getItemCount());

        Screens.clickItem(main.findViewById(R.id.id_frame_content_main), R.id.id_recycler_view_students_group, 0);
        StudentsGroupActivity group = Screens.follow(main, StudentsGroupActivity.class);
        assertTrue(Screens.shown(group, CONTENT) instanceof StudentsGroupClassFragment);
        // The first group has no diary, so that menu entry is hidden here;
        // theDailyMenuOfAGroupWithADiaryIsSentOneADay opens group 2, where it is used.
        assertEquals(View.GONE, group.findViewById(R.id.id_text_view_navigation_left_students_group_configuration_activity_diary).getVisibility());
        // Each pair is a menu entry id and the fragment class it must put in CONTENT; the class
        // entry comes last, so the loop also checks returning to the starting section.
        Object[][] items = {
                {R.id.id_text_view_navigation_left_students_group_assistance, StudentsGroupAssistanceFragment.class},
                {R.id.id_text_view_navigation_left_students_group_classroom_book, StudentsGroupClassroomBookFragment.class},
                {R.id.id_text_view_navigation_left_students_group_evaluation, StudentsGroupEvaluationFragment.class},
                {R.id.id_text_view_navigation_left_students_group_class, StudentsGroupClassFragment.class}};
        for (Object[] item : items) {
            Screens.click(group, (Integer) item[0]);
            assertEquals(item[1], Screens.shown(group, CONTENT).getClass());
        }
    }

    @Test
    public void theClassListShowsTheBulletinStatesAndIsRebuiltAfterAStudentChanges() throws Exception {
        // Set before openGroup, so the state is already in the backend when the class list first
        // loads.
        bulletin(1001, "FINAL");
        StudentsGroupActivity group = openGroup(0);
        // Pablo (1001) was set to FINAL and shows "definitivo"; Marta (1002), not changed yet,
        // shows "pendiente".
        assertEquals("Boletín: definitivo", text(Screens.row(group, R.id.id_recycler_view_student_group_class, "Pablo"), R.id.id_text_view_item_student_bulletin_status));
        assertEquals("Boletín: pendiente", text(Screens.row(group, R.id.id_recycler_view_student_group_class, "Marta"), R.id.id_text_view_item_student_bulletin_status));

        Screens.row(group, R.id.id_recycler_view_student_group_class, "Pablo").performClick();
        // Tapping a row starts the student screen for a result; its intent must carry student 1001
        // and a current evaluation.
        IntentForResult student = shadowOf(group).getNextStartedActivityForResult();
        assertEquals(StudentsActivity.class.getName(), student.intent.getComponent().getClassName());
        assertEquals(Long.valueOf(1001), ((StudentVo) student.intent.getParcelableExtra(StudentsActivity.EXTRA_STUDENTS)).getIdStudent());
        assertNotNull(student.intent.getParcelableExtra(StudentsActivity.EXTRA_CURRENT_EVALUATION));

        // The student's screen changed Marta's report and answers RESULT_OK.
        bulletin(1002, "DRAFT");
        // Delivering RESULT_OK to the group screen is what must trigger the rebuild, so Marta's
        // row then shows the DRAFT state set just before.
        shadowOf(group).receiveResult(student.intent, Activity.RESULT_OK, null);
        LocalBackend.idle();
        assertEquals("Boletín: borrador", text(Screens.row(group, R.id.id_recycler_view_student_group_class, "Marta"), R.id.id_text_view_item_student_bulletin_status));
    }

    @Test
    public void theAttendanceSentComesBackOnReload() throws Exception {
        // The controller is kept so the test can pause and resume the activity.
        ActivityController<StudentsGroupActivity> screen = groupScreen(0);
        StudentsGroupActivity group = screen.get();
        Screens.click(group, R.id.id_text_view_navigation_left_students_group_assistance);
        assertEquals("Estado: Presente", attendance(group, "Pablo"));

        // One tap moves Pablo from Presente to Ausente, which is the state the send button then
        // submits.
        Screens.row(group, R.id.id_recycler_view_students_assistance, "Pablo").performClick();
        // The screen is left for a moment (a call, another app) before the answer comes.
        group.findViewById(R.id.id_button_assistance_send).performClick();
        // The backend's reply is let through while the activity is paused; after resume, the
        // "sent" dialog screen must still have been started.
        screen.pause();
        LocalBackend.idle();
        screen.resume();
        assertEquals(group.getString(R.string.assistance_dialog_sent_title),
                Screens.started(group, AlertDialogActivity.class).getStringExtra("ExtraNameAlertDialogTitle"));

        // Leaving the section and coming back builds the attendance list again, so the states come
        // from the backend: Pablo absent as sent, Marta untouched and present.
        Screens.click(group, R.id.id_text_view_navigation_left_students_group_class);
        Screens.click(group, R.id.id_text_view_navigation_left_students_group_assistance);
        assertEquals("Estado: Ausente", attendance(group, "Pablo"));
        assertEquals("Estado: Presente", attendance(group, "Marta"));
    }

    @Test
    public void aTapCyclesPresentAbsentLateAndAJustifiedAbsenceStays() throws Exception {
        // Marta gets a JUSTIFICADO record for subject-teacher 301, stamped with the current time
        // so it falls on today's list.
        local.backend.add("attendance", new JSONObject().put("idMateriaProfesor", 301).put("idAlumno", 1002)
                .put("alumnoNombre", "Marta").put("alumnoApellido1", "Pérez").put("alumnoApellido2", "Ruiz").put("fxParte", System.currentTimeMillis()).put("estado", "JUSTIFICADO"));
        StudentsGroupActivity group = openGroup(0);
        Screens.click(group, R.id.id_text_view_navigation_left_students_group_assistance);

        // Each tap advances one state, Presente → Ausente → Retraso → Presente, so three taps
        // bring Pablo back to where he started.
        String[] cycle = {"Estado: Ausente", "Estado: Retraso", "Estado: Presente"};
        for (String state : cycle) {
            Screens.row(group, R.id.id_recycler_view_students_assistance, "Pablo").performClick();
            assertEquals(state, attendance(group, "Pablo"));
        }
        // A tap on a justified absence leaves it unchanged instead of entering the cycle.
        Screens.row(group, R.id.id_recycler_view_students_assistance, "Marta").performClick();
        assertEquals("Estado: Ausencia justificada", attendance(group, "Marta"));
    }

    @Test
    public void theClassroomBookListsFiltersByDayAndEditsOnlyOwnEntries() throws Exception {
        ActivityController<StudentsGroupActivity> screen = groupScreen(0);
        StudentsGroupActivity group = screen.get();
        Screens.click(group, R.id.id_text_view_navigation_left_students_group_classroom_book);
        RecyclerView list = group.findViewById(R.id.id_recycler_view_classroom_book);
        // Three entries before any filter, including Jorge's "Salida al museo" and the teacher's
        // own "Repaso de la unidad 2" (id 6001).
        assertEquals(3, list.getAdapter().getItemCount());

        // Jorge's entry is shown read-only.
        Screens.row(group, R.id.id_recycler_view_classroom_book, "Salida al museo").performClick();
        LocalBackend.idle();
        // For an entry by someone else, the update button and the editable title are hidden, and
        // the title appears in a plain text view instead.
        assertEquals(View.GONE, group.findViewById(R.id.id_button_classroom_book_update).getVisibility());
        assertEquals(View.GONE, group.findViewById(R.id.id_edit_text_post_classroom_book_detail_title).getVisibility());
        assertEquals("Salida al museo", text(group.findViewById(CONTENT), R.id.id_text_view_post_classroom_book_detail_title));
        // The list reloads on resume and reopens the entry, still read-only.
        screen.pause().resume();
        LocalBackend.idle();
        // After the reload on resume, the reopened entry must still be read-only.
        assertEquals(View.GONE, group.findViewById(R.id.id_button_classroom_book_update).getVisibility());

        // Filtering by 5 October 2026 leaves a single entry; Calendar months are zero-based, which
        // the constant handles.
        Screens.click(group, R.id.id_button_classroom_book_date);
        pickDate(2026, Calendar.OCTOBER, 5);
        assertEquals(1, list.getAdapter().getItemCount());

        Screens.row(group, R.id.id_recycler_view_classroom_book, "Repaso de la unidad 2").performClick();
        LocalBackend.idle();
        ((EditText) group.findViewById(R.id.id_edit_text_post_classroom_book_detail_title)).setText("Repaso de las unidades 2 y 3");
        Screens.click(group, R.id.id_button_classroom_book_update);
        assertEquals(group.getString(R.string.classroom_book_dialog_sent_message_update),
                Screens.started(group, AlertDialogActivity.class).getStringExtra("ExtraNameAlertDialogMessage"));
        // The stored record 6001 must carry the new title while keeping its PUBLICA type.
        JSONObject entry = local.backend.find("classroomBook", "idLibroAula", 6001);
        assertEquals("Repaso de las unidades 2 y 3", entry.getString("titulo"));
        assertEquals("PUBLICA", entry.getString("tipo"));

        // The screen is recreated, as on a rotation, while the date picker is open.
        Screens.click(group, R.id.id_button_classroom_book_date);
        // No assertion follows: recreating the activity with the picker open, then letting pending
        // work run, must simply not throw.
        group.recreate();
        LocalBackend.idle();
    }

    @Test
    public void evaluationPeriodsAndTheirTestsAreBrowsedAndATestIsCreated() throws Exception {
        ActivityController<StudentsGroupActivity> screen = groupScreen(0);
        StudentsGroupActivity group = screen.get();
        // Leaving the screen while the periods load and coming back loads them again.
        group.findViewById(R.id.id_text_view_navigation_left_students_group_evaluation).performClick();
        // Runs one queued main-looper task and commits the pending fragment transaction, so the
        // evaluation fragment is in place, with its periods still loading, when the screen is
        // paused.
        shadowOf(Looper.getMainLooper()).runOneTask();
        group.getSupportFragmentManager().executePendingTransactions();
        screen.pause().resume();
        LocalBackend.idle();
        // The first period is open: its two tests and the add row, then the other three periods.
        assertEquals(7, evaluationRows(group).getAdapter().getItemCount());
        // Position 0 is the open period's header, so position 1 is its first test.
        assertEquals("Examen Unit 1", text(item(group, R.id.id_recycler_view_evaluation_subject, 1), R.id.id_text_view_item_test_title));

        Screens.clickItem(group.findViewById(CONTENT), R.id.id_recycler_view_evaluation_subject, 4);
        // Position 4 is the second period's header; opening it closes the first. The second period
        // has no tests yet, giving 5 rows: two headers, its add row at 2, and two more headers.
        assertEquals(5, evaluationRows(group).getAdapter().getItemCount());
        Screens.clickItem(group.findViewById(CONTENT), R.id.id_recycler_view_evaluation_subject, 2);
        assertTrue(Screens.shown(group, CONTENT) instanceof StudentsGroupEvaluationCreateFragment);

        Screens.click(group, R.id.id_edit_text_configuration_subject_create_test_date);
        // Passing null accepts the date the picker already offers.
        pickDate(null, 0, 0);
        type(group, R.id.id_edit_text_configuration_subject_create_test_weigth, "25");
        type(group, R.id.id_edit_text_configuration_subject_create_test_title, "Listening");
        type(group, R.id.id_edit_text_configuration_subject_create_test_description, "Audio de la unidad 4");
        Screens.click(group, R.id.id_button_evaluation_create);
        assertEquals(group.getString(R.string.evaluation_test__dialog_sent_title),
                Screens.started(group, AlertDialogActivity.class).getStringExtra("ExtraNameAlertDialogTitle"));

        assertTrue(Screens.shown(group, CONTENT) instanceof StudentsGroupEvaluationFragment);
        // Back on the periods list, the second period is opened again; its new test now sits at
        // position 2, right under its header.
        Screens.clickItem(group.findViewById(CONTENT), R.id.id_recycler_view_evaluation_subject, 4);
        assertEquals("Listening", text(item(group, R.id.id_recycler_view_evaluation_subject, 2), R.id.id_text_view_item_test_title));
        // The second period is idMateriaConf 4002, and its first stored test is the new one, with
        // weight 25 and the typed description under "nombre".
        JSONObject test = local.backend.find("subjectEvaluations", "idMateriaConf", 4002).getJSONArray("materiaSubConfs").getJSONObject(0);
        assertEquals(25.0, test.getDouble("peso"), 0);
        assertEquals("Audio de la unidad 4", test.getString("nombre"));
    }

    @Test
    public void aNewTestIsCheckedForDateWeightTitleAndDescriptionInThatOrder() throws Exception {
        StudentsGroupActivity group = openGroup(0);
        Screens.click(group, R.id.id_text_view_navigation_left_students_group_evaluation);
        // Position 3 in the 7-row list is the first period's add row, so the create form opens for
        // period 4001.
        Screens.clickItem(group.findViewById(CONTENT), R.id.id_recycler_view_evaluation_subject, 3);

        int[][] steps = {
                {R.string.evaluation_test_error_send_no_date, R.id.id_edit_text_configuration_subject_create_test_date},
                {R.string.evaluation_test_error_send_no_weight, R.id.id_edit_text_configuration_subject_create_test_weigth},
                {R.string.evaluation_test_error_send_no_title, R.id.id_edit_text_configuration_subject_create_test_title},
                {R.string.evaluation_test_error_send_no_description, R.id.id_edit_text_configuration_subject_create_test_description}};
        // Each click with the next field still empty must toast that field's error; the field is
        // then filled, so the four toasts prove the order: date, weight, title, description.
        for (int[] step : steps) {
            Screens.click(group, R.id.id_button_evaluation_create);
            assertEquals(group.getString(step[0]), ShadowToast.getTextOfLatestToast());
            if (step[1] == R.id.id_edit_text_configuration_subject_create_test_date) {
                Screens.click(group, step[1]);
                pickDate(null, 0, 0);
            } else {
                type(group, step[1], "10");
            }
        }
        // A weight of just "." is not empty text, yet it is still rejected with the missing-weight
        // message.
        type(group, R.id.id_edit_text_configuration_subject_create_test_weigth, ".");
        Screens.click(group, R.id.id_button_evaluation_create);
        assertEquals(group.getString(R.string.evaluation_test_error_send_no_weight), ShadowToast.getTextOfLatestToast());
        type(group, R.id.id_edit_text_configuration_subject_create_test_weigth, "10");
        // Nothing has been stored by the rejected clicks: the first period still has its two
        // tests, and one valid submit makes three.
        assertEquals(2, local.backend.find("subjectEvaluations", "idMateriaConf", 4001).getJSONArray("materiaSubConfs").length());
        Screens.click(group, R.id.id_button_evaluation_create);
        assertEquals(3, local.backend.find("subjectEvaluations", "idMateriaConf", 4001).getJSONArray("materiaSubConfs").length());
    }

    /**
     * Runs under a Spanish locale; the grade is still expected as "7.50" on screen and 7.5 in the
     * backend.
     */
    @Test
    @Config(qualifiers = "es-rES")
    public void theGradesOfATestAreEnteredAndSentEvenAfterTheRowsAreRecycled() throws Exception {
        StudentsGroupActivity group = openGroup(0);
        Screens.click(group, R.id.id_text_view_navigation_left_students_group_evaluation);
        // Position 1 is the first period's first test, "Examen Unit 1", whose grade list opens.
        Screens.clickItem(group.findViewById(CONTENT), R.id.id_recycler_view_evaluation_subject, 1);
        assertTrue(Screens.shown(group, CONTENT) instanceof StudentsGroupEvaluationTestFragment);

        // A list one row high: scrolling down binds Pablo's row to Hugo, who has no grade yet.
        RecyclerView list = group.findViewById(R.id.id_recycler_view_students_group_test);
        // With no view cache, a row scrolled off screen is rebound to another student, so its
        // grade field must be refilled from whichever student it is bound to.
        list.setItemViewCacheSize(0);
        // Laying out at 2000 gives the height of one row; the list is then laid out exactly that
        // high, so only one row shows at a time.
        int height = layout(list, 2000).getChildAt(0).getHeight();
        layout(list, height);
        assertEquals("7.50", note(list));
        // Two one-row scrolls move from Pablo past Marta to Hugo, the third student, shown in a
        // recycled row.
        list.scrollBy(0, height);
        list.scrollBy(0, height);
        assertEquals("Hugo Navarro Gil", text(list.getChildAt(0), R.id.id_text_view_item_student_name));
        // Hugo has no grade, so the rebound row must show empty text rather than Pablo's 7.50.
        assertEquals("", note(list));
        ((EditText) list.getChildAt(0).findViewById(R.id.id_edit_text_item_student_note)).setText("8");
        // Scrolling back two rows rebinds the row to Pablo, whose grade must be unchanged by the
        // edit made for Hugo.
        list.scrollBy(0, -2 * height);
        assertEquals("7.50", note(list));

        Screens.click(group, R.id.id_button_test_send);
        Screens.started(group, AlertDialogActivity.class);
        // Student id and expected grade: Pablo's and Marta's grades were loaded, not typed, while
        // Hugo's 8.0 was typed into a recycled row.
        double[][] grades = {{1001, 7.5}, {1002, 5.0}, {1003, 8.0}};
        for (double[] grade : grades) {
            // Grades stored for test 4101; find throws an AssertionError naming the student if one
            // has none.
            JSONArray test = local.backend.filter("testGrades", "idMateriaSubConf", 4101);
            assertEquals(grade[1], find(test, (long) grade[0]).getDouble("nota"), 0);
        }
    }

    @Test
    public void theDailyMenuOfAGroupWithADiaryIsSentOneADay() throws Exception {
        StudentsGroupActivity group = openGroup(2);
        Screens.click(group, R.id.id_text_view_navigation_left_students_group_configuration_activity_diary);
        assertTrue(Screens.shown(group, CONTENT) instanceof StudentConfigurationDiaryActivityFragment);
        Screens.click(group, R.id.id_button_configuration_activity_diary_send);
        // Sending the empty form only shows the empty-menu toast.
        assertEquals(group.getString(R.string.details_student_configuration_diary_activity_error_empty), ShadowToast.getTextOfLatestToast());

        // Two menus are sent on the same day, each confirmed. Only one record exists afterwards,
        // and it holds the second first course, so the second send replaced the first.
        for (String first : new String[]{"Lentejas", "Crema de calabaza"}) {
            type(group, R.id.id_edit_text_configuration_diary_activity_first, first);
            type(group, R.id.id_edit_text_configuration_diary_activity_dessert, "Fruta");
            Screens.click(group, R.id.id_button_configuration_activity_diary_send);
            IntentForResult confirm = shadowOf(group).getNextStartedActivityForResult();
            assertEquals(AlertDialogActivity.class.getName(), confirm.intent.getComponent().getClassName());
            // The confirmation screen is answered with RESULT_OK before the backend is given time
            // to handle the send.
            shadowOf(group).receiveResult(confirm.intent, Activity.RESULT_OK, null);
            LocalBackend.idle();
        }
        JSONArray menus = local.backend.data().getJSONArray("diaryMenus");
        assertEquals(1, menus.length());
        // The group 2 menu is stored under its group name, 3INFA.
        assertEquals("3INFA", menus.getJSONObject(0).getString("grupo"));
        assertEquals("Crema de calabaza", menus.getJSONObject(0).getString("comidaClave1"));
        assertEquals("Fruta", menus.getJSONObject(0).getString("comidaClave3"));
    }

    @Test
    public void theTeacherWritesNewClassroomBookEntriesForTheGroup() throws Exception {
        StudentsGroupActivity group = openGroup(0);
        Screens.click(group, R.id.id_text_view_navigation_left_students_group_classroom_book);
        assertEquals(View.VISIBLE, group.findViewById(R.id.id_button_classroom_book_new).getVisibility());
        Screens.click(group, R.id.id_button_classroom_book_new);
        // Creating an entry with no title shows only the missing-title toast.
        Screens.click(group, R.id.id_button_classroom_book_create);
        assertEquals(group.getString(R.string.classroom_book_error_send_no_title), ShadowToast.getTextOfLatestToast());

        String[] titles = {"Lectura en voz alta", "Dictado de la unidad 3"};
        // day is both the title index plus one and the day of December 2026, giving entries on the
        // 1st and 2nd with descriptions "Deberes del día 1" and "Deberes del día 2".
        for (int day = 1; day <= titles.length; day++) {
            Screens.click(group, R.id.id_button_classroom_book_new);
            type(group, R.id.id_edit_text_post_classroom_book_detail_title, titles[day - 1]);
            type(group, R.id.id_edit_text_post_classroom_book_detail_description, "Deberes del día " + day);
            Screens.click(group, R.id.id_edit_text_post_classroom_book_detail_date);
            pickDate(2026, Calendar.DECEMBER, day);
            ((Spinner) group.findViewById(R.id.id_spinner_post_classroom_book_detail_type)).setSelection(1);
            LocalBackend.idle();
            Screens.click(group, R.id.id_button_classroom_book_create);
            assertEquals(group.getString(R.string.classroom_book_dialog_sent_message),
                    Screens.started(group, AlertDialogActivity.class).getStringExtra("ExtraNameAlertDialogMessage"));
        }
        JSONObject first = local.backend.find("classroomBook", "titulo", titles[0]);
        JSONObject second = local.backend.find("classroomBook", "titulo", titles[1]);
        // Each created entry gets its own id, and the second is stored under employee 501.
        assertTrue(first.getLong("idLibroAula") != second.getLong("idLibroAula"));
        assertEquals(501, second.getLong("idEmpleado"));
        assertEquals("PUBLICA", second.getString("tipo"));

        Screens.click(group, R.id.id_text_view_navigation_left_students_group_class);
        Screens.click(group, R.id.id_text_view_navigation_left_students_group_classroom_book);
        RecyclerView list = group.findViewById(R.id.id_recycler_view_classroom_book);
        // The three seeded entries plus the two new ones give 5.
        assertEquals(5, list.getAdapter().getItemCount());
        Screens.row(group, R.id.id_recycler_view_classroom_book, titles[1]).performClick();
        LocalBackend.idle();
        // The teacher's own entry opens editable: update button visible and the title in the edit
        // text.
        assertEquals(View.VISIBLE, group.findViewById(R.id.id_button_classroom_book_update).getVisibility());
        assertEquals(titles[1], ((EditText) group.findViewById(R.id.id_edit_text_post_classroom_book_detail_title)).getText().toString());

        Screens.click(group, R.id.id_button_classroom_book_date);
        // Filtering by 1 December leaves only the first new entry, which Screens.row is then asked
        // to find.
        pickDate(2026, Calendar.DECEMBER, 1);
        assertEquals(1, list.getAdapter().getItemCount());
        Screens.row(group, R.id.id_recycler_view_classroom_book, titles[0]);
    }

    @Test
    public void thePecCommunicationNamesTheGroupAndShowsEachMessageInItsRow() throws Exception {
        StudentsGroupActivity group = openGroup(0);
        Screens.click(group, R.id.id_text_view_navigation_left_students_group_communication_pec);
        assertTrue(Screens.shown(group, CONTENT) instanceof StudentsGroupCommunicationPecFragment);
        // The title is built from the group name and subject name carried in the intent's subject
        // extra.
        SubjectVo subject = group.getIntent().getParcelableExtra(StudentsGroupActivity.EXTRA_STUDENTS_GROUP);
        assertEquals("Comunicación PEC: " + subject.getNameGroup() + " - " + subject.getName(),
                text(group.getWindow().getDecorView(), R.id.id_text_view_students_group_title_top));

        View in = Screens.row(group, R.id.id_recycler_view_communication, "La magia de los libros más allá de las aulas");
        assertRow(in, new String[]{"25/05/2018", "14:35", "Sierra Blanca", "Padres"});
        // The outbox button switches the list to sent messages, whose receiver is Secretaría
        // instead of Padres.
        Screens.click(group, R.id.id_button_mailbox_out_communication);
        View out = Screens.row(group, R.id.id_recycler_view_communication, "Mi hija está enfermo");
        assertRow(out, new String[]{"25/05/2018", "14:35", "Sierra Blanca", "Secretaría"});
    }

    /**
     * For tests that never drive the lifecycle, so the controller is dropped.
     */
    private static StudentsGroupActivity openGroup(int position) throws Exception {
        return groupScreen(position).get();
    }

    /** The group's screen as its row in the groups section opens it, with its lifecycle. */
    private static ActivityController<StudentsGroupActivity> groupScreen(int position) throws Exception {
        MainActivity main = Screens.startAndSignIn();
        Screens.clickItem(main.findViewById(R.id.id_frame_content_main), R.id.id_recycler_view_students_group, position);
        // A new activity is built from the intent the main screen started, so the test owns its
        // lifecycle; setup runs it through create, start and resume.
        ActivityController<StudentsGroupActivity> screen = Robolectric.buildActivity(StudentsGroupActivity.class,
                Screens.started(main, StudentsGroupActivity.class)).setup();
        // Lets the screen's first load finish before a test looks at it.
        LocalBackend.idle();
        return screen;
    }

    /**
     * Sets the same bulletin state for all four evaluations, so the row shows it whichever
     * evaluation is current.
     */
    private void bulletin(long student, String state) throws Exception {
        // Keys are "estadoBoletinIngles" plus the suffix, for example "estadoBoletinIngles2ev".
        for (String evaluation : new String[]{"1ev", "2ev", "3ev", "Ord"}) {
            local.backend.find("students", "idAlumno", student).put("estadoBoletinIngles" + evaluation, state);
        }
    }

    /** Answers the date picker shown last with the date, or with the one it offers when year is null. */
    private static void pickDate(Integer year, int month, int day) {
        // Fails with a ClassCastException if the last dialog shown is not a date picker.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        if (year != null) {
            dialog.updateDate(year, month, day);
        }
        // The positive button hands the date to the screen's listener; idle then lets any reload
        // that follows finish.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LocalBackend.idle();
    }

    /**
     * setText replaces the whole content, so typing again overwrites, as when a weight of "." is
     * followed by "10".
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Width is exactly 1280 and height at most the given value; with 2000 every row in these lists
     * fits, while a one-row height shows a single row.
     */
    private static RecyclerView layout(RecyclerView list, int height) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1280, height);
        return list;
    }

    private static RecyclerView evaluationRows(Activity activity) {
        return activity.findViewById(R.id.id_recycler_view_evaluation_subject);
    }

    /**
     * Laying the list out tall first makes sure the position has a bound holder; otherwise
     * findViewHolderForAdapterPosition returns null and itemView throws.
     */
    private static View item(Activity activity, int listId, int position) {
        RecyclerView list = layout(activity.findViewById(listId), 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }


    /**
     * Expected texts are in the same order as ids: date, time, centre, receiver.
     */
    private static void assertRow(View row, String[] dateTimeCenterReceiver) {
        int[] ids = {R.id.id_text_view_item_message_date, R.id.id_text_view_item_message_time,
                R.id.id_text_view_item_message_name_center, R.id.id_text_view_item_message_receiver};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(dateTimeCenterReceiver[i], text(row, ids[i]));
        }
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Status text in that student's attendance row, such as "Estado: Presente".
     */
    private static String attendance(Activity activity, String student) {
        return text(Screens.row(activity, R.id.id_recycler_view_students_assistance, student), R.id.id_text_view_item_assistance_student_status);
    }

    /**
     * The first visible child's grade text; in the one-row list this is the only row on screen.
     */
    private static String note(RecyclerView list) {
        return text(list.getChildAt(0), R.id.id_edit_text_item_student_note);
    }

    /**
     * Linear scan by idAlumno that returns the first match; when none matches, the AssertionError
     * names the student id.
     */
    private static JSONObject find(JSONArray items, long student) throws Exception {
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getLong("idAlumno") == student) {
                return items.getJSONObject(i);
            }
        }
        throw new AssertionError("no grade of " + student);
    }
}
