/*
 * Drives MainActivity under Robolectric against the local stubs that LocalBackend starts for each
 * test. Each test first goes through the splash and sign-in with Screens.startAndSignIn, then taps
 * a menu entry or a list row, or opens MainActivity again with extras. It then checks the fragment
 * in the content frame or the intent the activity started. Started intents are read from the
 * activity shadow's queue, so each check consumes the next intent in the order they were started.
 */
package com.dravirio.docentes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.dravirio.docentes.models.StudentVo;
import com.dravirio.docentes.models.SubjectVo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** MainActivity: its sections, and the screens a group, a student and a notification lead to. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Before each test the rule starts the school, Gmail and S3 stubs and points the app at them;
     * after the test it stops them. Tests can read the stub data through it.
     */
    @Rule
    public LocalBackend local = new LocalBackend();

    @Test
    public void theMenuOpensEachSection() throws Exception {
        MainActivity main = Screens.startAndSignIn();
        // Each row pairs a menu entry's view id with the fragment class it must put in the content
        // frame; the tutor and PEC entries both lead to MainSupervisedFragment.
        Object[][] sections = {
                {R.id.id_text_view_navigation_left_main_tutor, MainSupervisedFragment.class},
                {R.id.id_text_view_navigation_left_main_pec, MainSupervisedFragment.class},
                {R.id.id_text_view_navigation_left_main_tutorials, MainManagementTutorialsFragment.class},
                {R.id.id_text_view_navigation_left_main_calendar, MainCalendarFragment.class},
                {R.id.id_text_view_navigation_left_main_communication, MainCommunicationFragment.class},
                {R.id.id_text_view_navigation_left_main_incidents, MainIncidentsFragment.class},
                {R.id.id_text_view_navigation_left_main_suggestion, MainSuggestionFragment.class},
                {R.id.id_text_view_navigation_left_main_groups, MainStudentsGroupFragment.class}};
        for (Object[] section : sections) {
            // Screens.click idles the main looper after the tap, so the fragment transaction has
            // run by the time shown reads the container.
            Screens.click(main, (Integer) section[0]);
            Fragment shown = Screens.shown(main, R.id.id_frame_content_main);
            assertEquals(section[1], shown.getClass());
        }
        // The next start opens the last section visited.
        Screens.click(main, R.id.id_text_view_navigation_left_main_calendar);
        // A new MainActivity is built rather than reusing main, so the check depends on what was
        // stored and not on what the current instance shows; StateStorage is reset only in
        // LocalBackend.before, not between activities of one test.
        main = Screens.open(MainActivity.class);
        assertTrue(Screens.shown(main, R.id.id_frame_content_main) instanceof MainCalendarFragment);
    }

    @Test
    public void aGroupOpensItsScreen() throws Exception {
        MainActivity main = Screens.startAndSignIn();
        // After sign-in the content frame holds the groups section, so row 0 is the first group
        // from the stub data; clickItem lays the list out first because an unlaid RecyclerView has
        // no view holders to tap.
        Screens.clickItem(main.findViewById(R.id.id_frame_content_main), R.id.id_recycler_view_students_group, 0);

        Intent intent = Screens.started(main, StudentsGroupActivity.class);
        SubjectVo group = intent.getParcelableExtra(StudentsGroupActivity.EXTRA_STUDENTS_GROUP);
        assertEquals("1ESOA", group.getReducedGroup());
    }

    /**
     * The qualifiers inflate the activity with the resources for a large landscape screen; there
     * too, a supervised row must start StudentsActivity with the student and the PEC role.
     */
    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void aSupervisedStudentOpensTheStudentScreenOnATablet() throws Exception {
        MainActivity main = Screens.startAndSignIn();
        Screens.click(main, R.id.id_text_view_navigation_left_main_pec);
        Screens.clickItem(main.findViewById(R.id.id_frame_content_main), R.id.id_recycler_view_supervised, 0);

        Intent intent = Screens.started(main, StudentsActivity.class);
        StudentVo student = intent.getParcelableExtra(StudentsActivity.EXTRA_STUDENTS);
        assertEquals(Long.valueOf(1004), student.getIdStudent());
        assertEquals(StudentsActivity.SUPERVISOR_IS_PEC, intent.getStringExtra(StudentsActivity.EXTRA_SUPERVISOR));
    }

    @Test
    public void theDeepLinkExtrasLeadToTheScreenTheyName() throws Exception {
        // Signing in first stores the session that the MainActivity instances opened below run
        // with.
        Screens.startAndSignIn();

        // Each deep link is a fresh MainActivity with a single extra, whose key names the target
        // and whose value is the student id, here 1001 for the tutor's absences.
        MainActivity main = Screens.open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("extra_go_to_absence_tutor_id_student", Long.valueOf(1001)));
        Intent intent = Screens.started(main, StudentsActivity.class);
        assertEquals(StudentsActivity.GO_TO_ABSENCES, intent.getStringExtra(StudentsActivity.EXTRA_GO_TO_NEXT_SCREEN));
        assertEquals(StudentsActivity.SUPERVISOR_IS_TUTOR, intent.getStringExtra(StudentsActivity.EXTRA_SUPERVISOR));

        main = Screens.open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("extra_go_to_annotations_pec_id_student", Long.valueOf(1004)));
        intent = Screens.started(main, StudentsActivity.class);
        assertEquals(StudentsActivity.GO_TO_ANNOTATION, intent.getStringExtra(StudentsActivity.EXTRA_GO_TO_NEXT_SCREEN));
        // The id comes back inside the StudentVo parcelable extra, not as a plain long extra.
        assertEquals(Long.valueOf(1004), ((StudentVo) intent.getParcelableExtra(StudentsActivity.EXTRA_STUDENTS)).getIdStudent());

        main = Screens.open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("extra_go_to_communication", "HAS_AN_EMAIL"));
        // The communication link starts no activity; its value is a message type, and the check is
        // the section shown in the content frame.
        assertTrue(Screens.shown(main, R.id.id_frame_content_main) instanceof MainCommunicationFragment);
    }
}
