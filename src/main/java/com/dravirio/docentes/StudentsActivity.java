/*
 * Shows one student's screens in a single frame, swapping tagged fragments when a left-menu entry
 * is tapped. Which entries appear depends on the supervisor role from the launching intent, and
 * the role is teacher when that extra is absent. Tutors and PEC users can pick another school year
 * from a spinner built from the stored year history. Picking a year reloads the student through
 * WsLoadStudentByYearAsyncTask, then refreshes menu, screen and badges, or rolls the choice back
 * on error. Results of activities started by the fragments arrive in onActivityResult and are
 * forwarded to the matching fragment. StateStorage supplies token, years and notifications, and
 * keeps the last screen shown.
 */
package com.dravirio.docentes;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dravirio.docentes.comunication.WsLoadStudentByYearAsyncTask;
import com.dravirio.docentes.models.EvaluationVo;
import com.dravirio.docentes.models.ExpedientSubjectVo;
import com.dravirio.docentes.models.NotificationsVo;
import com.dravirio.docentes.models.StudentVo;
import com.dravirio.docentes.models.SubjectVo;
import com.dravirio.docentes.models.YearVo;
import com.dravirio.docentes.storage.StateStorage;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class StudentsActivity extends AppCompatActivity implements StudentExpedientFragment.OnSubjectListFragmentInteractionListener {
    /**
     * These tags are how a screen is found again. Each goTo method looks its fragment up by tag
     * before creating one, and the forwarding methods use them to reach the fragment that must
     * react to a result. The same string is stored in StateStorage as the last screen, so
     * updateInterface can compare against it.
     */
    private final static String TAG_FRAGMENT_TRANSACTION_EXPEDIENT = "tag_fragment_expedient";
    private final static String TAG_FRAGMENT_TRANSACTION_CLASSROOM_BOOK = "tag_fragment_classroom_book";
    private final static String TAG_FRAGMENT_TRANSACTION_TUTORIALS_FAMILY = "tag_fragment_tutorials_family";
    private final static String TAG_FRAGMENT_TRANSACTION_EVALUATION_TUTOR = "tag_fragment_evaluation_tutor";
    private final static String TAG_FRAGMENT_TRANSACTION_TUTORIALS_STUDENT = "tag_fragment_tutorials_student";
    private final static String TAG_FRAGMENT_TRANSACTION_REPORTS = "tag_fragment_reports";
    private final static String TAG_FRAGMENT_TRANSACTION_EVALUATION = "tag_fragment_evaluation";
    private final static String TAG_FRAGMENT_TRANSACTION_DIARY_ACTIVITY = "tag_fragment_diary_activity";
    private final static String TAG_FRAGMENT_TRANSACTION_ABSENCE = "tag_fragment_assitance";
    private final static String TAG_FRAGMENT_TRANSACTION_JUSTIFY_ABSENCE = "tag_fragment_justify_absence";
    private final static String TAG_FRAGMENT_TRANSACTION_CONFIGURATION_DIARY_ACTIVITY = "tag_fragment_configuration_diary_activity";
    /**
     * Intent extra keys read once in onCreate. The student, subject and evaluation extras are
     * Parcelables handed on to fragments, and a missing one leaves its field null.
     */
    public static final String EXTRA_STUDENTS = "extra_students";
    public static final String EXTRA_SUBJECT = "extra_subject";
    public static final String EXTRA_CURRENT_EVALUATION = "extra_current_evaluation";
    public static final String EXTRA_SUPERVISOR = "extra_supervisot";
    /**
     * Values for EXTRA_SUPERVISOR, compared with equalsIgnoreCase throughout. The role chooses the
     * visible menu entries, whether badges are counted, and which classroom-book type string goes
     * to StudentsGroupClassroomBookFragment.
     */
    public static final String SUPERVISOR_IS_TEACHER = "extra_supervised_is_teacher";
    public static final String SUPERVISOR_IS_TUTOR= "extra_supervised_is_tutor";
    public static final String SUPERVISOR_IS_PEC= "extra_supervised_is_pec";
    /**
     * EXTRA_GO_TO_NEXT_SCREEN holds one of the GO_TO_ values below and picks the first screen in
     * onCreate; a missing or unrecognised value opens the class annotations screen.
     */
    public static final String EXTRA_GO_TO_NEXT_SCREEN = "extra_go_to_next_screen";
    public static final String GO_TO_ANNOTATION = "arg_go_to_anotation";
    public static final String GO_TO_TUTORIAL = "arg_go_to_tutorial";
    public static final String GO_TO_ABSENCES = "arg_go_to_absences";
    private TextView titleTextView;
    private ImageButton photoButton;
    /**
     * Passed with the camera permission request made in goToPhoto.
     */
    private static final int REQUEST_CODE_CAMERA = 121;
    /**
     * The student shown. It is replaced by each successful year load, and the goTo methods pass
     * whatever it holds at that moment to new fragments.
     */
    private StudentVo student;
    /**
     * Role string. onCreate defaults it to SUPERVISOR_IS_TEACHER, so the later equalsIgnoreCase
     * calls on it do not meet null.
     */
    private String supervised = null;
    private String nextScreen = null;
    private SubjectVo subjectVo;
    private EvaluationVo currentEvaluation;
    private TextView badgeMenuNotesTextView;
    private TextView optionMenuAbsenceTextView;
    private TextView optionMenuJustifyAbsenceTextView;
    private TextView badgeMenuTutorialsIncidenceTextView;
    private TextView optionMenuReportTextView;
    private TextView badgeMenuAbsencesTextView;
    /**
     * Unread-notification counts behind the three menu badges. updateBadges resets them to zero
     * and sums them again on each call for the current year, so they reflect only the latest inbox
     * read.
     */
    private Integer numBadgeTutorials = 0;
    private Integer numBadgeAnnotations = 0;
    private Integer numBadgeAbsences = 0;
    /**
     * Year code chosen in the spinner. It changes as soon as the user picks a year, before the
     * load finishes, so for a while it can differ from yearCodeLoaded; the error path copies
     * yearCodeLoaded back into it.
     */
    String yearCodeSelected;
    /**
     * Both maps are built from the same stored history. historyCourseMap turns a year code into
     * the description shown on the button and spinner, and historyCourseMapInverse turns a spinner
     * description back into its code.
     */
    Map<String, String> historyCourseMap;
    Map<String, String> historyCourseMapInverse;
    /**
     * The year stored as current when the activity was created. Its equality with yearCodeSelected
     * gives the flag passed to fragments, and decides whether badges and the absence entries are
     * shown.
     */
    String currentYear;
    private Button chooseCourseButton;
    private Spinner chooseCourseSpinner;

    /**
     * Load in flight, or null when there is none. Both result callbacks and onPause clear it, so a
     * non-null value means a request is still outstanding.
     */
    private WsLoadStudentByYearAsyncTask wsLoadStudentByYearAsyncTask;
    /**
     * Set only by onPause when it cancels a running load; onResume clears it and starts the load
     * again for yearCodeSelected.
     */
    private boolean studentLoadPending = false;
    /**
     * Year whose data is currently held in student. It changes only on a successful load and is
     * the value the error path restores.
     */
    private String yearCodeLoaded;

    /**
     * Request code whose RESULT_OK reply may carry an "assistance" string extra, which
     * onActivityResult forwards to the family tutorials fragment.
     */
    public final static int REQUEST_CODE_ASSISTANCE_TUTORIAL = 2322;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student);

        titleTextView = findViewById(R.id.id_text_view_students_title_top);

        // The goTo methods other than goToFragmentNotes call student.getCompleteName(), so they
        // expect this extra to be present.
        student = getIntent().getParcelableExtra(StudentsActivity.EXTRA_STUDENTS);
        if (getIntent().hasExtra(EXTRA_GO_TO_NEXT_SCREEN)) {
            nextScreen = getIntent().getStringExtra(EXTRA_GO_TO_NEXT_SCREEN);
        }
        subjectVo = getIntent().getParcelableExtra(StudentsActivity.EXTRA_SUBJECT);
        currentEvaluation = getIntent().getParcelableExtra(StudentsActivity.EXTRA_CURRENT_EVALUATION);
        // An absent extra falls back to the teacher role.
        supervised = getIntent().getStringExtra(EXTRA_SUPERVISOR);
        if (supervised == null) {
            supervised = SUPERVISOR_IS_TEACHER;
        }
        chooseCourseButton = findViewById(R.id.id_button_student_change_course);
        chooseCourseSpinner = findViewById(R.id.id_spinner_student_choose_course);

        // The button only opens the spinner's dropdown; the actual year change happens in the
        // spinner's item listener below.
        chooseCourseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseCourseSpinner.performClick();
            }
        });


        // The stored year history JSON is parsed three times: once into a list for the spinner
        // order, once into a code-to-description map and once into the reverse map.
        StateStorage instance = StateStorage.getInstance(getApplicationContext());
        List<YearVo> yearVoList = YearVo.fromJson(instance.getHistoryYear());

        // Sorting by YearVo's natural ordering fixes the spinner order; the maps are plain lookups
        // and do not depend on it.
        Collections.sort(yearVoList);

        historyCourseMap = YearVo.mapFromJson(instance.getHistoryYear());
        historyCourseMapInverse = YearVo.mapInverseFromJson(instance.getHistoryYear());

        // Selected, current and loaded years all start equal, so nothing needs loading at start-up
        // and the spinner's first callback is ignored.
        yearCodeSelected = instance.getCurrentYear();
        currentYear = instance.getCurrentYear();
        yearCodeLoaded = currentYear;

        // If the current year code is missing from the history map, the button gets null text.
        chooseCourseButton.setText(historyCourseMap.get(yearCodeSelected));


        // Without any history there is no adapter and no item listener, so the year can't be
        // changed.
        if (yearVoList != null && yearVoList.size() > 0) {
            // The spinner items are the year descriptions in sorted order; the listener later maps
            // the chosen description back to a code.
            String [] spinnerArray = new String[yearVoList.size()];
            int count = 0;
            for (YearVo year:yearVoList) {
                spinnerArray[count++] = year.getDescription();
            }

            ArrayAdapter<String> adapter =
                    new ArrayAdapter<>(getApplicationContext(), android.R.layout.simple_spinner_item, spinnerArray);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            chooseCourseSpinner.setAdapter(adapter);
            // A Spinner reports its initial selection once its adapter is set and laid out, so
            // this runs at start-up too: it starts on the current year, which needs no load.
            chooseCourseSpinner.setSelection(Math.max(0, Arrays.asList(spinnerArray).indexOf(historyCourseMap.get(currentYear))));
            chooseCourseSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Example: yearCodeSelected is A and the user picks B's description. The
                    // inverse map gives B, which differs, so the button text changes and B is
                    // loaded. If that load fails, the error path sets yearCodeSelected back to A
                    // before selecting A's row. The callback fired by that selection then maps to
                    // A, matches and returns without a second load.
                    String yearCode = historyCourseMapInverse.get((String)chooseCourseSpinner.getSelectedItem());
                    if (yearCode != null && yearCode.equals(yearCodeSelected)) {
                        return;
                    }
                    // Set before the load starts, so the button, later goTo calls and a restart
                    // from onResume all use the requested year.
                    yearCodeSelected = yearCode;
                    chooseCourseButton.setText(historyCourseMap.get(yearCodeSelected));
                    // Any earlier load still running is cancelled inside this call.
                    loadStudentByYearWs(yearCodeSelected);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {}
            });

        } else {
            // configureNavigationLeftMenu, called next, sets this button's visibility again for
            // each role.
            chooseCourseButton.setVisibility(View.INVISIBLE);
        }
        // This must run before the first goTo call. It assigns photoButton, which
        // goToFragmentAbsences hides, and its plain title is then replaced by the screen-specific
        // one.
        configureNavigationLeftMenu();

        // GO_TO_ values are matched ignoring case, and the last branch makes any other value
        // behave like the annotations default.
        if (nextScreen != null) {
            if (nextScreen.equalsIgnoreCase(GO_TO_ANNOTATION)) {
                goToFragmentNotes();
            } else if (nextScreen.equalsIgnoreCase(GO_TO_TUTORIAL)) {
                goToFragmentTutorialsFamily();
            } else if (nextScreen.equalsIgnoreCase(GO_TO_ABSENCES)) {
                goToFragmentAbsences();
            } else {
                goToFragmentNotes();
            }
        } else {
            goToFragmentNotes();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Badges are counted only for tutors and PEC. They are recounted on each resume, since the
        // inbox in StateStorage can change while another screen is on top.
        if (supervised.equalsIgnoreCase(SUPERVISOR_IS_TUTOR) ||
                supervised.equalsIgnoreCase(SUPERVISOR_IS_PEC)) {
            updateBadges();
        }
        // Resumes a load that onPause cancelled. yearCodeSelected still holds the requested year,
        // because only the error callback rolls it back.
        if (studentLoadPending) {
            studentLoadPending = false;
            loadStudentByYearWs(yearCodeSelected);
        }
    }

    /**
     * Sets up the toolbar and binds the title, photo button and menu views, keeping in fields the
     * ones that updateNavigationLeftMenu and updateBadges change later. It then picks the visible
     * entries by role and sends each entry's click to onNavigationMenuItemSelected with the view
     * id.
     */
    private void configureNavigationLeftMenu() {
        Toolbar toolbar = findViewById(R.id.id_toolbar_students_top);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView optionMenuExpedientTextView;
        TextView optionMenuNotesTextView;
        TextView optionMenuEvaluationTextView;
        TextView optionMenuDiaryActivityTextView;
        TextView optionMenuTutorialFamilyTextView;
        TextView optionMenuTutorialStudentTextView;

        // Plain name as a first title; each goTo call replaces it with a screen-specific one.
        if (student != null) {
            titleTextView.setText(student.getCompleteName());
        }

        photoButton = findViewById(R.id.id_image_button_photo);
        // The photo button starts the camera flow. Menu selections and several goTo methods hide
        // it, and nothing in this class shows it again.
        photoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToPhoto();
            }
        });

        optionMenuNotesTextView = findViewById(R.id.id_text_view_navigation_left_student_notes);
        // Badge views are kept in fields because updateBadges writes to them after this method
        // returns; most plain entry views stay local.
        badgeMenuNotesTextView = findViewById(R.id.id_text_view_navigation_left_student_notes_num_badge);

        optionMenuEvaluationTextView = findViewById(R.id.id_text_view_navigation_left_student_evaluation);

        optionMenuExpedientTextView = findViewById(R.id.id_text_view_navigation_left_student_expedient);
        optionMenuTutorialFamilyTextView = findViewById(R.id.id_text_view_navigation_left_student_tutorials_family);
        badgeMenuTutorialsIncidenceTextView = findViewById(R.id.id_text_view_navigation_left_student_tutorials_num_badge);
        optionMenuTutorialStudentTextView = findViewById(R.id.id_text_view_navigation_left_student_tutorials_student);
        optionMenuReportTextView = findViewById(R.id.id_text_view_navigation_left_student_report_english);
        optionMenuDiaryActivityTextView = findViewById(R.id.id_text_view_navigation_left_student_diary_activity);
        optionMenuAbsenceTextView = findViewById(R.id.id_text_view_navigation_left_student_absence);
        badgeMenuAbsencesTextView = findViewById(R.id.id_text_view_navigation_left_student_absence_num_badge);
        optionMenuJustifyAbsenceTextView = findViewById(R.id.id_text_view_navigation_left_student_justify_absence);


        // Tutor: annotations, family and student tutorials, absences and absence justification.
        // The year button is shown so that past years can be browsed.
        if (supervised.equalsIgnoreCase(SUPERVISOR_IS_TUTOR)) {
            chooseCourseButton.setVisibility(View.VISIBLE);
            optionMenuNotesTextView.setVisibility(View.VISIBLE);
            optionMenuEvaluationTextView.setVisibility(View.GONE);
            optionMenuExpedientTextView.setVisibility(View.GONE);
            optionMenuReportTextView.setVisibility(View.GONE);
            optionMenuDiaryActivityTextView.setVisibility(View.GONE);
            optionMenuTutorialFamilyTextView.setVisibility(View.VISIBLE);
            optionMenuTutorialFamilyTextView.setText(R.string.students_navigation_left_family_tutorials);
            optionMenuTutorialStudentTextView.setVisibility(View.VISIBLE);
            optionMenuJustifyAbsenceTextView.setVisibility(View.VISIBLE);
            optionMenuAbsenceTextView.setVisibility(View.VISIBLE);
        } else if (supervised.equalsIgnoreCase(SUPERVISOR_IS_PEC)) {
            chooseCourseButton.setVisibility(View.VISIBLE);
            optionMenuNotesTextView.setVisibility(View.VISIBLE);
            optionMenuEvaluationTextView.setVisibility(View.GONE);
            optionMenuExpedientTextView.setVisibility(View.GONE);
            optionMenuReportTextView.setVisibility(View.GONE);
            optionMenuDiaryActivityTextView.setVisibility(View.GONE);
            optionMenuTutorialFamilyTextView.setVisibility(View.GONE);
            optionMenuTutorialFamilyTextView.setText(R.string.students_navigation_left_family_tutorials);
            optionMenuTutorialStudentTextView.setVisibility(View.GONE);
            optionMenuAbsenceTextView.setVisibility(View.VISIBLE);
            optionMenuJustifyAbsenceTextView.setVisibility(View.VISIBLE);
        } else {
            chooseCourseButton.setVisibility(View.GONE);
            optionMenuNotesTextView.setVisibility(View.VISIBLE);
            optionMenuEvaluationTextView.setVisibility(View.GONE);
            optionMenuExpedientTextView.setVisibility(View.GONE);
            if (subjectVo != null && subjectVo.getHasActivityDiary() != null && subjectVo.getHasActivityDiary()) {
                optionMenuDiaryActivityTextView.setVisibility(View.VISIBLE);
            } else {
                optionMenuDiaryActivityTextView.setVisibility(View.GONE);
            }
            if (subjectVo != null && subjectVo.getEnglish() != null && subjectVo.getEnglish()) {
                optionMenuReportTextView.setVisibility(View.VISIBLE);
            } else {
                optionMenuReportTextView.setVisibility(View.GONE);
            }
            optionMenuTutorialFamilyTextView.setVisibility(View.GONE);
            optionMenuTutorialFamilyTextView.setText(R.string.students_navigation_left_tutorials);
            optionMenuTutorialStudentTextView.setVisibility(View.GONE);
            optionMenuAbsenceTextView.setVisibility(View.GONE);
            optionMenuJustifyAbsenceTextView.setVisibility(View.GONE);
        }

        // Each listener passes its own view id, and onNavigationMenuItemSelected compares it with
        // the layout ids to choose the screen.
        optionMenuExpedientTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNavigationMenuItemSelected(v.getId());
            }
        });

        optionMenuNotesTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNavigationMenuItemSelected(v.getId());
            }
        });

        optionMenuEvaluationTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNavigationMenuItemSelected(v.getId());
            }
        });

        optionMenuTutorialFamilyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNavigationMenuItemSelected(v.getId());
            }
        });

        optionMenuTutorialStudentTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNavigationMenuItemSelected(v.getId());
            }
        });

        optionMenuReportTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNavigationMenuItemSelected(v.getId());
            }
        });

        optionMenuDiaryActivityTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNavigationMenuItemSelected(v.getId());
            }
        });

        optionMenuAbsenceTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNavigationMenuItemSelected(v.getId());
            }
        });

        optionMenuJustifyAbsenceTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNavigationMenuItemSelected(v.getId());
            }
        });
    }

    /**
     * Runs after each successful year load. For tutor and PEC, absences and justification appear
     * only for the current year and are made INVISIBLE otherwise, which keeps their space. The
     * English report follows the subject flag for the current year and is removed for past ones.
     * The teacher menu is left as configureNavigationLeftMenu set it.
     */
    private void updateNavigationLeftMenu() {
        if (supervised.equalsIgnoreCase(SUPERVISOR_IS_TUTOR) ||
            supervised.equalsIgnoreCase(SUPERVISOR_IS_PEC) ) {
            if (currentYear.equals(yearCodeSelected)) {
                optionMenuAbsenceTextView.setVisibility(View.VISIBLE);
                optionMenuJustifyAbsenceTextView.setVisibility(View.VISIBLE);
                if (subjectVo != null && subjectVo.getEnglish() != null && subjectVo.getEnglish()) {
                    optionMenuReportTextView.setVisibility(View.VISIBLE);
                } else {
                    optionMenuReportTextView.setVisibility(View.GONE);
                }
            } else {
                optionMenuAbsenceTextView.setVisibility(View.INVISIBLE);
                optionMenuJustifyAbsenceTextView.setVisibility(View.INVISIBLE);
                optionMenuReportTextView.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow acts as back, so it returns to the previous activity rather than
        // to a fixed parent.
        onBackPressed();
        return true;
    }

    /**
     * Request codes are those of the fragments that start these activities through this one. For
     * several codes RESULT_CANCELED is not a no-op but a second answer with its own action.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 112) {
            // RESULT_OK asks the configuration diary fragment, if one is found, to send its data.
            if (resultCode == RESULT_OK) { // GUARDAR CONFIGURACION DIARIO ACTIVIDAD
                sendConfigurationDiaryActivityWs();
            }
        } else if (requestCode == StudentDiaryActivityFragment.REQUEST_CODE_GO_TO_CONFIGURATION_DIARY_ACTIVITY) {
            // RESULT_OK redisplays the configuration diary screen, reusing its tagged fragment
            // when one is found.
            if (resultCode == RESULT_OK) { // RELOAD FRAGMENT CONFIGURATION DIARIO ACTIVIDAD
                goToFragmentConfigurationDiaryActivity();
            }
        } else if (requestCode == StudentTutorialsFamilyFragment.REQUEST_CODE_NEW_TUTORIAL_OPTIONS
                || requestCode == StudentTutorialsStudentFragment.REQUEST_CODE_NEW_TUTORIAL_OPTIONS) {
            // NUEVA TUTORIA
            if (resultCode == RESULT_OK) {
                // Both tutorial fragments share this handling, so the forwarder tries the family
                // fragment first and then the student one. OK opens the new-tutorial form, and
                // CANCELED shows the creation-done message instead of doing nothing.
                showCreateNewTutorialInFragmentTutorials();
            } else if (resultCode == RESULT_CANCELED) {
                showCreateTutorialDoneInFragmentTutorials();
            }
        } else if (requestCode == StudentTutorialsFamilyFragment.REQUEST_CODE_TUTORIAL_REQUEST_CONFIRMATION
                || requestCode == StudentTutorialsStudentFragment.REQUEST_CODE_TUTORIAL_REQUEST_CONFIRMATION) {
            if (resultCode == RESULT_OK) {
                // OK sends the request with needConfirm true and CANCELED sends it with false;
                // only the family fragment receives it.
                sendNewTutorialInFragmentTutorials(true);
            } else if (resultCode == RESULT_CANCELED){
                sendNewTutorialInFragmentTutorials(false);
            }
        } else if (requestCode == StudentTutorialsFamilyFragment.REQUEST_CODE_ACCEPT_TUTORIAL_PENDING_FAMILY) {
            if (resultCode == RESULT_OK) {
                // Accepts the pending family tutorial through the family fragment.
                sendAcceptTutorialFamilyFragmentTutorials();
            }
        } else if (requestCode == StudentTutorialsStudentFragment.REQUEST_CODE_TUTORIAL_REGISTER) {
            if (resultCode == RESULT_OK) {
                // Registers the student tutorial through the student tutorials fragment.
                sendTutorialStudentFragmentTutorials();
            }
        } else if (requestCode == StudentTutorialsFamilyFragment.REQUEST_CODE_FINALIZE_TUTORIAL) {
            if (resultCode == RESULT_OK) {
                // OK shows the assistance message in the family fragment, while CANCELED records
                // the tutorial as absent there.
                showMessageAssistanceTutorial();
            } else if (resultCode == RESULT_CANCELED){
                ausentTutorialInFragmentTutorials();
            }
        } else if (requestCode == StudentTutorialsStudentFragment.REQUEST_CODE_FINALIZE_TUTORIAL) {
        } else if (requestCode == REQUEST_CODE_ASSISTANCE_TUTORIAL) {
            if (resultCode == RESULT_OK) {
                // data is dereferenced, so a RESULT_OK reply must include an Intent. The
                // assistance extra itself is optional and becomes null when absent.
                sendTutorialInFragmentTutorials(data.hasExtra("assistance")?data.getStringExtra("assistance"):null);
            }
        }
    }

    /**
     * Public for the hosted fragments. It sets RESULT_OK with no data Intent, so the caller of
     * this activity sees only the code.
     */
    public void setResultUpdateList() {
        setResult(RESULT_OK);
    }

    /**
     * pos is a view id, not a position. The photo button is hidden for every call, including ids
     * that match no branch.
     */
    private void onNavigationMenuItemSelected(int pos) {
        photoButton.setVisibility(View.GONE); // NO FOTOS
        if (pos == R.id.id_text_view_navigation_left_student_expedient) {
            goToFragmentExpedient();
        } else if (pos == R.id.id_text_view_navigation_left_student_notes) { // ANOTACIONES DE CLASE
            goToFragmentNotes();
        } else if (pos == R.id.id_text_view_navigation_left_student_evaluation) { // EVALUACION
            goToFragmentEvaluation();
        } else if (pos == R.id.id_text_view_navigation_left_student_tutorials_family) { // TUTORIAS (FAMILIA)
            goToFragmentTutorialsFamily();
        } else if (pos == R.id.id_text_view_navigation_left_student_tutorials_student) { // TUTORIAS (ALUMNO)
            goToFragmentTutorialsStudents();
        } else if (pos == R.id.id_text_view_navigation_left_student_report_english) { // INFORME INGLES
            goToFragmentReportEnglish();
        } else if (pos == R.id.id_text_view_navigation_left_student_diary_activity) { // DIARIO DE ACTIVIDAD
            photoButton.setVisibility(View.GONE); // NO FOTOS
            goToFragmentDiaryActivity();
        } else if (pos == R.id.id_text_view_navigation_left_student_absence) { // AUSENCIAS
            goToFragmentAbsences();
        } else if (pos == R.id.id_text_view_navigation_left_student_justify_absence) { // JUSTIFICAR AUSENCIAS
            goToFragmentJustifyAbsences();
        }
    }

    /**
     * Required by StudentExpedientFragment's listener interface; subject taps in the expedient
     * screen cause no action here.
     */
    @Override
    public void onSubjectListFragmentInteraction(ExpedientSubjectVo expedientSubjectVo) {

    }

    /**
     * Counts unread notifications for the shown student by push type, and does so only while the
     * current year is selected; for other years all three badges are hidden.
     */
    public void updateBadges() {

        if (currentYear.equals(yearCodeSelected)) {

            StateStorage instance = StateStorage.getInstance(getApplicationContext());
            List<NotificationsVo> notifications = NotificationsVo.fromJson(instance.getNotificationInbox());

            Boolean updated = false;
            // The counters go back to zero on each call, so counts don't pile up across resumes.
            // If any counter was non-zero, updated forces a redraw even when nothing matches now.
            // For example, annotations at 2 with no unread entries left becomes 0 and its badge is
            // hidden.
            if (numBadgeTutorials != 0 || numBadgeAnnotations != 0 || numBadgeAbsences != 0) {
                numBadgeTutorials = 0;
                numBadgeAnnotations = 0;
                numBadgeAbsences = 0;
                updated = true;
            }
            // The parsed inbox may be null or empty; either case leaves the counters at zero.
            if (notifications != null && notifications.size() > 0) {

                for (NotificationsVo notificationsVo:notifications) {

                    // Only unread entries for this student count. The id comparison needs student
                    // to be set, and getReaded is unboxed.
                    if (!notificationsVo.getReaded() &&
                            notificationsVo.getIdStudent().equals(student.getIdStudent())) {

                        if (notificationsVo.getPushType() != null) {
                            // Tutors count annotations, three family-tutorial push types and four
                            // absence push types; any other type is ignored.
                            if (supervised.equalsIgnoreCase(SUPERVISOR_IS_TUTOR)) {
                                // getNum is added rather than 1, so one entry can stand for
                                // several events: unread annotation entries with num 1 and 3 give
                                // a badge of 4.
                                if (notificationsVo.getPushType().equalsIgnoreCase("PROF_A_TUTOR_NUEVA_ANOTACION_ALUMNO")) {
                                    numBadgeAnnotations += notificationsVo.getNum();
                                    updated = true;
                                } else if (notificationsVo.getPushType().equalsIgnoreCase("PADRES_A_PROF_CONVOCATORIA_TUTORIA") ||
                                        notificationsVo.getPushType().equalsIgnoreCase("PADRES_A_PROF_TUTORIA_ACEPTADA") ||
                                        notificationsVo.getPushType().equalsIgnoreCase("PADRES_A_PROF_TUTORIA_RECHAZADA")) {
                                    numBadgeTutorials += notificationsVo.getNum();
                                    updated = true;
                                } else if (notificationsVo.getPushType().equalsIgnoreCase("SECRETARIA_A_TUTOR_AUSENCIA_JUSTIFICADA") ||
                                        notificationsVo.getPushType().equalsIgnoreCase("SYS_A_TUTOR_AUSENCIA_INJUSTIFICADA") ||
                                        notificationsVo.getPushType().equalsIgnoreCase("FAMILIA_A_TUTOR_AUSENCIA_JUSTIFICADA") ||
                                        notificationsVo.getPushType().equalsIgnoreCase("PEC_A_TUTOR_AUSENCIA_JUSTIFICADA")) {
                                    numBadgeAbsences += notificationsVo.getNum();
                                    updated = true;
                                }
                            } else if (supervised.equalsIgnoreCase(SUPERVISOR_IS_PEC)) {
                                // PEC users count only annotations and unjustified absences, so
                                // their tutorial badge stays zero. Other roles count nothing,
                                // which still clears earlier counts.
                                if (notificationsVo.getPushType().equalsIgnoreCase("PROF_A_PEC_NUEVA_ANOTACION_ALUMNO")) {
                                    numBadgeAnnotations += notificationsVo.getNum();
                                    updated = true;
                                } else if (notificationsVo.getPushType().equalsIgnoreCase("SYS_A_PEC_AUSENCIA_INJUSTIFICADA")) {
                                    numBadgeAbsences += notificationsVo.getNum();
                                    updated = true;
                                }
                            }
                        }
                    }
                }
            }

            // Views are touched only when a count changed or was non-zero. A badge shows its count
            // formatted with %d in the default locale, or is removed at zero.
            if (updated) {
                if (numBadgeAnnotations != null && numBadgeAnnotations > 0) {
                    badgeMenuNotesTextView.setVisibility(View.VISIBLE);
                    badgeMenuNotesTextView.setText(String.format(Locale.getDefault(), "%d", numBadgeAnnotations));
                } else {
                    badgeMenuNotesTextView.setVisibility(View.GONE);
                }

                if (numBadgeTutorials != null && numBadgeTutorials > 0) {
                    badgeMenuTutorialsIncidenceTextView.setVisibility(View.VISIBLE);
                    badgeMenuTutorialsIncidenceTextView.setText(String.format(Locale.getDefault(), "%d", numBadgeTutorials));
                } else {
                    badgeMenuTutorialsIncidenceTextView.setVisibility(View.GONE);
                }

                if (numBadgeAbsences != null && numBadgeAbsences > 0) {
                    badgeMenuAbsencesTextView.setVisibility(View.VISIBLE);
                    badgeMenuAbsencesTextView.setText(String.format(Locale.getDefault(), "%d", numBadgeAbsences));
                } else {
                    badgeMenuAbsencesTextView.setVisibility(View.GONE);
                }
            }
        } else {
            // For a past year no counting is done and every badge is removed. The counters keep
            // their old values, so returning to the current year forces a redraw through updated.
            badgeMenuNotesTextView.setVisibility(View.GONE);
            badgeMenuTutorialsIncidenceTextView.setVisibility(View.GONE);
            badgeMenuAbsencesTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Cancels a pending year load before pausing and drops the reference. onResume starts a
     * cancelled load again.
     */
    @Override
    public void onPause() {
        if (wsLoadStudentByYearAsyncTask != null) {
            wsLoadStudentByYearAsyncTask.cancel(true);
            wsLoadStudentByYearAsyncTask = null;
            studentLoadPending = true;
        }

        super.onPause();
    }

    /**
     * Starts a student load for the given year code. Any earlier load is cancelled first, so the
     * field only ever references the newest task.
     */
    private void loadStudentByYearWs(String year) {
        if (wsLoadStudentByYearAsyncTask != null) {
            wsLoadStudentByYearAsyncTask.cancel(true);
            wsLoadStudentByYearAsyncTask = null;
        }

        wsLoadStudentByYearAsyncTask = new WsLoadStudentByYearAsyncTask(getApplicationContext());

        wsLoadStudentByYearAsyncTask.setListener(new WsLoadStudentByYearAsyncTask.OnStudentLoadedListener() {
            @Override
            public void onStudentLoadedListener(StudentVo studentVo) {
                // The order on success matters. student and yearCodeLoaded are updated first, then
                // the menu. updateInterface then rebuilds the screen with the new student and
                // current-year flag, and the badges come last, comparing yearCodeSelected with
                // currentYear.
                student = studentVo;
                yearCodeLoaded = year;
                wsLoadStudentByYearAsyncTask = null;
                updateNavigationLeftMenu();
                updateInterface();
                updateBadges();
            }

            @Override
            public void onStudentLoadedErrorListener(String txt) {
                // On failure the task is cleared and the selection rolls back to the last loaded
                // year. yearCodeSelected is restored before setSelection, so the spinner callback
                // it triggers finds an equal code and returns. getPosition gives -1 for an unknown
                // description, which max turns into the first row.
                wsLoadStudentByYearAsyncTask = null;
                yearCodeSelected = yearCodeLoaded;
                chooseCourseButton.setText(historyCourseMap.get(yearCodeSelected));
                chooseCourseSpinner.setSelection(Math.max(0, ((ArrayAdapter<String>) chooseCourseSpinner.getAdapter()).getPosition(historyCourseMap.get(yearCodeSelected))));
                Toast.makeText(getApplicationContext(), txt, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onExpiredSession() {
                // Expired session: shows a message and starts MainActivity with the same message
                // as an extra. FLAG_ACTIVITY_CLEAR_TOP finishes activities above an existing
                // MainActivity in the task.
                Toast.makeText(getApplicationContext(), getString(R.string.main_session_expired), Toast.LENGTH_LONG).show();
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.putExtra("extra_value_expired_session", getString(R.string.main_session_expired));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(intent);
            }
        });

        StateStorage instance = StateStorage.getInstance(getApplicationContext());

        // Sends the stored token, the year code and the current student's family code and name.
        // student must be non-null here, since those two values identify whom to load.
        wsLoadStudentByYearAsyncTask.execute(instance.getToken(), year, student.getFamilyCode(), student.getName());
    }

    /**
     * Chooses the screen to show again after a year change from the tag stored by the last goTo
     * call. Tutorial screens reopen and receive the new student through updateYear. Classroom
     * book, absences, justification, report and any other tag fall back to annotations; for
     * example, a stored tag_fragment_assitance opens annotations.
     */
    private void updateInterface() {
        StateStorage instance = StateStorage.getInstance(this);
        // The stored value is non-null here because onCreate opened a screen through a goTo
        // method, and each of those stores its tag.
        if (instance.getLastFragmentStudentActivity().equals(TAG_FRAGMENT_TRANSACTION_CLASSROOM_BOOK)) {
            goToFragmentNotes();
        } else if (instance.getLastFragmentStudentActivity().equals(TAG_FRAGMENT_TRANSACTION_ABSENCE)) {
            goToFragmentNotes();
        } else if (instance.getLastFragmentStudentActivity().equals(TAG_FRAGMENT_TRANSACTION_JUSTIFY_ABSENCE)) {
            goToFragmentNotes();
        } else if (instance.getLastFragmentStudentActivity().equals(TAG_FRAGMENT_TRANSACTION_REPORTS)) {
            goToFragmentNotes();
        } else if (instance.getLastFragmentStudentActivity().equals(TAG_FRAGMENT_TRANSACTION_TUTORIALS_FAMILY)) {
            goToFragmentTutorialsFamily();
        } else if (instance.getLastFragmentStudentActivity().equals(TAG_FRAGMENT_TRANSACTION_TUTORIALS_STUDENT)) {
            goToFragmentTutorialsStudents();
        } else {
            goToFragmentNotes();
        }
    }

    /**
     * Pattern shared by the goTo methods: the transaction is posted to the main looper, so it runs
     * after the current callback returns. The title and the StateStorage record of the last screen
     * and access time are updated at once.
     */
    private void goToFragmentExpedient() {
        new Handler(Looper.getMainLooper())
                .post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            FragmentManager fragmentManager = getSupportFragmentManager();
                            // Transactions are not added to the back stack, so replace removes the
                            // previous fragment. This lookup therefore finds an instance when the
                            // same screen is already in the frame.
                            Fragment fragment = fragmentManager.findFragmentByTag(TAG_FRAGMENT_TRANSACTION_EXPEDIENT);
                            if (fragment == null) {
                                fragment = StudentExpedientFragment.newInstance(student);
                            }
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.replace(R.id.id_frame_content_student, fragment, TAG_FRAGMENT_TRANSACTION_EXPEDIENT);
                            fragmentTransaction.commit();
                        } catch (Exception e) {
                            // A failed commit, such as one made after the state has been saved, is
                            // only printed; the title and the stored tag below have still changed.
                            e.printStackTrace();
                        }
                    }
                });

        titleTextView.setText(getString(R.string.students_expedient_title_expedient, student.getCompleteName()));
        StateStorage instance = StateStorage.getInstance(this);
        // The tag stored here is what updateInterface reads after a year load. The time goes
        // through setTimeLastAccessStudent, unlike on the annotations screen.
        instance.setLastFragmentStudentActivity(TAG_FRAGMENT_TRANSACTION_EXPEDIENT);
        instance.setTimeLastAccessStudent(System.currentTimeMillis());
        instance.saveState(this);
    }

    /**
     * Annotations screen, the default one. A fresh fragment gets a classroom-book type string
     * chosen by role. An existing one is kept and given the new student and current-year flag
     * through updateYear, which is how a year change reaches it.
     */
    private void goToFragmentNotes() {
        // ANOTACIONES
        new Handler(Looper.getMainLooper())
                .post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Fragment fragment;
                            FragmentManager fragmentManager = getSupportFragmentManager();
                            fragment = fragmentManager.findFragmentByTag(TAG_FRAGMENT_TRANSACTION_CLASSROOM_BOOK);
                            if (fragment == null) {
                                if (supervised.equalsIgnoreCase(SUPERVISOR_IS_TEACHER)) {
                                    // The last argument is true only when the selected year equals
                                    // the current one ignoring case: with selected and current
                                    // both A it is true, and with a past year B it is false.
                                    fragment = StudentsGroupClassroomBookFragment.newInstance(subjectVo, student, "type_classroom_book_student_teacher", yearCodeSelected.equalsIgnoreCase(currentYear));
                                } else if (supervised.equalsIgnoreCase(SUPERVISOR_IS_TUTOR)) {
                                    fragment = StudentsGroupClassroomBookFragment.newInstance(subjectVo, student, "type_classroom_book_student_tutor", yearCodeSelected.equalsIgnoreCase(currentYear));
                                } else if (supervised.equalsIgnoreCase(SUPERVISOR_IS_PEC)) {
                                    fragment = StudentsGroupClassroomBookFragment.newInstance(subjectVo, student, "type_classroom_book_student_pec", yearCodeSelected.equalsIgnoreCase(currentYear));
                                }
                            } else {
                                ((StudentsGroupClassroomBookFragment) fragment).updateYear(student, yearCodeSelected.equalsIgnoreCase(currentYear));
                            }

                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.replace(R.id.id_frame_content_student, fragment, TAG_FRAGMENT_TRANSACTION_CLASSROOM_BOOK);
                            fragmentTransaction.commit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

        // Unlike the other screens, this one tolerates a null student in the title, giving an
        // empty name.
        if (student != null) {
            titleTextView.setText(getString(R.string.students_note_title_notes, student.getCompleteName()));
        } else {
            titleTextView.setText(getString(R.string.students_note_title_notes, ""));
        }

        StateStorage instance = StateStorage.getInstance(this);
        instance.setLastFragmentStudentActivity(TAG_FRAGMENT_TRANSACTION_CLASSROOM_BOOK);
        // This screen records setTimeLastAccessStudentGroup instead of setTimeLastAccessStudent.
        instance.setTimeLastAccessStudentGroup(System.currentTimeMillis());
        instance.saveState(this);
    }

    /**
     * Evaluation screen for the subject and student. A flag tells the fragment whether the role is
     * tutor.
     */
    private void goToFragmentEvaluation() {
        // EVALUACION
        new Handler(Looper.getMainLooper())
                .post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            FragmentManager fragmentManager = getSupportFragmentManager();
                            Fragment fragment = fragmentManager.findFragmentByTag(TAG_FRAGMENT_TRANSACTION_EVALUATION);
                            if (fragment == null) {
                                fragment = StudentEvaluationFragment.newInstance(subjectVo, student, supervised.equalsIgnoreCase(SUPERVISOR_IS_TUTOR));
                            }
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.replace(R.id.id_frame_content_student, fragment, TAG_FRAGMENT_TRANSACTION_EVALUATION);
                            fragmentTransaction.commit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

        titleTextView.setText(getString(R.string.students_expedient_title_evaluation, student.getCompleteName()));
        StateStorage instance = StateStorage.getInstance(this);
        instance.setLastFragmentStudentActivity(TAG_FRAGMENT_TRANSACTION_EVALUATION);
        instance.setTimeLastAccessStudent(System.currentTimeMillis());
        instance.saveState(this);
    }

    /**
     * Tutor evaluation screen. Its fragment takes only the tutor flag, and the student appears
     * only in the title.
     */
    private void goToFragmentEvaluationTutor() {
        // EVALUACION TUTOR
        new Handler(Looper.getMainLooper())
                .post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            FragmentManager fragmentManager = getSupportFragmentManager();
                            Fragment fragment = fragmentManager.findFragmentByTag(TAG_FRAGMENT_TRANSACTION_EVALUATION_TUTOR);
                            if (fragment == null) {
                                fragment = StudentEvaluationTutorFragment.newInstance(supervised.equalsIgnoreCase(SUPERVISOR_IS_TUTOR));
                            }
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.replace(R.id.id_frame_content_student, fragment, TAG_FRAGMENT_TRANSACTION_EVALUATION_TUTOR);
                            fragmentTransaction.commit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

        titleTextView.setText(getString(R.string.students_expedient_title_evaluation, student.getCompleteName()));
        StateStorage instance = StateStorage.getInstance(this);
        instance.setLastFragmentStudentActivity(TAG_FRAGMENT_TRANSACTION_EVALUATION_TUTOR);
        instance.setTimeLastAccessStudent(System.currentTimeMillis());
        instance.saveState(this);
    }

    /**
     * Family tutorials screen. As with annotations, an existing fragment gets the current student
     * and year flag through updateYear, which updateInterface relies on after a year change.
     */
    private void goToFragmentTutorialsFamily() {
        // TUTORIAS
        new Handler(Looper.getMainLooper())
                .post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            FragmentManager fragmentManager = getSupportFragmentManager();
                            Fragment fragment = fragmentManager.findFragmentByTag(TAG_FRAGMENT_TRANSACTION_TUTORIALS_FAMILY);
                            if (fragment == null) {
                                fragment = StudentTutorialsFamilyFragment.newInstance(student, yearCodeSelected.equalsIgnoreCase(currentYear));
                            } else {
                                ((StudentTutorialsFamilyFragment) fragment).updateYear(student, yearCodeSelected.equalsIgnoreCase(currentYear));
                            }
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.replace(R.id.id_frame_content_student, fragment, TAG_FRAGMENT_TRANSACTION_TUTORIALS_FAMILY);
                            fragmentTransaction.commit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

        titleTextView.setText(getString(R.string.students_expedient_title_tutorials, student.getCompleteName()));
        StateStorage instance = StateStorage.getInstance(this);
        instance.setLastFragmentStudentActivity(TAG_FRAGMENT_TRANSACTION_TUTORIALS_FAMILY);
        instance.setTimeLastAccessStudent(System.currentTimeMillis());
        instance.saveState(this);
    }

    /**
     * Student tutorials screen. A new fragment also receives the role string, while an existing
     * one only gets updateYear.
     */
    private void goToFragmentTutorialsStudents() {
        // TUTORIAS
        new Handler(Looper.getMainLooper())
                .post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            FragmentManager fragmentManager = getSupportFragmentManager();
                            Fragment fragment = fragmentManager.findFragmentByTag(TAG_FRAGMENT_TRANSACTION_TUTORIALS_STUDENT);
                            if (fragment == null) {
                                fragment = StudentTutorialsStudentFragment.newInstance(student, yearCodeSelected.equalsIgnoreCase(currentYear), supervised);
                            } else {
                                ((StudentTutorialsStudentFragment) fragment).updateYear(student, yearCodeSelected.equalsIgnoreCase(currentYear));
                            }
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.replace(R.id.id_frame_content_student, fragment, TAG_FRAGMENT_TRANSACTION_TUTORIALS_STUDENT);
                            fragmentTransaction.commit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

        titleTextView.setText(getString(R.string.students_expedient_title_tutorials_student, student.getCompleteName()));
        StateStorage instance = StateStorage.getInstance(this);
        instance.setLastFragmentStudentActivity(TAG_FRAGMENT_TRANSACTION_TUTORIALS_STUDENT);
        instance.setTimeLastAccessStudent(System.currentTimeMillis());
        instance.saveState(this);
    }

    /**
     * Forwards a successful tutorial registration to the student tutorials fragment; when that
     * fragment is not found, nothing happens.
     */
    private void sendTutorialStudentFragmentTutorials() {
        new Handler(Looper.getMainLooper())
                .post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            FragmentManager fragmentManager = getSupportFragmentManager();
                            Fragment fragment = fragmentManager.findFragmentByTag(TAG_FRAGMENT_TRANSACTION_TUTORIALS_STUDENT);
                            if (fragment != null) {
                                ((StudentTutorialsStudentFragment) fragment).sendTutorialStudent();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * English report screen, built with the evaluation from the intent; it takes no year flag.
     */
    private void goToFragmentReportEnglish() {
        // INFORME INGLES
        new Handler(Looper.getMainLooper())
                .post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            FragmentManager fragmentManager = getSupportFragmentManager();
                            Fragment fragment = fragmentManager.findFragmentByTag(TAG_FRAGMENT_TRANSACTION_REPORTS);
                            if (fragment == null) {
                                fragment = StudentReportEnglishFragment.newInstance(currentEvaluation, student, subjectVo);
                            }
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.replace(R.id.id_frame_content_student, fragment, TAG_FRAGMENT_TRANSACTION_REPORTS);
                            fragmentTransaction.commit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

        titleTextView.setText(getString(R.string.students_report_english_title_report_english, student.getCompleteName()));
        StateStorage instance = StateStorage.getInstance(this);
        instance.setLastFragmentStudentActivity(TAG_FRAGMENT_TRANSACTION_REPORTS);
        instance.setTimeLastAccessStudent(System.currentTimeMillis());
        instance.saveState(this);
    }

    /**
     * Public so other classes can open it; the diary fragment receives only the student.
     */
    public void goToFragmentDiaryActivity() {
        photoButton.setVisibility(View.GONE); // NO FOTOS
        // DIARIO DE ACTIVIDAD
        new Handler(Looper.getMainLooper())
                .post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            FragmentManager fragmentManager = getSupportFragmentManager();
                            Fragment fragment = fragmentManager.findFragmentByTag(TAG_FRAGMENT_TRANSACTION_DIARY_ACTIVITY);
                            if (fragment == null) {
                                fragment = StudentDiaryActivityFragment.newInstance(student);
                            }
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.replace(R.id.id_frame_content_student, fragment, TAG_FRAGMENT_TRANSACTION_DIARY_ACTIVITY);
                            fragmentTransaction.commit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

        titleTextView.setText(getString(R.string.details_student_diary_title_diary_activity, student.getCompleteName()));
        StateStorage instance = StateStorage.getInstance(this);
        instance.setLastFragmentStudentActivity(TAG_FRAGMENT_TRANSACTION_DIARY_ACTIVITY);
        instance.setTimeLastAccessStudent(System.currentTimeMillis());
        instance.saveState(this);
    }

    /**
     * Configuration of the activity diary, built from the subject. It is opened from
     * onActivityResult after the diary screen's request.
     */
    private void goToFragmentConfigurationDiaryActivity() {

        // CONFIGURACION DIARIO DE ACTIVIDAD
        new Handler(Looper.getMainLooper())
                .post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            FragmentManager fragmentManager = getSupportFragmentManager();
                            Fragment fragment = fragmentManager.findFragmentByTag(TAG_FRAGMENT_TRANSACTION_CONFIGURATION_DIARY_ACTIVITY);
                            if (fragment == null) {
                                fragment = StudentConfigurationDiaryActivityFragment.newInstance(subjectVo);
                            }
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.replace(R.id.id_frame_content_student, fragment, TAG_FRAGMENT_TRANSACTION_CONFIGURATION_DIARY_ACTIVITY);
                            fragmentTransaction.commit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

        titleTextView.setText(getString(R.string.details_student_diary_title_configuration_diary_activity, student.getCompleteName()));
        StateStorage instance = StateStorage.getInstance(this);
        instance.setLastFragmentStudentActivity(TAG_FRAGMENT_TRANSACTION_CONFIGURATION_DIARY_ACTIVITY);
        instance.setTimeLastAccessStudent(System.currentTimeMillis());
        instance.saveState(this);
    }

    /**
     * Absences screen, opened from the menu or at start-up through GO_TO_ABSENCES; the fragment
     * gets the student and the role string.
     */
    public void goToFragmentAbsences() {
        photoButton.setVisibility(View.GONE); // NO FOTOS
        // AUSENCIAS
        new Handler(Looper.getMainLooper())
                .post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            FragmentManager fragmentManager = getSupportFragmentManager();
                            Fragment fragment = fragmentManager.findFragmentByTag(TAG_FRAGMENT_TRANSACTION_ABSENCE);
                            if (fragment == null) {
                                fragment = StudentAbsenceFragment.newInstance(student, supervised);
                            }
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.replace(R.id.id_frame_content_student, fragment, TAG_FRAGMENT_TRANSACTION_ABSENCE);
                            fragmentTransaction.commit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

        titleTextView.setText(getString(R.string.details_student_absence_title_absence, student.getCompleteName()));
        StateStorage instance = StateStorage.getInstance(this);
        instance.setLastFragmentStudentActivity(TAG_FRAGMENT_TRANSACTION_ABSENCE);
        instance.setTimeLastAccessStudent(System.currentTimeMillis());
        instance.saveState(this);
    }

    /**
     * Justification screen with the same arguments as absences, kept under its own tag so
     * updateInterface can tell the two apart.
     */
    public void goToFragmentJustifyAbsences() {
        photoButton.setVisibility(View.GONE); // NO FOTOS
        // JUSTIFICAR AUSENCIAS
        new Handler(Looper.getMainLooper())
                .post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            FragmentManager fragmentManager = getSupportFragmentManager();
                            Fragment fragment = fragmentManager.findFragmentByTag(TAG_FRAGMENT_TRANSACTION_JUSTIFY_ABSENCE);
                            if (fragment == null) {
                                fragment = StudentJustifyAbsenceFragment.newInstance(student, supervised);
                            }
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.replace(R.id.id_frame_content_student, fragment, TAG_FRAGMENT_TRANSACTION_JUSTIFY_ABSENCE);
                            fragmentTransaction.commit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

        titleTextView.setText(getString(R.string.details_student_justify_absence_title_justify_absence, student.getCompleteName()));
        StateStorage instance = StateStorage.getInstance(this);
        instance.setLastFragmentStudentActivity(TAG_FRAGMENT_TRANSACTION_JUSTIFY_ABSENCE);
        instance.setTimeLastAccessStudent(System.currentTimeMillis());
        instance.saveState(this);
    }

    /**
     * -1 is PackageManager.PERMISSION_DENIED. Without the permission this only asks for it, so the
     * user must tap again after granting it. With the permission, the camera capture intent is
     * started for a result with request code 0.
     */
    private void goToPhoto() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == -1) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA);
        } else {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(takePictureIntent, 0);
        }
    }

    /**
     * Looks the fragment up and calls it directly, without posting to the main looper; it does
     * nothing if the fragment is not found.
     */
    private void sendConfigurationDiaryActivityWs() {
        StudentConfigurationDiaryActivityFragment fragmentConfigurationDiaryActivity =
                (StudentConfigurationDiaryActivityFragment) getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT_TRANSACTION_CONFIGURATION_DIARY_ACTIVITY);
        if (fragmentConfigurationDiaryActivity != null) {
            fragmentConfigurationDiaryActivity.sendNoticePlankWs();
        }
    }

    /**
     * The family fragment is checked first, and the student fragment is tried only when no family
     * fragment is found.
     */
    private void showCreateNewTutorialInFragmentTutorials() {
        new Handler(Looper.getMainLooper())
                .post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            FragmentManager fragmentManager = getSupportFragmentManager();
                            Fragment fragment = fragmentManager.findFragmentByTag(TAG_FRAGMENT_TRANSACTION_TUTORIALS_FAMILY);
                            if (fragment != null) {
                                ((StudentTutorialsFamilyFragment) fragment).showCreateNewTutorial();
                            } else {
                                fragment = fragmentManager.findFragmentByTag(TAG_FRAGMENT_TRANSACTION_TUTORIALS_STUDENT);
                                if (fragment != null) {
                                    ((StudentTutorialsStudentFragment) fragment).showCreateNewTutorial();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Same lookup order as above, showing the creation-done message that a CANCELED reply from the
     * options screen leads to.
     */
    private void showCreateTutorialDoneInFragmentTutorials() {
        new Handler(Looper.getMainLooper())
                .post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            FragmentManager fragmentManager = getSupportFragmentManager();
                            Fragment fragment = fragmentManager.findFragmentByTag(TAG_FRAGMENT_TRANSACTION_TUTORIALS_FAMILY);
                            if (fragment != null) {
                                ((StudentTutorialsFamilyFragment) fragment).showCreateTutorialDone();
                            } else  {
                                fragment = fragmentManager.findFragmentByTag(TAG_FRAGMENT_TRANSACTION_TUTORIALS_STUDENT);
                                if (fragment != null) {
                                    ((StudentTutorialsStudentFragment) fragment).showCreateTutorialDone();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Shows the assistance message after a family tutorial is finalised with RESULT_OK; only the
     * family fragment is asked.
     */
    private void showMessageAssistanceTutorial() {
        new Handler(Looper.getMainLooper())
                .post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            FragmentManager fragmentManager = getSupportFragmentManager();
                            Fragment fragment = fragmentManager.findFragmentByTag(TAG_FRAGMENT_TRANSACTION_TUTORIALS_FAMILY);
                            if (fragment != null) {
                                ((StudentTutorialsFamilyFragment) fragment).showMessageAssistanceTutorial();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * needConfirm is final so the posted runnable can read it. It is true for an OK reply to the
     * confirmation screen and false for CANCELED.
     */
    private void sendNewTutorialInFragmentTutorials(final Boolean needConfirm) {
        new Handler(Looper.getMainLooper())
                .post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            FragmentManager fragmentManager = getSupportFragmentManager();
                            Fragment fragment = fragmentManager.findFragmentByTag(TAG_FRAGMENT_TRANSACTION_TUTORIALS_FAMILY);
                            if (fragment != null) {
                                ((StudentTutorialsFamilyFragment) fragment).sendRequestTutorialWs(needConfirm);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Passes acceptance of a pending family tutorial to the family fragment, if it is found.
     */
    private void sendAcceptTutorialFamilyFragmentTutorials() {
        new Handler(Looper.getMainLooper())
                .post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            FragmentManager fragmentManager = getSupportFragmentManager();
                            Fragment fragment = fragmentManager.findFragmentByTag(TAG_FRAGMENT_TRANSACTION_TUTORIALS_FAMILY);
                            if (fragment != null) {
                                ((StudentTutorialsFamilyFragment) fragment).sendAcceptTutorialFamily();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * assistance may be null when the reply had no such extra; the family fragment receives it
     * unchanged.
     */
    private void sendTutorialInFragmentTutorials(final String assistance) {
        new Handler(Looper.getMainLooper())
                .post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            FragmentManager fragmentManager = getSupportFragmentManager();
                            Fragment fragment = fragmentManager.findFragmentByTag(TAG_FRAGMENT_TRANSACTION_TUTORIALS_FAMILY);
                            if (fragment != null) {
                                ((StudentTutorialsFamilyFragment) fragment).finalizeTutorialWs(assistance);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Records the family tutorial as absent after a CANCELED reply from the finalise screen.
     */
    private void ausentTutorialInFragmentTutorials() {
        new Handler(Looper.getMainLooper())
                .post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            FragmentManager fragmentManager = getSupportFragmentManager();
                            Fragment fragment = fragmentManager.findFragmentByTag(TAG_FRAGMENT_TRANSACTION_TUTORIALS_FAMILY);
                            if (fragment != null) {
                                ((StudentTutorialsFamilyFragment) fragment).sendAbsentTutorialWs();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Public entry that routes bulletin text edits to the English report fragment. The work is
     * posted to the main looper, so it runs after the caller returns, and any exception is only
     * printed.
     */
    public void updateReportEnglishBulletinText(final String subcategory, final String code, final Boolean value, final String description) {
        new Handler(Looper.getMainLooper())
                .post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            FragmentManager fragmentManager = getSupportFragmentManager();
                            Fragment fragment = fragmentManager.findFragmentByTag(TAG_FRAGMENT_TRANSACTION_REPORTS);
                            if (fragment == null) {
                                fragment = StudentReportEnglishFragment.newInstance(currentEvaluation, student, subjectVo);
                            }
                            ((StudentReportEnglishFragment) fragment).updateBulletinText(subcategory, code, value, description);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Same routing for a score change. updateScreen is passed through, so the fragment decides
     * whether to redraw.
     */
    public void updateReportEnglishBulletinEvaluation(final String subcategory, final String scoreCode, final String scoreValue, final Boolean updateScreen) {
        new Handler(Looper.getMainLooper())
                .post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            FragmentManager fragmentManager = getSupportFragmentManager();
                            Fragment fragment = fragmentManager.findFragmentByTag(TAG_FRAGMENT_TRANSACTION_REPORTS);
                            if (fragment == null) {
                                fragment = StudentReportEnglishFragment.newInstance(currentEvaluation, student, subjectVo);
                            }
                            ((StudentReportEnglishFragment) fragment).updateBulletinEvaluation(subcategory, scoreCode, scoreValue, updateScreen);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Same routing, used to clear the text of one subcategory.
     */
    public void clearReportEnglishBulletinText(final String subcategory) {
        new Handler(Looper.getMainLooper())
                .post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            FragmentManager fragmentManager = getSupportFragmentManager();
                            Fragment fragment = fragmentManager.findFragmentByTag(TAG_FRAGMENT_TRANSACTION_REPORTS);
                            if (fragment == null) {
                                fragment = StudentReportEnglishFragment.newInstance(currentEvaluation, student, subjectVo);
                            }
                            ((StudentReportEnglishFragment) fragment).clearBulletinText(subcategory);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
