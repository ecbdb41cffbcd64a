/*
 * Robolectric tests of StudentsActivity's other sections: absences and their justification, the
 * infant diary, the English bulletin, the school-year picker, notification badges and the photo
 * button. A test reaches the screen either by signing in and reopening MainActivity with a
 * notification link extra, or by opening a group and handing a student and an evaluation to
 * StudentsGroupActivity's list callback. Tests seed or alter the LocalBackend rule's JSON
 * collections, drive views and dialogs, then assert against both the views and the stored JSON.
 * Lists are read by idling the backend and laying the RecyclerView out at a fixed size so that
 * rows are bound. Dialog messages are read from the started AlertDialogActivity intent. The
 * default TimeZone is restored in finally blocks, and the spinner property in the @After method.
 */
package com.dravirio.docentes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravirio.docentes.models.EvaluationVo;
import com.dravirio.docentes.models.StudentVo;
import com.dravirio.docentes.models.SubjectVo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/** A student's screen as the tutor, the PEC and the teacher of a group reach it. */
@RunWith(RobolectricTestRunner.class)
public class StudentsActivityTest {

    /**
     * Milliseconds in one hour, used to move absence times by whole hours.
     */
    private static final long HOUR = 3600000L;

    @Rule
    public LocalBackend local = new LocalBackend();

    /** A spinner reports a selection once laid out, as on a device, not at once with no row. */
    @Before
    public void spinnersSelectAsOnADevice() {
        // Set before each test body, so it applies from the first spinner any activity creates.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void spinnersBack() {
        // Cleared so the setting does not carry over to later test classes run in the same JVM.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void theTutorMarksTodaysAbsencePresent() throws Exception {
        // An unjustified absence stamped now, kept so its state can be checked after the tap.
        JSONObject today = absence(1001, System.currentTimeMillis());
        StudentsActivity screen = supervised("extra_go_to_absence_tutor_id_student", 1001);
        assertTrue(Screens.shown(screen, R.id.id_frame_content_student) instanceof StudentAbsenceFragment);
        // The three rows include the absence added here.
        assertEquals(3, list(screen, R.id.id_recycler_view_absence).getAdapter().getItemCount());

        // Only a row whose present button is visible counts; the absence of today is expected to
        // be the only one.
        List<View> pending = pending(screen);
        assertEquals(1, pending.size());
        pending.get(0).findViewById(R.id.id_button_item_absence_present).performClick();
        LocalBackend.idle();

        assertEquals("PRESENTE", today.getString("estado"));
        assertEquals(screen.getString(R.string.absence_state_dialog_sent_message), dialogMessage(screen));
        // After the reply, no row offers its buttons any more.
        assertEquals(0, pending(screen).size());
        assertTrue(states(screen).contains(screen.getString(R.string.details_student_absence_state_present)));
    }

    @Test
    public void anAbsenceOfAnotherDayOrOneThatIsGoneIsRefusedWithItsMessage() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        try {
            // Twelve hours ahead of UTC, an absence twelve hours away is still of today; in UTC it is not.
            TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT-12"));
            long now = System.currentTimeMillis();
            // now / HOUR % 24 is the UTC hour, so the shift crosses the UTC date: at 05:00 UTC,
            // otherDay is 17:00 UTC on the previous date, yet at UTC+12 the two times are 17:00
            // and 05:00 on the same local day.
            long otherDay = now + (now / HOUR % 24 < 12 ? -12 : 12) * HOUR;
            absence(1004, otherDay);
            absence(1004, now);
            StudentsActivity screen = supervised("extra_go_to_absence_pec_id_student", 1004);
            List<View> pending = pending(screen);

            // After the list has loaded, drops the last stored absence, which the test expects to
            // be the one at now.
            JSONArray absences = local.backend.data().getJSONArray("absences");
            absences.remove(absences.length() - 1);
            // pending() lists the newest first, so the row at now is at index 1 when otherDay is
            // later and at 0 otherwise; its absence is gone from the backend, so the reply is the
            // not-exists message.
            pending.get(otherDay > now ? 1 : 0).findViewById(R.id.id_button_item_absence_delayed).performClick();
            LocalBackend.idle();
            assertEquals(screen.getString(R.string.absence_state_dialog_sent_error_message_no_exist), dialogMessage(screen));

            // The day changes while the list is shown.
            TimeZone.setDefault(TimeZone.getTimeZone("Etc/UTC"));
            // Taps the otherDay row, which is now refused as not being of today.
            pending.get(otherDay > now ? 0 : 1).findViewById(R.id.id_button_item_absence_delayed).performClick();
            LocalBackend.idle();
            assertEquals(screen.getString(R.string.absence_state_dialog_sent_error_message_no_today), dialogMessage(screen));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void theTutorJustifiesDaysWithTheReasonTypedAndTheyShowInTheAbsences() throws Exception {
        StudentsActivity screen = supervised("extra_go_to_annotations_id_student", 1001);
        Screens.click(screen, R.id.id_text_view_navigation_left_student_justify_absence);
        ((Spinner) screen.findViewById(R.id.id_spinner_send_absence_msg_type_absence)).setSelection(3);
        LocalBackend.idle();
        ((EditText) screen.findViewById(R.id.id_edit_text_send_absence_msg)).setText("Boda familiar");
        // The range runs from tomorrow to three days ahead, so three days are justified.
        pickDate(screen, R.id.id_edit_text_send_absence_date_from, 1);
        pickDate(screen, R.id.id_edit_text_send_absence_date_to, 3);
        Screens.click(screen, R.id.id_button_send_absence);
        assertEquals(screen.getString(R.string.details_student_absence_dialog_send_msg), dialogMessage(screen));

        Screens.click(screen, R.id.id_text_view_navigation_left_student_absence);
        int justified = 0;
        for (String state : states(screen)) {
            // Matches the state and reason joined by one space, as states() builds them.
            if (state.equals(screen.getString(R.string.details_student_absence_state_justify) + " Boda familiar")) {
                justified++;
            }
        }
        // One justified row is expected for each of the three days.
        assertEquals(3, justified);
    }

    @Test
    public void aPickedDayShowsAsThatDayThirteenHoursAheadOfUtc() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        try {
            // The Etc zone names reverse the sign, so this is thirteen hours ahead of UTC; the
            // field must show the local day picked, not the UTC day.
            TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT-13"));
            StudentsActivity screen = supervised("extra_go_to_annotations_id_student", 1001);
            Screens.click(screen, R.id.id_text_view_navigation_left_student_justify_absence);
            pickDate(screen, R.id.id_edit_text_send_absence_date_from, 1);
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DAY_OF_MONTH, 1);
            // Expected text is tomorrow formatted in the default zone, the same day pickDate
            // picked.
            assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(day.getTime()),
                    text(screen.getWindow().getDecorView(), R.id.id_edit_text_send_absence_date_from));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void aReplyThatArrivesOnceTheScreenIsLeftOpensNothing() throws Exception {
        JSONObject today = absence(1001, System.currentTimeMillis());
        StudentsActivity screen = supervised("extra_go_to_absence_tutor_id_student", 1001);
        // The present tap's reply is delivered only after its fragment has been removed, yet the
        // backend still stores the new state.
        tapAndLeave(screen, pending(screen).get(0).findViewById(R.id.id_button_item_absence_present));
        assertEquals("PRESENTE", today.getString("estado"));

        // Counted before sending, so the justification below must add exactly one absence for the
        // student.
        int absences = local.backend.filter("absences", "idAlumno", 1001).length();
        Screens.click(screen, R.id.id_text_view_navigation_left_student_justify_absence);
        pickDate(screen, R.id.id_edit_text_send_absence_date_from, 1);
        tapAndLeave(screen, screen.findViewById(R.id.id_button_send_absence));
        assertEquals(absences + 1, local.backend.filter("absences", "idAlumno", 1001).length());
    }

    @Test
    public void theTeacherFillsTheDiaryOnceTheGroupHasItsMenu() throws Exception {
        // Group row 2 and student 1005; the teacher helper asserts the student belongs to that
        // group.
        StudentsActivity screen = teacher(2, 1005, "1Eval");
        Screens.click(screen, R.id.id_text_view_navigation_left_student_diary_activity);
        // No menu yet: the dialog leads to the menu configuration.
        Intent dialog = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(screen.getString(R.string.details_student_diary_activity_dialog_confirm_message),
                dialog.getStringExtra(AlertDialogActivity.EXTRA_NAME_MESSAGE));
        // Returning RESULT_OK as if confirmed switches the content to the menu configuration.
        shadowOf(screen).receiveResult(dialog, Activity.RESULT_OK, null);
        assertTrue(Screens.shown(screen, R.id.id_frame_content_student) instanceof StudentConfigurationDiaryActivityFragment);

        // A menu dated now for the student's group, so the next diary click shows the diary with
        // its dishes.
        local.backend.add("diaryMenus", new JSONObject().put("comidaClave1", "Lentejas").put("comidaClave2", "Merluza")
                .put("comidaClave3", "Manzana").put("comidaClave4", "Yogur").put("grupo", "3INFA").put("grupoName", "Infantil 3 años A")
                .put("fecha", System.currentTimeMillis()).put("idEmpleado", 501).put("idCentro", 1).put("year", 2026));
        Screens.click(screen, R.id.id_text_view_navigation_left_student_diary_activity);
        assertEquals("Lentejas", ((TextView) screen.findViewById(R.id.id_text_view_diary_activity_first_label)).getText().toString());
        Screens.click(screen, R.id.id_button_student_diary_activity_first_all);
        Screens.click(screen, R.id.id_button_student_diary_activity_second_little_bit);
        Screens.click(screen, R.id.id_button_student_diary_activity_snack_nothing);
        Screens.click(screen, R.id.id_button_student_diary_activity_depositions_more);
        // Tapping the depositions button twice stores a count of 2.
        Screens.click(screen, R.id.id_button_student_diary_activity_depositions_more);
        pickTime(screen, R.id.id_text_view_student_diary_activity_sleep_morning_time_initial, 10, 30);
        ((EditText) screen.findViewById(R.id.id_edit_text_student_diary_activity_observations)).setText("Ha dormido bien");
        Screens.click(screen, R.id.id_button_activity_diary_send);

        assertEquals(screen.getString(R.string.details_student_diary_activity_dialog_sent_message), dialogMessage(screen));
        JSONObject diary = local.backend.find("diaries", "idAlumno", 1005);
        assertEquals("Lentejas", diary.getString("comidaClave1"));
        assertEquals("Todo", diary.getString("comidaValor1"));
        assertEquals("Poco", diary.getString("comidaValor2"));
        // The snack's value is expected under key 4.
        assertEquals("Nada", diary.getString("comidaValor4"));
        assertEquals(2, diary.getInt("deposiciones"));
        // The nap start is stored as epoch milliseconds; read back in the default zone, its hour
        // must be the 10 picked.
        Calendar sleep = Calendar.getInstance();
        sleep.setTimeInMillis(diary.getLong("siestaMananaInicio"));
        assertEquals(10, sleep.get(Calendar.HOUR_OF_DAY));
        assertEquals("Ha dormido bien", diary.getString("observaciones"));
    }

    @Test
    public void theDiaryShowsTheSentNapTimesAsTheyWerePicked() throws Exception {
        local.backend.add("diaryMenus", new JSONObject().put("comidaClave1", "Lentejas").put("grupo", "3INFA")
                .put("fecha", System.currentTimeMillis()).put("idEmpleado", 501).put("idCentro", 1).put("year", 2026));
        StudentsActivity screen = teacher(2, 1005, "1Eval");
        Screens.click(screen, R.id.id_text_view_navigation_left_student_diary_activity);
        pickTime(screen, R.id.id_text_view_student_diary_activity_sleep_morning_time_initial, 10, 5);
        pickTime(screen, R.id.id_text_view_student_diary_activity_sleep_afternoon_time_final, 15, 0);
        Screens.click(screen, R.id.id_button_activity_diary_send);
        // Consumes the sent-message dialog intent so it does not stay queued.
        dialogMessage(screen);

        // Leaving the diary and coming back reloads it, so the shown times come from what was
        // sent.
        Screens.click(screen, R.id.id_text_view_navigation_left_student_notes);
        Screens.click(screen, R.id.id_text_view_navigation_left_student_diary_activity);
        // Minutes show with two digits, so 10:05 keeps its leading zero.
        assertEquals("10:05", text(screen.getWindow().getDecorView(), R.id.id_text_view_student_diary_activity_sleep_morning_time_initial));
        assertEquals("15:00", text(screen.getWindow().getDecorView(), R.id.id_text_view_student_diary_activity_sleep_afternoon_time_final));
    }

    @Test
    public void theTeacherWritesTheEnglishBulletinOfTheEvaluationPickedAndFinalisesIt() throws Exception {
        // The helper passes 1Eval, but openGrades picks the second evaluation, so the bulletin is
        // written for 2Eval and the 1Eval state must stay null.
        StudentsActivity screen = teacher(0, 1001, "1Eval");
        openGrades(screen, R.id.id_button_report_english_start);
        // Position 1 is the first score after the blank; it is stored as Excellent, and the mock
        // total then reads 150.
        pickScore(screen, R.id.id_spinner_report_english_evaluation_grade, 1);
        assertEquals("150", ((EditText) screen.findViewById(R.id.id_edit_text_report_english_mock_total)).getText().toString());
        Screens.click(screen, R.id.id_text_view_report_english_menu_skills);
        pickScore(screen, R.id.id_spinner_report_english_skills_reading, 2);
        Screens.click(screen, R.id.id_text_view_report_english_menu_general);
        // Tapping row 1 of the general list stores the GENERAL item as true.
        row(screen, R.id.id_recycler_view_report_english_general, 1).performClick();
        LocalBackend.idle();
        Screens.click(screen, R.id.id_button_report_english_save);
        assertEquals(screen.getString(R.string.students_report_english_save_ok), ShadowToast.getTextOfLatestToast());

        JSONObject student = local.backend.find("students", "idAlumno", 1001);
        assertEquals("DRAFT", student.optString("estadoBoletinIngles2ev"));
        assertTrue(student.isNull("estadoBoletinIngles1ev"));
        JSONArray items = local.backend.filter("englishBulletins", "codigoEvaluacion", "2Eval");
        // Every stored bulletin item must belong to 2Eval; the message prints them when that
        // fails.
        assertEquals(items.toString(), local.backend.data().getJSONArray("englishBulletins").length(), items.length());
        assertEquals("Excellent", value(items, "term_grade"));
        assertEquals("Good", value(items, "reading_skills"));
        assertEquals("true", value(items, "GENERAL"));

        // Finalising moves the bulletin state from DRAFT to FINAL and shows the finished label.
        Screens.click(screen, R.id.id_button_report_english_end);
        assertEquals("FINAL", student.getString("estadoBoletinIngles2ev"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.id_text_view_report_english_finished_evaluation).getVisibility());
    }

    @Test
    public void aReopenedEnglishReportKeepsItsParagraphsUntilTheGradeChanges() throws Exception {
        StudentsActivity screen = teacher(0, 1001, "1Eval");
        openGrades(screen, R.id.id_button_report_english_start);
        pickScore(screen, R.id.id_spinner_report_english_evaluation_grade, 1);
        Screens.click(screen, R.id.id_text_view_report_english_menu_general);
        row(screen, R.id.id_recycler_view_report_english_general, 1).performClick();
        LocalBackend.idle();
        Screens.click(screen, R.id.id_button_report_english_save);

        // Reopened, the saved grade is applied to its spinner, which clears no paragraph.
        openGrades(screen, R.id.id_button_report_english_edit);
        Screens.click(screen, R.id.id_button_report_english_save);
        assertEquals("true", value(local.backend.filter("englishBulletins", "codigoEvaluacion", "2Eval"), "GENERAL"));

        openGrades(screen, R.id.id_button_report_english_edit);
        // A different grade clears the chosen paragraph, so GENERAL is saved as false.
        pickScore(screen, R.id.id_spinner_report_english_evaluation_grade, 2);
        Screens.click(screen, R.id.id_button_report_english_save);
        assertEquals("false", value(local.backend.filter("englishBulletins", "codigoEvaluacion", "2Eval"), "GENERAL"));
    }

    @Test
    public void theEnglishReportGetsItsScoresWhenTheirFirstLoadFailed() throws Exception {
        // Removing the scores makes the report's first load fail; they are restored before the
        // evaluation is switched, so the later load finds them.
        JSONArray scores = (JSONArray) local.backend.data().remove("englishScores");
        StudentsActivity screen = teacher(0, 1001, "1Eval");
        Screens.click(screen, R.id.id_text_view_navigation_left_student_report_english);
        local.backend.data().put("englishScores", scores);
        ((Spinner) screen.findViewById(R.id.id_spinner_report_english_evaluation)).setSelection(1);
        LocalBackend.idle();
        Screens.click(screen, R.id.id_button_report_english_start);
        Screens.click(screen, R.id.maid_text_view_report_english_menu_evaluation);
        // The score at position 1 can only be picked if the scores were loaded after the failure.
        pickScore(screen, R.id.id_spinner_report_english_evaluation_grade, 1);
        Screens.click(screen, R.id.id_button_report_english_save);
        assertEquals("Excellent", value(local.backend.filter("englishBulletins", "codigoEvaluacion", "2Eval"), "term_grade"));
    }

    @Test
    public void theTutorSeesTheStudentOfAPastYearAndComesBack() throws Exception {
        StudentsActivity screen = supervised("extra_go_to_annotations_id_student", 1001);
        // Position 1 is the previous school year; the call log shows the students were requested
        // for 2025.
        pickYear(screen, 1);
        assertTrue(local.backend.calls().contains("GET alumno/2025/7001/alumnos"));
        assertEquals("2025-2026", text(screen.getWindow().getDecorView(), R.id.id_button_student_change_course));
        // The title keeps the student's full name in the past year.
        assertEquals(screen.getString(R.string.students_note_title_notes, "García López, Pablo"),
                text(screen.getWindow().getDecorView(), R.id.id_text_view_students_title_top));

        // Back at position 0, the absences section opens again.
        pickYear(screen, 0);
        assertEquals("2026-2027", text(screen.getWindow().getDecorView(), R.id.id_button_student_change_course));
        Screens.click(screen, R.id.id_text_view_navigation_left_student_absence);
        assertTrue(Screens.shown(screen, R.id.id_frame_content_student) instanceof StudentAbsenceFragment);
    }

    @Test
    public void aPastYearHidesAbsencesJustifyingAndTheReport() throws Exception {
        StudentsActivity screen = supervised("extra_go_to_absence_pec_id_student", 1004);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.id_text_view_navigation_left_student_absence).getVisibility());

        pickYear(screen, 1);
        // Choosing a past year moves the content to the notes.
        assertTrue(Screens.shown(screen, R.id.id_frame_content_student) instanceof StudentsGroupClassroomBookFragment);
        // The absence entries turn INVISIBLE while the English report entry is GONE.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.id_text_view_navigation_left_student_absence).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.id_text_view_navigation_left_student_justify_absence).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.id_text_view_navigation_left_student_report_english).getVisibility());
    }

    @Test
    public void aPastYearHidesTheBadgesAndTheCurrentYearShowsThemAgain() throws Exception {
        // One unread absence notification, so the absence badge starts visible.
        notification(1001, "SYS_A_TUTOR_AUSENCIA_INJUSTIFICADA", 1, false);
        StudentsActivity screen = supervised("extra_go_to_annotations_id_student", 1001);
        View badge = screen.findViewById(R.id.id_text_view_navigation_left_student_absence_num_badge);
        assertEquals(View.VISIBLE, badge.getVisibility());
        pickYear(screen, 1);
        assertEquals(View.GONE, badge.getVisibility());
        pickYear(screen, 0);
        assertEquals(View.VISIBLE, badge.getVisibility());
    }

    @Test
    public void theBadgesCountTheStudentsUnreadNotificationsOfEachSection() throws Exception {
        // Only unread entries for student 1001 should count: the read one and the one for student
        // 1002 must be left out.
        notification(1001, "PADRES_A_PROF_CONVOCATORIA_TUTORIA", 2, false);
        notification(1001, "SYS_A_TUTOR_AUSENCIA_INJUSTIFICADA", 1, false);
        notification(1001, "SYS_A_TUTOR_AUSENCIA_INJUSTIFICADA", 4, true);
        notification(1002, "SYS_A_TUTOR_AUSENCIA_INJUSTIFICADA", 8, false);
        StudentsActivity screen = supervised("extra_go_to_annotations_id_student", 1001);
        View menu = screen.getWindow().getDecorView();
        assertEquals("2", text(menu, R.id.id_text_view_navigation_left_student_tutorials_num_badge));
        assertEquals("2", text(menu, R.id.id_text_view_navigation_left_student_absence_num_badge));

        // The absences screen marks the student's absence notifications read.
        Screens.click(screen, R.id.id_text_view_navigation_left_student_absence);
        // Opening the absences hides their badge but leaves the tutorials badge as it was.
        assertEquals(View.GONE, screen.findViewById(R.id.id_text_view_navigation_left_student_absence_num_badge).getVisibility());
        assertEquals("2", text(menu, R.id.id_text_view_navigation_left_student_tutorials_num_badge));
        assertTrue(local.backend.find("notifications", "idNotificacionesInbox", 9002).getBoolean("isRead"));
    }

    @Test
    public void thePhotoAsksForTheCameraThenStartsIt() throws Exception {
        StudentsActivity screen = supervised("extra_go_to_annotations_id_student", 1001);
        Screens.click(screen, R.id.id_image_button_photo);
        // Without the camera permission, the first click only requests it.
        assertEquals(Manifest.permission.CAMERA, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);

        // Once it is granted, the same click starts the image-capture intent for a result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Screens.click(screen, R.id.id_image_button_photo);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(screen).getNextStartedActivityForResult().intent.getAction());
    }

    /** Taps the button, and leaves the section shown before the reply of what the tap sent arrives. */
    private static void tapAndLeave(StudentsActivity screen, View button) {
        List<Runnable> sent = new ArrayList<>();
        // AsyncTask work is collected instead of run, so the tap's request waits.
        ShadowPausedAsyncTask.overrideExecutor(sent::add);
        button.performClick();
        // commitNow removes the shown fragment synchronously, before any held request runs.
        screen.getSupportFragmentManager().beginTransaction()
                .remove(Screens.shown(screen, R.id.id_frame_content_student)).commitNow();
        // The inline executor is restored before the held work runs, so work it schedules runs at
        // once too.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        for (Runnable send : sent) {
            send.run();
        }
        // Delivers the replies, which now arrive with the section gone.
        LocalBackend.idle();
    }

    /** The row at the position of the list, laid out. */
    private static View row(StudentsActivity screen, int listId, int position) {
        RecyclerView list = list(screen, listId);
        // An exact width and up to 8000 pixels of height let every row be bound;
        // findViewHolderForAdapterPosition returns null for an unbound position, which would throw
        // here.
        list.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1280, 8000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The rows of the absences whose buttons show, newest first. */
    private static List<View> pending(StudentsActivity screen) {
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list(screen, R.id.id_recycler_view_absence).getAdapter().getItemCount(); i++) {
            View row = row(screen, R.id.id_recycler_view_absence, i);
            // A row counts as pending when its present button is visible.
            if (row.findViewById(R.id.id_button_item_absence_present).getVisibility() == View.VISIBLE) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** The state and the reason of each absence shown. */
    private static List<String> states(StudentsActivity screen) {
        List<String> states = new ArrayList<>();
        for (int i = 0; i < list(screen, R.id.id_recycler_view_absence).getAdapter().getItemCount(); i++) {
            View row = row(screen, R.id.id_recycler_view_absence, i);
            View cause = row.findViewById(R.id.id_text_view_item_absence_cause);
            // The reason is appended only when its view is visible, so a row without one yields
            // just the state.
            states.add(text(row, R.id.id_text_view_item_absence_state) + (cause.getVisibility() == View.VISIBLE ? " " + text(row, R.id.id_text_view_item_absence_cause) : ""));
        }
        return states;
    }

    private static RecyclerView list(StudentsActivity screen, int listId) {
        // Idles before each lookup so pending replies have updated the list.
        LocalBackend.idle();
        return screen.findViewById(listId);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The message of the next dialog the screen opened. */
    private static String dialogMessage(StudentsActivity screen) {
        return Screens.started(screen, AlertDialogActivity.class).getStringExtra(AlertDialogActivity.EXTRA_NAME_MESSAGE);
    }

    /** Picks the score of the position (the first is blank) in the spinner of the English report's detail. */
    private static void pickScore(StudentsActivity screen, int spinner, int position) {
        // Idling first lets the detail load its scores into the spinner before a position is set.
        LocalBackend.idle();
        ((Spinner) screen.findViewById(spinner)).setSelection(position);
        LocalBackend.idle();
    }

    /** Opens the English report of the second evaluation with the button (start or edit) at its grades. */
    private static void openGrades(StudentsActivity screen, int button) {
        Screens.click(screen, R.id.id_text_view_navigation_left_student_report_english);
        ((Spinner) screen.findViewById(R.id.id_spinner_report_english_evaluation)).setSelection(1);
        LocalBackend.idle();
        Screens.click(screen, button);
        Screens.click(screen, R.id.maid_text_view_report_english_menu_evaluation);
    }

    /** The value of the bulletin item of the subcategory. */
    private static String value(JSONArray items, String subcategory) throws Exception {
        for (int i = 0; i < items.length(); i++) {
            if (subcategory.equals(items.getJSONObject(i).getString("subcategoria"))) {
                return items.getJSONObject(i).getString("valor");
            }
        }
        // Returns null when no item has the subcategory, so the assertion shows null rather than
        // throwing.
        return null;
    }

    /** Picks the school year of the position, the newest first. */
    private static void pickYear(StudentsActivity screen, int position) {
        ((Spinner) screen.findViewById(R.id.id_spinner_student_choose_course)).setSelection(position);
        LocalBackend.idle();
    }

    /** A notification of the inbox of the signed-in teacher about the student. */
    private void notification(long idStudent, String type, int count, boolean read) throws Exception {
        // The id is the stored count plus 9100, so with three notifications stored the new one
        // gets 9103; ids stay distinct while the list only grows.
        local.backend.add("notifications", new JSONObject().put("idNotificacionesInbox", local.backend.data().getJSONArray("notifications").length() + 9100)
                .put("idProfesor", 501).put("idAlumno", idStudent).put("pushType", type).put("num", count).put("isRead", read));
    }

    /** Picks the time in the dialog of the field. */
    private static void pickTime(StudentsActivity screen, int field, int hour, int minute) {
        Screens.click(screen, field);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The hour is on the 24-hour clock, so 15 means 15:00.
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Picks the day, counted from today, in the date field's dialog. */
    private static void pickDate(StudentsActivity screen, int field, int days) {
        Screens.click(screen, field);
        // Today plus days in the default zone, so it follows any zone a test sets.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LocalBackend.idle();
    }

    /** An unjustified absence of the student at the time, added to the backend's data. */
    private JSONObject absence(long idStudent, long time) throws Exception {
        // The time serves as both the id and the absence date, so absences at distinct times get
        // distinct ids.
        JSONObject absence = new JSONObject().put("idAusencia", time).put("idCentro", 1).put("idAlumno", idStudent)
                .put("fxAusencia", time).put("estado", "SIN_JUSTIFICAR");
        local.backend.add("absences", absence);
        return absence;
    }

    /** Signs in and follows a notification's link to the student's screen. */
    private StudentsActivity supervised(String link, long idStudent) throws Exception {
        // Signs in before MainActivity is reopened with the link.
        Screens.startAndSignIn();
        // The link extra carries the student id as a Long, and the screen it leads to is then
        // followed.
        MainActivity main = Screens.open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(link, Long.valueOf(idStudent)));
        return Screens.follow(main, StudentsActivity.class);
    }

    /** Signs in, opens the group of the row and picks the student there with the evaluation of the code. */
    private StudentsActivity teacher(int groupRow, long idStudent, String evaluation) throws Exception {
        MainActivity main = Screens.startAndSignIn();
        Screens.clickItem(main.findViewById(R.id.id_frame_content_main), R.id.id_recycler_view_students_group, groupRow);
        StudentsGroupActivity group = Screens.follow(main, StudentsGroupActivity.class);
        // The group screen's intent carries the subject, whose reduced group must match the
        // student's, so the student is opened from the group that holds them.
        SubjectVo subject = group.getIntent().getParcelableExtra(StudentsGroupActivity.EXTRA_STUDENTS_GROUP);
        StudentVo student = StudentVo.fromJson(local.backend.find("students", "idAlumno", idStudent));
        assertEquals(subject.getReducedGroup(), student.getReducedGroup());
        // Calls the list callback directly with the student and the evaluation found by its code,
        // as tapping a row would.
        group.onStudentListFragmentInteraction(student, EvaluationVo.fromJson(local.backend.find("evaluations", "codigo", evaluation)));
        return Screens.follow(group, StudentsActivity.class);
    }
}
