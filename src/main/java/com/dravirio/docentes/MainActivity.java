/*
 * Runs the teacher's main screen. After checking the session, it requests the history of years,
 * the notifications and the centers, and it opens the first section only when the current-year
 * request answers, whether with success or with an error. The menu's section items, a
 * notification's extras and the last section kept in StateStorage each lead to goToFragment, which
 * swaps the section fragment in the single content frame, sets the title and stores the section's
 * tag. Dialog activities started by the sections reply through onActivityResult, which finds the
 * shown section's fragment by its tag and calls it back. If any task started here reports an
 * expired session, the user goes to LoginActivity with the task cleared.
 */
package com.dravirio.docentes;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dravirio.docentes.comunication.WsLoadCarouselAsyncTask;
import com.dravirio.docentes.comunication.WsLoadCentersByEmployedAsyncTask;
import com.dravirio.docentes.comunication.WsLoadCurrentYearAsyncTask;
import com.dravirio.docentes.comunication.WsLoadHistoryYearsAsyncTask;
import com.dravirio.docentes.comunication.WsLoadNotificationsByEmployedAsyncTask;
import com.dravirio.docentes.models.CentersVo;
import com.dravirio.docentes.models.NotificationsVo;
import com.dravirio.docentes.models.StudentVo;
import com.dravirio.docentes.models.SubjectVo;
import com.dravirio.docentes.storage.StateStorage;

import java.util.List;
import java.util.Map;

/**
 * Pantalla principal tras el login. El menú de la izquierda cambia la sección que se muestra en
 * id_frame_content_main: los grupos del profesor, los alumnos tutelados y los de PEC, tutorías,
 * calendario, comunicaciones, incidencias y sugerencias. Al empezar carga lo que las secciones leen
 * de StateStorage (centro seleccionado, curso actual, histórico de cursos y buzón de
 * notificaciones) y después abre la sección pedida por una notificación, o la última visitada.
 */
public class MainActivity extends AppCompatActivity implements MainStudentsGroupFragment.OnStudentsGroupListFragmentInteractionListener,
        MainSupervisedFragment.OnStudentListFragmentInteractionListener {

    /**
     * Each tag names a section's fragment in the fragment manager and is also the value
     * StateStorage keeps as the last section.
     */
    private static final String TAG_FRAGMENT_TRANSACTION_GROUPS = "tag_fragment_groups";
    private static final String TAG_FRAGMENT_TRANSACTION_TUTOR = "tag_fragment_supervised_tutor";
    private static final String TAG_FRAGMENT_TRANSACTION_PEC = "tag_fragment_supervised_pec";
    private static final String TAG_FRAGMENT_TRANSACTION_TUTORIALS = "tag_fragment_tutorials";
    private static final String TAG_FRAGMENT_TRANSACTION_CALENDAR = "tag_fragment_calendar";
    private static final String TAG_FRAGMENT_TRANSACTION_COMMUNICATION = "tag_fragment_communication";
    private static final String TAG_FRAGMENT_TRANSACTION_INCIDENTS = "tag_fragment_incidents";
    private static final String TAG_FRAGMENT_TRANSACTION_SUGGESTION = "tag_fragment_suggestion";

    /**
     * The role given to MainSupervisedFragment.newInstance and compared in goToSupervisedStudent.
     * The typeSupervised received in the student callbacks is passed on unchanged to the student
     * screens as their supervisor extra.
     */
    private static final String SUPERVISED_IS_TUTOR = "extra_supervised_is_tutor";
    private static final String SUPERVISED_IS_PEC = "extra_supervised_is_pec";

    /** Request codes of the dialogs the sections start on this activity. */
    private static final int REQUEST_CODE_NEW_TUTORIAL = 2121;
    private static final int REQUEST_CODE_REQUEST_TUTORIAL = 2122;
    private static final int REQUEST_CODE_FINALIZE_TUTORIAL = 2222;
    private static final int REQUEST_CODE_ASSISTANCE_TUTORIAL = 2322;
    private static final int REQUEST_CODE_ACCEPT_TUTORIAL = 2421;
    private static final int REQUEST_CODE_SEND_INCIDENT = 4401;
    private static final int REQUEST_CODE_REPORT_DATES = 3311;
    /**
     * showDialogListAttachmentPdf starts this one itself; the other codes are only matched in
     * onActivityResult. Results are dispatched by code alone, so each value must stay distinct
     * from the rest.
     */
    private static final int REQUEST_CODE_ATTACHMENT_PDF = 5511;

    /**
     * Found after setContentView and written by goToFragment with each section's title. It stays
     * null when onCreate redirects to the login first.
     */
    private TextView titleTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StateStorage stateStorage = StateStorage.getInstance(MainActivity.this);
        // A screen that found the session expired comes back here with this extra. Without a
        // session (a notification opened after logging out) the login comes first.
        if (getIntent().getStringExtra(LoginActivity.EXTRA_VALUE_EXPIRED_SESSION) != null) {
            // goToLogoutExpiredSession finishes this activity, so the return keeps onCreate from
            // building the layout, the menu and the requests of a screen that is closing.
            goToLogoutExpiredSession();
            return;
        } else if (stateStorage.getToken() == null) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }

        // From here on a token is present. titleTextView is found before any goToFragment call,
        // which only comes later through showFirstSection.
        setContentView(R.layout.activity_main);
        titleTextView = (TextView) findViewById(R.id.id_text_view_main_title_top);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.id_toolbar_main_top);
        setSupportActionBar(myToolbar);
        // The built-in title is hidden because goToFragment writes each section's title into
        // titleTextView instead.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        configureNavigationLeftMenu();

        // These two requests run alongside the centers chain, and their listeners react only to an
        // expired session. showFirstSection is reached only from loadCurrentYearWs, so the first
        // section never waits for them.
        loadHistoryYearsWs();
        loadNotificationsWs();
        // The sections read the selected center and the current year, so they open once both
        // are loaded.
        loadCentersWs();
    }

    private void configureNavigationLeftMenu() {
        int[] menuItems = {
                R.id.id_text_view_navigation_left_main_groups,
                R.id.id_text_view_navigation_left_main_tutor,
                R.id.id_text_view_navigation_left_main_pec,
                R.id.id_text_view_navigation_left_main_tutorials,
                R.id.id_text_view_navigation_left_main_calendar,
                R.id.id_text_view_navigation_left_main_communication,
                R.id.id_text_view_navigation_left_main_incidents,
                R.id.id_text_view_navigation_left_main_suggestion,
                R.id.id_text_view_navigation_left_main_logout};
        // idMenuItem is final so that each anonymous listener captures its own id; a click on that
        // view runs onNavigationMenuItemSelected with it. Every id in the array must exist in
        // activity_main, because the listener is set on the result of findViewById.
        for (final int idMenuItem : menuItems) {
            findViewById(idMenuItem).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onNavigationMenuItemSelected(idMenuItem);
                }
            });
        }
    }

    /**
     * Each call builds a new fragment instance, so choosing the section already shown replaces it
     * with a fresh one. The logout item goes to the login without the expired-session message, and
     * an id matching no branch does nothing.
     */
    private void onNavigationMenuItemSelected(int idMenuItem) {
        if (idMenuItem == R.id.id_text_view_navigation_left_main_groups) {
            goToFragment(MainStudentsGroupFragment.newInstance(), TAG_FRAGMENT_TRANSACTION_GROUPS, R.string.main_title_groups);
        } else if (idMenuItem == R.id.id_text_view_navigation_left_main_tutor) {
            goToFragment(MainSupervisedFragment.newInstance(SUPERVISED_IS_TUTOR), TAG_FRAGMENT_TRANSACTION_TUTOR, R.string.main_title_tutor);
        } else if (idMenuItem == R.id.id_text_view_navigation_left_main_pec) {
            goToFragment(MainSupervisedFragment.newInstance(SUPERVISED_IS_PEC), TAG_FRAGMENT_TRANSACTION_PEC, R.string.main_title_pec);
        } else if (idMenuItem == R.id.id_text_view_navigation_left_main_tutorials) {
            goToFragment(MainManagementTutorialsFragment.newInstance(), TAG_FRAGMENT_TRANSACTION_TUTORIALS, R.string.main_title_tutorials);
        } else if (idMenuItem == R.id.id_text_view_navigation_left_main_calendar) {
            goToFragment(MainCalendarFragment.newInstance(), TAG_FRAGMENT_TRANSACTION_CALENDAR, R.string.main_title_calendar);
        } else if (idMenuItem == R.id.id_text_view_navigation_left_main_communication) {
            goToFragment(MainCommunicationFragment.newInstance(), TAG_FRAGMENT_TRANSACTION_COMMUNICATION, R.string.main_title_communication);
        } else if (idMenuItem == R.id.id_text_view_navigation_left_main_incidents) {
            goToFragment(MainIncidentsFragment.newInstance(), TAG_FRAGMENT_TRANSACTION_INCIDENTS, R.string.main_title_incidents);
        } else if (idMenuItem == R.id.id_text_view_navigation_left_main_suggestion) {
            goToFragment(MainSuggestionFragment.newInstance(), TAG_FRAGMENT_TRANSACTION_SUGGESTION, R.string.main_title_suggestion);
        } else if (idMenuItem == R.id.id_text_view_navigation_left_main_logout) {
            goToLogin(false);
        }
    }

    /**
     * Opens the section a notification asked for, else the last one visited, else the groups.
     */
    private void showFirstSection() {
        // The extras are tested in this order and only the first one present counts. For example,
        // an intent holding both the annotations extra and the communication extra opens the tutor
        // annotations. getLongExtra gives -1 when the extra holds no long value.
        Intent intent = getIntent();
        if (intent.hasExtra("extra_go_to_annotations_id_student")) {
            goToSupervisedStudent(intent.getLongExtra("extra_go_to_annotations_id_student", -1), MainSupervisedFragment.GO_TO_ANNOTATION, SUPERVISED_IS_TUTOR);
        } else if (intent.hasExtra("extra_go_to_annotations_pec_id_student")) {
            goToSupervisedStudent(intent.getLongExtra("extra_go_to_annotations_pec_id_student", -1), MainSupervisedFragment.GO_TO_ANNOTATION, SUPERVISED_IS_PEC);
        } else if (intent.hasExtra("extra_go_to_tutorial_id_student")) {
            goToSupervisedStudent(intent.getLongExtra("extra_go_to_tutorial_id_student", -1), MainSupervisedFragment.GO_TO_TUTORIAL, SUPERVISED_IS_TUTOR);
        } else if (intent.hasExtra("extra_go_to_absence_tutor_id_student")) {
            goToSupervisedStudent(intent.getLongExtra("extra_go_to_absence_tutor_id_student", -1), MainSupervisedFragment.GO_TO_ABSENCES, SUPERVISED_IS_TUTOR);
        } else if (intent.hasExtra("extra_go_to_absence_pec_id_student")) {
            goToSupervisedStudent(intent.getLongExtra("extra_go_to_absence_pec_id_student", -1), MainSupervisedFragment.GO_TO_ABSENCES, SUPERVISED_IS_PEC);
        } else if (intent.hasExtra("extra_go_to_communication")) {
            // The communication extra is checked only for presence, and it goes through the menu
            // handler just as a tap on that item would.
            onNavigationMenuItemSelected(R.id.id_text_view_navigation_left_main_communication);
        } else {
            // A null or unknown stored tag, or the groups tag itself, leaves the groups item
            // selected. For example, a stored "tag_fragment_calendar" selects the calendar item,
            // which reopens the calendar and stores the same tag again.
            String lastFragment = StateStorage.getInstance(MainActivity.this).getLastFragmentMainActivity();
            int idMenuItem = R.id.id_text_view_navigation_left_main_groups;
            if (TAG_FRAGMENT_TRANSACTION_TUTOR.equals(lastFragment)) {
                idMenuItem = R.id.id_text_view_navigation_left_main_tutor;
            } else if (TAG_FRAGMENT_TRANSACTION_PEC.equals(lastFragment)) {
                idMenuItem = R.id.id_text_view_navigation_left_main_pec;
            } else if (TAG_FRAGMENT_TRANSACTION_TUTORIALS.equals(lastFragment)) {
                idMenuItem = R.id.id_text_view_navigation_left_main_tutorials;
            } else if (TAG_FRAGMENT_TRANSACTION_CALENDAR.equals(lastFragment)) {
                idMenuItem = R.id.id_text_view_navigation_left_main_calendar;
            } else if (TAG_FRAGMENT_TRANSACTION_COMMUNICATION.equals(lastFragment)) {
                idMenuItem = R.id.id_text_view_navigation_left_main_communication;
            } else if (TAG_FRAGMENT_TRANSACTION_INCIDENTS.equals(lastFragment)) {
                idMenuItem = R.id.id_text_view_navigation_left_main_incidents;
            } else if (TAG_FRAGMENT_TRANSACTION_SUGGESTION.equals(lastFragment)) {
                idMenuItem = R.id.id_text_view_navigation_left_main_suggestion;
            }
            onNavigationMenuItemSelected(idMenuItem);
        }
    }

    /** The supervised list of the role, which opens the student's screen once it is loaded. */
    private void goToSupervisedStudent(long idStudent, String nextScreen, String typeSupervised) {
        // Any typeSupervised other than SUPERVISED_IS_TUTOR takes the PEC tag and title. A PEC
        // notification therefore lands under the same tag as the PEC menu item.
        boolean isTutor = SUPERVISED_IS_TUTOR.equals(typeSupervised);
        goToFragment(MainSupervisedFragment.newInstance(idStudent, nextScreen, typeSupervised),
                isTutor ? TAG_FRAGMENT_TRANSACTION_TUTOR : TAG_FRAGMENT_TRANSACTION_PEC,
                isTutor ? R.string.main_title_tutor : R.string.main_title_pec);
    }

    private void goToFragment(final Fragment fragment, final String tag, int idTitle) {
        // As in the other screens, the transaction is posted and runs after this method returns.
        Handler uiHandler = new Handler(Looper.getMainLooper());
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    // replace removes the fragments already in the content frame and no back stack
                    // entry is added. So only the section now shown can be found by
                    // findFragmentByTag in onActivityResult.
                    fragmentTransaction.replace(R.id.id_frame_content_main, fragment, tag);
                    // Unlike commit, commitAllowingStateLoss does not throw when the activity
                    // state has already been saved, for example when the current-year answer
                    // arrives after the app went to the background. A failure is only printed.
                    fragmentTransaction.commitAllowingStateLoss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The title and the stored tag change at once, before the posted transaction has replaced
        // the fragment.
        titleTextView.setText(getString(idTitle));

        StateStorage stateStorage = StateStorage.getInstance(MainActivity.this);
        // showFirstSection reads this tag on the next start. setTimeLastAccess takes the current
        // epoch milliseconds, and saveState runs after both setters, so it sees both new values.
        stateStorage.setLastFragmentMainActivity(tag);
        stateStorage.setTimeLastAccess(System.currentTimeMillis());
        stateStorage.saveState(this);
    }

    /**
     * The first link of the startup chain. Success starts the carousel and the current year, while
     * an error skips the carousel; both paths reach showFirstSection through loadCurrentYearWs.
     * The loaded list is not read here, because loadCarouselWs takes the center from StateStorage.
     */
    private void loadCentersWs() {
        WsLoadCentersByEmployedAsyncTask task = new WsLoadCentersByEmployedAsyncTask(getApplicationContext());
        task.setListener(new WsLoadCentersByEmployedAsyncTask.OnCentersLoadedListener() {
            @Override
            public void onCentersLoadedListener(List<CentersVo> centersVoList) {
                loadCarouselWs();
                loadCurrentYearWs();
            }

            @Override
            public void onCentersLoadedErrorListener(String errorMessage) {
                loadCurrentYearWs();
            }

            @Override
            public void onExpiredSession() {
                goToLogoutExpiredSession();
            }
        });
        // Each task sends the stored token, which onCreate has already checked is not null.
        task.execute(StateStorage.getInstance(getApplicationContext()).getToken());
    }

    /**
     * The splash and carousel images of the selected center, kept in CarouselStorage for the next
     * start and for DownloadImageService. Each center has one carousel, whose id is the center's.
     */
    private void loadCarouselWs() {
        // The selected center is parsed by CentersVo.fromJson. With no center or no id there is
        // nothing to ask for, and startup goes on without a carousel.
        CentersVo centerVo = CentersVo.fromJson(StateStorage.getInstance(getApplicationContext()).getCenterSelected());
        if (centerVo == null || centerVo.getIdCenter() == null) {
            return;
        }
        WsLoadCarouselAsyncTask task = new WsLoadCarouselAsyncTask(getApplicationContext());
        task.setListener(new WsLoadCarouselAsyncTask.OnLoadedCarouselListener() {
            // Success and error are both ignored here because the first section does not depend on
            // the carousel; only an expired session acts.
            @Override
            public void onLoadedCarouselListener() {
            }

            @Override
            public void onLoadedCarouselErrorListener(String errorMessage) {
            }

            @Override
            public void onExpiredSession() {
                goToLogoutExpiredSession();
            }
        });
        String idCenter = centerVo.getIdCenter().toString();
        // For a center id of 7, the task receives the token, "7" and "7".
        task.execute(StateStorage.getInstance(getApplicationContext()).getToken(), idCenter, idCenter);
    }

    /**
     * Both outcomes open the first section, so a failed year request still shows a screen; only an
     * expired session stops the chain.
     */
    private void loadCurrentYearWs() {
        WsLoadCurrentYearAsyncTask task = new WsLoadCurrentYearAsyncTask(getApplicationContext());
        task.setListener(new WsLoadCurrentYearAsyncTask.OnYearLoadedListener() {
            @Override
            public void onYearLoadedListener(String currentYear) {
                showFirstSection();
            }

            @Override
            public void onYearLoadedErrorListener(String error) {
                showFirstSection();
            }

            @Override
            public void onExpiredSession() {
                goToLogoutExpiredSession();
            }
        });
        task.execute(StateStorage.getInstance(getApplicationContext()).getToken());
    }

    private void loadHistoryYearsWs() {
        WsLoadHistoryYearsAsyncTask task = new WsLoadHistoryYearsAsyncTask(getApplicationContext());
        task.setListener(new WsLoadHistoryYearsAsyncTask.OnYearsLoadedListener() {
            // The loaded years are not used by this activity, and an error leaves startup
            // unchanged.
            @Override
            public void onYearsLoadedListener(Map<String, String> historyYears) {
            }

            @Override
            public void onYearsLoadedErrorListener(String code) {
            }

            @Override
            public void onExpiredSession() {
                goToLogoutExpiredSession();
            }
        });
        task.execute(StateStorage.getInstance(getApplicationContext()).getToken());
    }

    private void loadNotificationsWs() {
        WsLoadNotificationsByEmployedAsyncTask task = new WsLoadNotificationsByEmployedAsyncTask(getApplicationContext());
        task.setListener(new WsLoadNotificationsByEmployedAsyncTask.OnNotificationsLoadedListener() {
            // The notifications list is not used here either; an error is ignored.
            @Override
            public void onNotificationsLoadedListener(List<NotificationsVo> notificationsVoList) {
            }

            @Override
            public void onNotificationsLoadedErrorListener(String code) {
            }

            @Override
            public void onExpiredSession() {
                goToLogoutExpiredSession();
            }
        });
        task.execute(StateStorage.getInstance(getApplicationContext()).getToken());
    }

    /**
     * The session expired: LoginActivity signs out without calling the server and tells why.
     */
    public void goToLogoutExpiredSession() {
        goToLogin(true);
    }

    private void goToLogin(boolean isExpiredSession) {
        // Shared by the menu's logout item (false) and every expired-session path (true).
        Intent intent = new Intent(this, LoginActivity.class);
        // The extra's name doubles as its value, and it is sent in both cases.
        intent.putExtra(LoginActivity.EXTRA_VALUE_LOGOUT, LoginActivity.EXTRA_VALUE_LOGOUT);
        if (isExpiredSession) {
            // Only an expired session adds this message. onCreate checks the same extra name, so
            // an intent carrying it sends that activity straight to the logout.
            intent.putExtra(LoginActivity.EXTRA_VALUE_EXPIRED_SESSION, getString(R.string.main_session_expired));
        }
        // NEW_TASK together with CLEAR_TASK empties the task, so Back from the login cannot return
        // to this or any earlier screen; finish then closes this instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * A message with several PDFs: the one chosen comes back in onActivityResult and opens in the
     * communication section. The array holds id and name of each attachment in turn.
     */
    public void showDialogListAttachmentPdf(String[] itemsArray) {
        // The array is passed whole. AlertDialogListActivity answers with the chosen attachment
        // under EXTRA_NAME_ATTACHMENT_ID and EXTRA_NAME_ATTACHMENT_PDF, which are read back below.
        Intent intent = new Intent(this, AlertDialogListActivity.class);
        intent.putExtra(AlertDialogListActivity.EXTRA_NAME_ATTACHMENT_PDF, itemsArray);
        startActivityForResult(intent, REQUEST_CODE_ATTACHMENT_PDF);
    }

    /**
     * The dialogs the sections start on this activity answer here; each answer goes on to the
     * section that asked. RESULT_CANCELED is a second answer for some of them.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Looked up once for the five tutorial codes. It is null unless the tutorials section is
        // the one shown, and in that case those results are dropped.
        MainManagementTutorialsFragment tutorialsFragment = (MainManagementTutorialsFragment) fragmentManager.findFragmentByTag(TAG_FRAGMENT_TRANSACTION_TUTORIALS);

        // NEW_TUTORIAL: RESULT_OK leads to showCreateNewTutorial and RESULT_CANCELED to
        // showCreateTutorialDone; any other result code does nothing.
        if (requestCode == REQUEST_CODE_NEW_TUTORIAL && tutorialsFragment != null) {
            if (resultCode == RESULT_OK) {
                tutorialsFragment.showCreateNewTutorial();
            } else if (resultCode == RESULT_CANCELED) {
                tutorialsFragment.showCreateTutorialDone();
            }
        } else if (requestCode == REQUEST_CODE_REQUEST_TUTORIAL && tutorialsFragment != null) {
            // The dialog's answer becomes the boolean argument: RESULT_OK sends true and
            // RESULT_CANCELED sends false.
            if (resultCode == RESULT_OK) {
                tutorialsFragment.sendRequestTutorialWs(true);
            } else if (resultCode == RESULT_CANCELED) {
                tutorialsFragment.sendRequestTutorialWs(false);
            }
        } else if (requestCode == REQUEST_CODE_FINALIZE_TUTORIAL && tutorialsFragment != null) {
            // RESULT_OK leads to showMessageAssistanceTutorial and RESULT_CANCELED to
            // sendAbsentTutorialWs, so cancelling this dialog is itself an answer.
            if (resultCode == RESULT_OK) {
                tutorialsFragment.showMessageAssistanceTutorial();
            } else if (resultCode == RESULT_CANCELED) {
                tutorialsFragment.sendAbsentTutorialWs();
            }
        } else if (requestCode == REQUEST_CODE_ASSISTANCE_TUTORIAL && tutorialsFragment != null) {
            if (resultCode == RESULT_OK) {
                // Only RESULT_OK is handled, and it passes the ASSISTANCE string to
                // finalizeTutorialWs; a cancelled assistance dialog changes nothing here.
                tutorialsFragment.finalizeTutorialWs(data.getStringExtra(AlertDialogAssistanceTutorialActivity.ASSISTANCE));
            }
        } else if (requestCode == REQUEST_CODE_ACCEPT_TUTORIAL && tutorialsFragment != null) {
            if (resultCode == RESULT_OK) {
                tutorialsFragment.sendAcceptTutorialFamily();
            }
        } else if (requestCode == REQUEST_CODE_SEND_INCIDENT && resultCode == RESULT_OK) {
            // The incident, report and attachment results each need RESULT_OK and their section's
            // fragment; a cancel is ignored.
            MainIncidentsFragment incidentsFragment = (MainIncidentsFragment) fragmentManager.findFragmentByTag(TAG_FRAGMENT_TRANSACTION_INCIDENTS);
            if (incidentsFragment != null) {
                incidentsFragment.sendIncidentWs();
            }
        } else if (requestCode == REQUEST_CODE_REPORT_DATES && resultCode == RESULT_OK) {
            // Only the tutor list is looked up. A report answer that arrives while another section
            // is shown is dropped.
            MainSupervisedFragment supervisedFragment = (MainSupervisedFragment) fragmentManager.findFragmentByTag(TAG_FRAGMENT_TRANSACTION_TUTOR);
            if (supervisedFragment != null) {
                // The report covers the tutorials of all the tutor's students from the first date.
                supervisedFragment.getReportWs(null, (Long) data.getSerializableExtra(AlertDialogDatesActivity.EXTRA_NAME_DATE_INI));
            }
        } else if (requestCode == REQUEST_CODE_ATTACHMENT_PDF && resultCode == RESULT_OK) {
            MainCommunicationFragment communicationFragment = (MainCommunicationFragment) fragmentManager.findFragmentByTag(TAG_FRAGMENT_TRANSACTION_COMMUNICATION);
            if (communicationFragment != null) {
                // Both strings describe the chosen attachment: the id comes first and the name
                // second.
                communicationFragment.showPdfFragmentCommunication(
                        data.getStringExtra(AlertDialogListActivity.EXTRA_NAME_ATTACHMENT_ID),
                        data.getStringExtra(AlertDialogListActivity.EXTRA_NAME_ATTACHMENT_PDF));
            }
        }
    }

    @Override
    public void onStudentsGroupListFragmentInteraction(SubjectVo item) {
        // The chosen group travels whole as an extra; this activity opens StudentsGroupActivity
        // and does no more.
        Intent intent = new Intent(this, StudentsGroupActivity.class);
        intent.putExtra(StudentsGroupActivity.EXTRA_STUDENTS_GROUP, item);
        startActivity(intent);
    }

    @Override
    public void onStudentListFragmentInteraction(StudentVo item, String typeSupervised) {
        // A plain tap passes no next screen, so StudentsActivity receives no
        // EXTRA_GO_TO_NEXT_SCREEN.
        goToActivityStudents(item, typeSupervised, null);
    }

    @Override
    public void onStudentListFragmentGoToAnnotation(StudentVo item, String typeSupervised) {
        // These three callbacks differ only in the StudentsActivity screen they request.
        goToActivityStudents(item, typeSupervised, StudentsActivity.GO_TO_ANNOTATION);
    }

    @Override
    public void onStudentListFragmentGoToTutorials(StudentVo item, String typeSupervised) {
        goToActivityStudents(item, typeSupervised, StudentsActivity.GO_TO_TUTORIAL);
    }

    @Override
    public void onStudentListFragmentGoToAbsences(StudentVo item, String typeSupervised) {
        goToActivityStudents(item, typeSupervised, StudentsActivity.GO_TO_ABSENCES);
    }

    @Override
    public void onStudentListFragmentInteractionRegisterTutorial(StudentVo item, String typeSupervised) {
        // Registering a tutorial and viewing its history go to their own activities. Each gets the
        // student and the role but no next screen.
        Intent intent = new Intent(this, TutorialStudentActivity.class);
        intent.putExtra(TutorialStudentActivity.EXTRA_STUDENTS, item);
        intent.putExtra(TutorialStudentActivity.EXTRA_SUPERVISOR, typeSupervised);
        startActivity(intent);
    }

    @Override
    public void onStudentListFragmentInteractionHistoricTutorial(StudentVo item, String typeSupervised) {
        Intent intent = new Intent(this, TutorialStudentHistoricActivity.class);
        intent.putExtra(TutorialStudentHistoricActivity.EXTRA_STUDENTS, item);
        intent.putExtra(TutorialStudentHistoricActivity.EXTRA_SUPERVISOR, typeSupervised);
        startActivity(intent);
    }

    /**
     * typeSupervised is passed on unchanged, and nextScreen is optional: when it is null, the
     * extra is left out.
     */
    private void goToActivityStudents(StudentVo item, String typeSupervised, String nextScreen) {
        Intent intent = new Intent(this, StudentsActivity.class);
        intent.putExtra(StudentsActivity.EXTRA_STUDENTS, item);
        intent.putExtra(StudentsActivity.EXTRA_SUPERVISOR, typeSupervised);
        if (nextScreen != null) {
            intent.putExtra(StudentsActivity.EXTRA_GO_TO_NEXT_SCREEN, nextScreen);
        }
        startActivity(intent);
    }
}
