/*
 * Robolectric tests that sign in, open the tutor, PEC, calendar and incident sections of the main
 * screen, and check what they show and what reaches the local backend. Each test starts from
 * `Screens.startAndSignIn()`, drives views by id, and after each step that starts work calls
 * `LocalBackend.idle()` before asserting. Dialog screens started for a result are either opened
 * and answered, or skipped by handing their result straight to `MainActivity` through its shadow.
 * Backend effects are read back as JSON through the rule's `local.backend`. The helpers at the end
 * lay lists out so their rows exist, and read rows, spinners, stripes and dialogs.
 */
package com.dravirio.docentes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dravirio.docentes.models.StudentVo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The tutor's and the PEC's students, the tutor report, the deep links, the calendar and the incidents. */
@RunWith(RobolectricTestRunner.class)
public class SupervisedTest {

    /**
     * Robolectric qualifiers for a landscape screen at least 800dp wide, 1280dp by 800dp.
     * Activities created under them take the tablet layout, where rows open the student and the
     * report button shows.
     */
    private static final String TABLET = "sw800dp-w1280dp-h800dp-land";

    /**
     * Shared by every test: seeded students, tutorials and calendars that the tests read and
     * change through `find`, `data` and `calls`.
     */
    @Rule
    public LocalBackend local = new LocalBackend();

    @Test
    public void theTutorSeesTheTutoredStudentsAndOnAPhoneRegistersOrReadsTheirTutorials() throws Exception {
        // Marks seeded student 1002 (Marta) as having this month's tutorial done and having no
        // photo. That turns her stripe green and her picture into the girl's default, while Pablo
        // keeps the seed's values.
        local.backend.find("students", "idAlumno", 1002).put("isTutoriaMesHecha", true).put("foto", JSONObject.NULL);
        MainActivity main = Screens.startAndSignIn();
        Screens.click(main, R.id.id_text_view_navigation_left_main_tutor);

        // Without measuring and laying out, the RecyclerView binds no rows and
        // `findViewHolderForAdapterPosition` returns null.
        RecyclerView list = laidOut(main, R.id.id_recycler_view_supervised);
        // Only the tutor's two students are listed; Pablo comes first at position 0, Marta second.
        assertEquals(2, list.getAdapter().getItemCount());
        View pablo = list.findViewHolderForAdapterPosition(0).itemView;
        View marta = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("García López, Pablo", text(pablo, R.id.id_text_view_item_student_name));
        assertEquals("1º ESO A", text(pablo, R.id.id_text_view_item_student_course));
        // Pablo's photo is loading (its placeholder); Marta has none, so the girl's picture.
        assertNotNull(((ImageView) pablo.findViewById(R.id.id_image_view_item_student_photo)).getDrawable());
        // `getCreatedFromResId` is Robolectric's record of the resource a drawable was inflated
        // from. It tells the default picture apart from any other drawable.
        assertEquals(R.drawable._foto_nina, shadowOf(((ImageView) marta.findViewById(R.id.id_image_view_item_student_photo)).getDrawable()).getCreatedFromResId());
        // Two unread notifications for the tutor about Pablo; none about Marta.
        assertEquals("2", text(pablo, R.id.id_text_view_item_student_num_badge));
        // With no unread notifications the badge is hidden entirely rather than showing "0".
        assertEquals(View.GONE, marta.findViewById(R.id.id_text_view_item_student_num_badge).getVisibility());
        // The stripe: this month's tutorial not done (red), done (green).
        assertEquals(ContextCompat.getColor(main, R.color.colorRed), stripe(pablo));
        assertEquals(ContextCompat.getColor(main, R.color.colorGreen), stripe(marta));

        // On a phone each row carries its own buttons. Register starts the tutorial form for that
        // row's student, here 1001 (Pablo), and history starts the list for 1002 (Marta).
        pablo.findViewById(R.id.id_button_item_supervised_register).performClick();
        Intent register = Screens.started(main, TutorialStudentActivity.class);
        assertEquals(Long.valueOf(1001), ((StudentVo) register.getParcelableExtra(TutorialStudentActivity.EXTRA_STUDENTS)).getIdStudent());
        marta.findViewById(R.id.id_button_item_supervised_historic).performClick();
        Intent history = Screens.started(main, TutorialStudentHistoricActivity.class);
        assertEquals(Long.valueOf(1002), ((StudentVo) history.getParcelableExtra(TutorialStudentHistoricActivity.EXTRA_STUDENTS)).getIdStudent());
    }

    @Test
    public void thePecSeesThePecStudents() throws Exception {
        MainActivity main = Screens.startAndSignIn();
        Screens.click(main, R.id.id_text_view_navigation_left_main_pec);

        RecyclerView list = laidOut(main, R.id.id_recycler_view_supervised);
        // The PEC list holds a different pair of students from the tutor's, read from the same
        // seed.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("García López, Lucas", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.id_text_view_item_student_name));
        assertEquals("2º ESO B", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.id_text_view_item_student_course));
        assertEquals("Navarro Gil, Hugo", text(list.findViewHolderForAdapterPosition(1).itemView, R.id.id_text_view_item_student_name));
        // A PEC keeps no tutorials: the phone row's buttons lead nowhere.
        shadowOf(main).clearNextStartedActivities();
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.id_button_item_supervised_register).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aTabletOpensTheStudentAndOffersTheReportToTheTutorOnly_aPhoneDoesNot() throws Exception {
        MainActivity main = Screens.startAndSignIn();
        Screens.click(main, R.id.id_text_view_navigation_left_main_tutor);
        // The report button only appears on the tablet layout, so it is gone here even for the
        // tutor.
        assertEquals(View.GONE, main.findViewById(R.id.id_button_supervised_report).getVisibility());
        shadowOf(main).clearNextStartedActivities();
        // On a phone, tapping the row itself opens nothing; only its buttons act.
        Screens.clickItem(main.findViewById(R.id.id_frame_content_main), R.id.id_recycler_view_supervised, 0);
        assertNull(shadowOf(main).getNextStartedActivity());

        // Qualifiers apply to activities created afterwards, so `MainActivity` is opened again to
        // get the tablet layout.
        RuntimeEnvironment.setQualifiers(TABLET);
        main = Screens.open(MainActivity.class);
        assertEquals(View.VISIBLE, main.findViewById(R.id.id_button_supervised_report).getVisibility());
        // Position 1 is Marta, so the student screen is started for 1002 and told the supervisor
        // is the tutor.
        Screens.clickItem(main.findViewById(R.id.id_frame_content_main), R.id.id_recycler_view_supervised, 1);
        Intent intent = Screens.started(main, StudentsActivity.class);
        assertEquals(Long.valueOf(1002), ((StudentVo) intent.getParcelableExtra(StudentsActivity.EXTRA_STUDENTS)).getIdStudent());
        assertEquals(StudentsActivity.SUPERVISOR_IS_TUTOR, intent.getStringExtra(StudentsActivity.EXTRA_SUPERVISOR));

        // Switching to the PEC list on the same tablet screen hides the report again.
        Screens.click(main, R.id.id_text_view_navigation_left_main_pec);
        assertEquals(View.GONE, main.findViewById(R.id.id_button_supervised_report).getVisibility());
    }

    @Test
    @Config(qualifiers = TABLET)
    public void theTutorPicksTheDatesAndTheReportOpensInABrowser() throws Exception {
        MainActivity main = Screens.startAndSignIn();
        Screens.click(main, R.id.id_text_view_navigation_left_main_tutor);
        Screens.click(main, R.id.id_button_supervised_report);
        // Report asks for the date range through a screen started for a result; the test expects
        // request code 3311.
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(3311, asked.requestCode);

        // The first date, three days ago, picked in the dates dialog.
        AlertDialogDatesActivity dates = Screens.open(AlertDialogDatesActivity.class, asked.intent);
        // The dates screen shows its choices in an `AlertDialog`. `shownAlertDialog` picks it out
        // from the date picker that opens next.
        AlertDialog dialog = shownAlertDialog();
        dialog.findViewById(R.id.id_edit_text_dialog_dates_date_ini).performClick();
        LocalBackend.idle();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, -3);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // `updateDate` takes the 0-based month that `Calendar.MONTH` gives, so the two line up
        // without adjustment.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the dates dialog ends the dates screen with RESULT_OK and the chosen start in
        // its result intent.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LocalBackend.idle();
        assertEquals(Activity.RESULT_OK, shadowOf(dates).getResultCode());
        Intent picked = shadowOf(dates).getResultIntent();
        long from = (Long) picked.getSerializableExtra(AlertDialogDatesActivity.EXTRA_NAME_DATE_INI);

        // The picked range is handed back to the main screen as if the dates screen had returned.
        // That posts the tutor report.
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, picked);
        LocalBackend.idle();
        JSONObject report = local.backend.data().getJSONArray("tutorReports").getJSONObject(0);
        assertEquals(from, report.getLong("fxDesde"));
        // The report covers every tutored student, by id in list order: 1001 then 1002.
        assertEquals("[1001,1002]", report.getJSONArray("alumnos").toString());
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The browser URL is the service's base address followed by the relative path the backend
        // stored as `url`.
        assertEquals("https://api.school-service.example/" + report.getString("url"), browser.getDataString());

        // With no browser to open it, the message says so.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, picked);
        LocalBackend.idle();
        assertEquals(main.getString(R.string.error_no_browser), ShadowToast.getTextOfLatestToast());

        // Dismissed with back or a touch outside, the dialog closes its screen too.
        dates = Screens.open(AlertDialogDatesActivity.class, asked.intent);
        // `cancel()` stands for back or a touch outside; the dates screen must finish, not stay
        // empty behind the closed dialog.
        shownAlertDialog().cancel();
        LocalBackend.idle();
        assertTrue(dates.isFinishing());
    }

    @Test
    public void aTutorialDeepLinkOpensThatScreenOfTheTutoredStudent() throws Exception {
        Screens.startAndSignIn();
        // A tutorial notification reaches `MainActivity` as this extra holding the student id. The
        // main screen forwards it straight to the student screen.
        MainActivity main = Screens.open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("extra_go_to_tutorial_id_student", Long.valueOf(1002)));

        Intent intent = Screens.started(main, StudentsActivity.class);
        // The forwarded intent asks the student screen to go on to the tutorial screen, as the
        // tutor, for student 1002.
        assertEquals(StudentsActivity.GO_TO_TUTORIAL, intent.getStringExtra(StudentsActivity.EXTRA_GO_TO_NEXT_SCREEN));
        assertEquals(StudentsActivity.SUPERVISOR_IS_TUTOR, intent.getStringExtra(StudentsActivity.EXTRA_SUPERVISOR));
        assertEquals(Long.valueOf(1002), ((StudentVo) intent.getParcelableExtra(StudentsActivity.EXTRA_STUDENTS)).getIdStudent());
    }

    @Test
    public void theCalendarShowsTheEventsOfEachPeriodAndTypeAndOpensOne() throws Exception {
        MainActivity main = Screens.startAndSignIn();
        Screens.click(main, R.id.id_text_view_navigation_left_main_calendar);
        View root = main.findViewById(R.id.id_frame_content_main);

        // The month of today, of all the teacher's calendars.
        List<String> month = titles(root);
        assertTrue(month.containsAll(Arrays.asList("Examen de Inglés 1ESOA", "Tutoría con la familia García López")));
        assertFalse(month.contains("Tutoría con la familia Navarro Gil"));
        assertEquals("Todos", text(root, R.id.id_text_view_label_type_calendar));

        // The label goes on to the day; the arrows move a day.
        Screens.click(main, R.id.id_text_view_label_date);
        assertEquals(Arrays.asList("Examen de Inglés 1ESOA", "Tutoría con la familia García López"), titles(root));
        // Type position 3 is "Tutorías": it leaves only the family tutorial. Position 0 brings
        // back every type.
        select(root, R.id.id_spinner_type_calendar_select, 3);
        assertEquals("Tutorías", text(root, R.id.id_text_view_label_type_calendar));
        assertEquals(Arrays.asList("Tutoría con la familia García López"), titles(root));
        select(root, R.id.id_spinner_type_calendar_select, 0);
        // In day view, the next-month arrow moves to tomorrow, holding only "Claustro". Two steps
        // back land on yesterday and its museum trip.
        Screens.click(main, R.id.id_image_button_calendar_next_month);
        assertEquals(Arrays.asList("Claustro"), titles(root));
        Screens.click(main, R.id.id_image_button_calendar_before_month);
        Screens.click(main, R.id.id_image_button_calendar_before_month);
        assertEquals(Arrays.asList("Salida al museo de ciencias"), titles(root));

        Screens.clickItem(root, R.id.id_recycler_view_calendar, 0);
        // Tapping an event puts the detail fragment into the calendar's detail frame and fills its
        // title, times and message.
        assertTrue(Screens.shown(main, R.id.id_frame_calendar_content_details) instanceof CalendarEventDetailFragment);
        assertEquals("Salida al museo de ciencias", text(root, R.id.id_text_view_event_calendar_details_title));
        assertEquals("De 09:00 a 14:00", text(root, R.id.id_text_view_event_calendar_details_subdate));
        assertEquals("Con 1º ESO A.", text(root, R.id.id_text_view_event_calendar_details_message));
        // This event has no place, so the place line is hidden.
        assertEquals(View.GONE, root.findViewById(R.id.id_text_view_event_calendar_details_place).getVisibility());

        // The week of today; the next one holds the exam a week from today.
        select(root, R.id.id_spinner_calendar_period_select, 1);
        assertTrue(titles(root).contains("Tutoría con la familia García López"));
        Screens.click(main, R.id.id_image_button_calendar_next_month);
        assertTrue(titles(root).contains("Examen de Matemáticas 2ESOB"));
    }

    @Test
    public void anIncidentIsSentForTheFamilyStudentAndTypeChosen() throws Exception {
        MainActivity main = Screens.startAndSignIn();
        Screens.click(main, R.id.id_text_view_navigation_left_main_incidents);
        View root = main.findViewById(R.id.id_frame_content_main);

        // A part of the name offers the family; choosing it brings its students.
        AutoCompleteTextView family = root.findViewById(R.id.id_auto_complete_text_view_incidents_family);
        // A lowercase fragment of the surname is enough for the adapter to offer "García López" as
        // its first suggestion.
        family.setText("garc");
        LocalBackend.idle();
        assertEquals("García López", family.getAdapter().getItem(0));
        // Only the exact family name counts as a choice; it loads that family's students into the
        // student spinner.
        family.setText("García López");
        LocalBackend.idle();
        // Student position 3 is Lucas. Choosing him fills the student name and his stage into
        // read-only fields.
        select(root, R.id.id_spinner_incidents_student, 3);
        assertEquals("Lucas García López", text(root, R.id.id_edit_text_incidents_student));
        assertEquals("ESO", text(root, R.id.id_edit_text_incidents_stage));
        // Type position 2 is sent as "Conducta". Tapping the switch sets `infoProtocolo` to true.
        select(root, R.id.id_spinner_incidents_type, 2);
        ((TextView) root.findViewById(R.id.id_edit_text_incident_msg)).setText("Se ha quedado sin recreo.");
        root.findViewById(R.id.id_switch_incidents_protocol).performClick();

        // Send first starts a confirmation screen for a result. The incident is only posted once
        // that confirmation comes back RESULT_OK.
        Screens.click(main, R.id.id_button_incident);
        ShadowActivity.IntentForResult confirm = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(AlertDialogActivity.class.getName(), confirm.intent.getComponent().getClassName());
        shadowOf(main).receiveResult(confirm.intent, Activity.RESULT_OK, null);
        LocalBackend.idle();

        JSONArray incidents = local.backend.data().getJSONArray("incidents");
        assertEquals(1, incidents.length());
        JSONObject incident = incidents.getJSONObject(0);
        // The family code, record number and stage come from the chosen family and student; the
        // centre and employee ids come from the signed-in teacher.
        assertEquals("7001", incident.getString("codigoFamilia"));
        assertEquals("E-1004", incident.getString("nroExpediente"));
        assertEquals("ESO", incident.getString("etapa"));
        assertEquals("Conducta", incident.getString("tipoInciencia"));
        assertEquals("Se ha quedado sin recreo.", incident.getString("descricion"));
        assertTrue(incident.getBoolean("infoProtocolo"));
        assertEquals(2026, incident.getInt("year"));
        assertEquals("1", incident.getString("idCentro"));
        assertEquals(501, incident.getLong("idEmpleado"));
        // Sent: the message, and the form is cleared.
        Intent sent = Screens.started(main, AlertDialogActivity.class);
        assertEquals(main.getString(R.string.main_incident_dialog_sent_message), sent.getStringExtra("ExtraNameAlertDialogMessage"));
        // After the sent message, the family field is emptied, so a new incident starts from a
        // blank form.
        assertEquals("", family.getText().toString());
    }

    @Test
    public void eachMissingFieldOfTheIncidentGivesItsMessage() throws Exception {
        MainActivity main = Screens.startAndSignIn();
        Screens.click(main, R.id.id_text_view_navigation_left_main_incidents);
        View root = main.findViewById(R.id.id_frame_content_main);
        TextView family = root.findViewById(R.id.id_auto_complete_text_view_incidents_family);

        // The checks run in a fixed order: family typed, then chosen, then type, then description,
        // then student. Each assertion fills only the field the previous message asked for.
        assertSendSays(main, R.string.main_incident_insert_family);
        family.setText("garc");
        LocalBackend.idle();
        assertSendSays(main, R.string.main_incident_select_family);
        family.setText("García López");
        LocalBackend.idle();
        assertSendSays(main, R.string.main_incident_select_type);
        select(root, R.id.id_spinner_incidents_type, 2);
        assertSendSays(main, R.string.main_incident_select_description);
        ((TextView) root.findViewById(R.id.id_edit_text_incident_msg)).setText("Interrumpe la clase");
        // With the rest filled but no student chosen, the message is the first entry of the
        // student string array rather than a single string resource.
        assertSendSays(main, main.getResources().getStringArray(R.array.main_incident_student_available)[0]);
        // None of the failed sends reached the backend.
        assertEquals(0, local.backend.data().getJSONArray("incidents").length());
    }

    private static void assertSendSays(MainActivity main, int message) {
        // Resolves the string resource and defers to the text version.
        assertSendSays(main, main.getString(message));
    }

    private static void assertSendSays(MainActivity main, String message) {
        // Send is expected to stop at a toast and not start the confirmation screen.
        // `getNextStartedActivityForResult` must therefore be null afterwards.
        shadowOf(main).clearNextStartedActivities();
        Screens.click(main, R.id.id_button_incident);
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    /** The list with the id, laid out so that its rows are bound. */
    private static RecyclerView laidOut(Activity activity, int id) {
        // Width is exact at 1280 pixels and height at most 2000, enough for the short seeded
        // lists. Rows beyond that height would not be bound and would come back null.
        RecyclerView list = activity.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1280, 2000);
        return list;
    }

    /** The titles of the calendar's rows, in order. */
    private static List<String> titles(View root) {
        // The root's context is the activity that holds the calendar list, so the cast holds for
        // views taken from `MainActivity`.
        RecyclerView list = laidOut((Activity) root.getContext(), R.id.id_recycler_view_calendar);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Positions are read in adapter order, so the list compares element by element with
            // the expected titles.
            titles.add(text(list.findViewHolderForAdapterPosition(i).itemView, R.id.id_text_view_item_event_title));
        }
        return titles;
    }

    /** Chooses the item at the position, as the spinner's dialog does. */
    private static void select(View root, int spinnerId, int position) {
        ((Spinner) root.findViewById(spinnerId)).setSelection(position);
        // Setting the selection fires the spinner's listener; the wait lets any reload it starts
        // finish before the test reads the list.
        LocalBackend.idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int stripe(View row) {
        // Expects the stripe's background to be a plain `ColorDrawable`; any other background
        // fails with `ClassCastException`.
        return ((ColorDrawable) row.findViewById(R.id.id_view_item_student_course_tutorial_done).getBackground()).getColor();
    }

    private static AlertDialog shownAlertDialog() {
        // Robolectric keeps every dialog ever shown, including dismissed ones. The `isShowing`
        // check skips those and returns the first `AlertDialog` still on screen.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                return (AlertDialog) dialog;
            }
        }
        throw new AssertionError("no dialog shown");
    }
}
