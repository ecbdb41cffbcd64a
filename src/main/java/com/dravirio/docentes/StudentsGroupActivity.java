/*
 * Hosts the screens for one subject group: it reads a SubjectVo from the launching intent, sets up
 * a toolbar and a left navigation list, and swaps one fragment at a time into a single content
 * frame. Each section switch posts its fragment transaction to the main looper, sets the toolbar
 * title right away, and records the section tag and access time in StateStorage. That stored tag
 * is what onBackPressed reads, so the test-creation and test-detail screens step back to the
 * evaluation list while other sections leave the activity. Fragments report clicks through the two
 * listener interfaces, which open the test screens here or start StudentsActivity for a result
 * that rebuilds the class list.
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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dravirio.docentes.models.ConfigurationSubjectVo;
import com.dravirio.docentes.models.EvaluationVo;
import com.dravirio.docentes.models.StudentVo;
import com.dravirio.docentes.models.SubjectVo;
import com.dravirio.docentes.models.TestVo;
import com.dravirio.docentes.storage.StateStorage;

/**
 * Implements both fragment listener interfaces, so the class list and evaluation fragments call
 * back into this activity instead of navigating on their own.
 */
public class StudentsGroupActivity extends AppCompatActivity implements StudentsGroupClassFragment.OnStudentListFragmentInteractionListener, StudentsGroupEvaluationFragment.OnTestListFragmentInteractionListener {

    /**
     * Intent key under which callers must put the SubjectVo parcelable; without it studentGroup
     * stays null.
     */
    public static final String EXTRA_STUDENTS_GROUP = "extra_students_group";
    /**
     * Request code for StudentsActivity; onActivityResult matches it to rebuild the class list
     * when that screen returns RESULT_OK.
     */
    private static final int REQUEST_CODE_STUDENT = 212;

    /**
     * Section tags serve twice: as FragmentManager tags for findFragmentByTag lookups, and as the
     * value saved in StateStorage that onBackPressed compares case-insensitively.
     */
    private static final String TAG_FRAGMENT_TRANSACTION_CLASS = "tag_fragment_class";
    private static final String TAG_FRAGMENT_TRANSACTION_ASSISTANCE = "tag_fragment_assistence";
    private static final String TAG_FRAGMENT_TRANSACTION_CLASSROOM_BOOK = "tag_fragment_classroom_book";
    private static final String TAG_FRAGMENT_TRANSACTION_EVALUATION = "tag_fragment_evaluation";
    private static final String TAG_FRAGMENT_TRANSACTION_EVALUATION_TEST = "tag_fragment_evaluation_test";
    private static final String TAG_FRAGMENT_TRANSACTION_INCIDENCE = "tag_fragment_incidence";
    private static final String TAG_FRAGMENT_TRANSACTION_PLANK = "tag_fragment_plank";
    private static final String TAG_FRAGMENT_TRANSACTION_COMMUNICATION_PEC = "tag_fragment_communication_pec";
    private static final String TAG_FRAGMENT_TRANSACTION_EVALUATION_CREATION = "tag_fragment_evaluation_create_test";
    private static final String TAG_FRAGMENT_TRANSACTION_CONFIGURATION_DIARY_ACTIVITY = "tag_fragment_configuration_diary_activity";
    private static final String TAG_FRAGMENT_TRANSACTION_DIARY = "tag_fragment_diary";


    /**
     * Toolbar title view; each section method overwrites it with a formatted string when
     * switching.
     */
    private TextView titleTextView;

    /**
     * Subject group received from the intent; it is passed to most section fragments and to
     * StudentsActivity, and its names fill the titles.
     */
    private SubjectVo studentGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_students_group);

        titleTextView = (TextView) findViewById(R.id.id_text_view_students_group_title_top);

        // getParcelableExtra returns null when the extra is absent, hence the check before setting
        // the title.
        studentGroup = getIntent().getParcelableExtra(EXTRA_STUDENTS_GROUP);
        if (studentGroup != null) {
            TextView studentGroupTitleTop = (TextView) findViewById(R.id.id_text_view_students_group_title_top);
            studentGroupTitleTop.setText(studentGroup.getName());
        }

        // Menu setup runs first so the toolbar and click listeners exist before the class section
        // is shown as the start screen.
        configureNavigationLeftMenu();
        // This also runs when the activity is recreated; if the restored class fragment is still
        // held under its tag, it is reused instead of built again.
        onNavigationMenuItemSelected(R.id.id_text_view_navigation_left_students_group_class);

    }

    @Override
    public boolean onSupportNavigateUp() {
        // Routes the toolbar up arrow through onBackPressed so it follows the same section rules
        // as the system back key.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        StateStorage stateStorage =  StateStorage.getInstance(StudentsGroupActivity.this);
        // Tag saved by the most recent section switch; it decides the back target rather than a
        // fragment back stack.
        String currentFragment = stateStorage.getLastFragmentStudentGroupActivity();

        // Example: after picking a test the stored tag is the evaluation-test tag, so back shows
        // the evaluation list; that switch stores the evaluation tag, so a second back falls
        // through to the default branch.
        if(currentFragment.equalsIgnoreCase(TAG_FRAGMENT_TRANSACTION_EVALUATION_CREATION)){
            goToFragmentEvaluation();
        }else if(currentFragment.equalsIgnoreCase(TAG_FRAGMENT_TRANSACTION_EVALUATION_TEST)){
            goToFragmentEvaluation();
        }else{
            // None of the transactions here adds to the back stack, so the default behavior leaves
            // the activity.
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // 112: configuración del diario de actividad
        if (requestCode == 112&& resultCode == RESULT_OK) {
            // Forwards to the diary configuration fragment; nothing happens if that fragment is
            // not currently held.
            sendConfigurationDiaryActivityWs();
        }else if (requestCode == REQUEST_CODE_STUDENT && resultCode == RESULT_OK) {
            // A student edit came back with RESULT_OK, so the class list is rebuilt with a fresh
            // fragment.
            goToFragmentClassUpdate();
        }

    }

    private void configureNavigationLeftMenu() {
        Toolbar myToolbar = (Toolbar) findViewById(R.id.id_toolbar_students_group_top);
        // The toolbar becomes the action bar, and enabling home-as-up shows the arrow handled by
        // onSupportNavigateUp.
        setSupportActionBar(myToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        if(studentGroup!=null) {
            titleTextView.setText(studentGroup.getName());
        }

        TextView studentGroupClass = (TextView) findViewById(R.id.id_text_view_navigation_left_students_group_class);
        TextView studentGroupAssistance = (TextView) findViewById(R.id.id_text_view_navigation_left_students_group_assistance);
        TextView studentGroupClassroomBoo = (TextView) findViewById(R.id.id_text_view_navigation_left_students_group_classroom_book);
        TextView studentGroupEvaluation = (TextView) findViewById(R.id.id_text_view_navigation_left_students_group_evaluation);
        TextView studentGroupCommunicationPec = (TextView) findViewById(R.id.id_text_view_navigation_left_students_group_communication_pec);

        TextView configurationDiaryActivity = (TextView) findViewById(R.id.id_text_view_navigation_left_students_group_configuration_activity_diary);

        // getHasActivityDiary returns a Boolean; the item shows only when it is non-null and true,
        // so null and false both hide it.
        if(studentGroup!=null && studentGroup.getHasActivityDiary()!=null && studentGroup.getHasActivityDiary()){
            configurationDiaryActivity.setVisibility(View.VISIBLE);
        }else{
            configurationDiaryActivity.setVisibility(View.GONE);
        }

        // Each item passes its own view id to onNavigationMenuItemSelected, which keeps the
        // id-to-section mapping in one place.
        studentGroupClass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNavigationMenuItemSelected(R.id.id_text_view_navigation_left_students_group_class);
            }
        });

        studentGroupAssistance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNavigationMenuItemSelected(R.id.id_text_view_navigation_left_students_group_assistance);
            }
        });

        studentGroupClassroomBoo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNavigationMenuItemSelected(R.id.id_text_view_navigation_left_students_group_classroom_book);
            }
        });

        studentGroupEvaluation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNavigationMenuItemSelected(R.id.id_text_view_navigation_left_students_group_evaluation);
            }
        });

        studentGroupCommunicationPec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNavigationMenuItemSelected(R.id.id_text_view_navigation_left_students_group_communication_pec);
            }
        });

        configurationDiaryActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNavigationMenuItemSelected(R.id.id_text_view_navigation_left_students_group_configuration_activity_diary);
            }
        });
    }

    /**
     * Maps a navigation view id to its section method; an id that matches no branch leaves the
     * content and title unchanged.
     */
    private void onNavigationMenuItemSelected(int idMenuItem) {
        if (idMenuItem == R.id.id_text_view_navigation_left_students_group_class) {
            goToFragmentClass();
        } else if (idMenuItem == R.id.id_text_view_navigation_left_students_group_assistance) {
            goToFragmentAssistance();
        } else if (idMenuItem == R.id.id_text_view_navigation_left_students_group_classroom_book) {
            goToFragmentClassroomBook();
        } else if (idMenuItem == R.id.id_text_view_navigation_left_students_group_evaluation) {
            goToFragmentEvaluation();
    } else if (idMenuItem == R.id.id_text_view_navigation_left_students_group_communication_pec) {
            goToFragmentCommunication();
        }else if(idMenuItem == R.id.id_text_view_navigation_left_students_group_configuration_activity_diary){
            goToFragmentConfigurationDiaryActivity();
        }

        selectedButton(idMenuItem);
    }

    private void goToFragmentClass() {
        // The transaction is posted to the main looper, so it runs after the current message
        // finishes, while the title and stored state below change at once.
        Handler uiHandler = new Handler(Looper.getMainLooper());
        Runnable uiRunnable = new Runnable() {
            @Override
            public void run() {
                try {

                    FragmentManager fragmentManager = getSupportFragmentManager();
                    // A fragment is found by tag only while the manager still holds it, for
                    // example when the class section is picked while already shown; replace
                    // without a back stack drops the previous one, so other cases build a new
                    // instance.
                    StudentsGroupClassFragment studentsGroupClassFragment = (StudentsGroupClassFragment) fragmentManager.findFragmentByTag(TAG_FRAGMENT_TRANSACTION_CLASS);

                    if (studentsGroupClassFragment == null) {
                        studentsGroupClassFragment = StudentsGroupClassFragment.newInstance(StudentsGroupActivity.this.studentGroup);
                    }

                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.id_frame_content_students_group, studentsGroupClassFragment, TAG_FRAGMENT_TRANSACTION_CLASS);
                    fragmentTransaction.commit();

                } catch (Exception e) {
                    // A failed transaction is only printed; the title and stored state below are
                    // still updated.
                    e.printStackTrace();
                }
            }
        };

        uiHandler.post(uiRunnable);

        // The title format takes the group name and then the subject name.
        titleTextView.setText(getString(R.string.students_group_class_student_title_class, studentGroup.getNameGroup(), studentGroup.getName()));

        StateStorage stateStorage =  StateStorage.getInstance(StudentsGroupActivity.this);
        // Stored before the posted transaction has run; onBackPressed reads this tag.
        stateStorage.setLastFragmentStudentGroupActivity(TAG_FRAGMENT_TRANSACTION_CLASS);
        // Last access time is kept in epoch milliseconds next to the tag.
        stateStorage.setTimeLastAccessStudentGroup(System.currentTimeMillis());
        // saveState is called after both setters so the tag and the time are saved together.
        stateStorage.saveState(this);
    }

    /**
     * Acciones a realizar cuando un estudiante es actualizado
     */
    private void goToFragmentClassUpdate() {
        Handler uiHandler = new Handler(Looper.getMainLooper());
        Runnable uiRunnable = new Runnable() {
            @Override
            public void run() {
                try {

                    FragmentManager fragmentManager = getSupportFragmentManager();
                    // Unlike goToFragmentClass there is no tag lookup: a new class fragment is
                    // always built from studentGroup, and replace swaps out any held one so the
                    // list shows the edited student.
                    StudentsGroupClassFragment studentsGroupClassFragment = StudentsGroupClassFragment.newInstance(StudentsGroupActivity.this.studentGroup);

                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.id_frame_content_students_group, studentsGroupClassFragment, TAG_FRAGMENT_TRANSACTION_CLASS);
                    fragmentTransaction.commit();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        uiHandler.post(uiRunnable);

        titleTextView.setText(getString(R.string.students_group_class_student_title_class, studentGroup.getNameGroup(), studentGroup.getName()));

        StateStorage stateStorage =  StateStorage.getInstance(StudentsGroupActivity.this);
        stateStorage.setLastFragmentStudentGroupActivity(TAG_FRAGMENT_TRANSACTION_CLASS);
        stateStorage.setTimeLastAccessStudentGroup(System.currentTimeMillis());
        stateStorage.saveState(this);
    }

    private void goToFragmentAssistance() {
        Handler uiHandler = new Handler(Looper.getMainLooper());
        Runnable uiRunnable = new Runnable() {
            @Override
            public void run() {
                try {

                    FragmentManager fragmentManager = getSupportFragmentManager();
                    StudentsGroupAssistanceFragment studentsGroupAssistanceFragment = (StudentsGroupAssistanceFragment) fragmentManager.findFragmentByTag(TAG_FRAGMENT_TRANSACTION_ASSISTANCE);

                    if (studentsGroupAssistanceFragment == null) {
                        // Same lookup rule as the class section: reuse a held assistance fragment,
                        // else build one from studentGroup.
                        studentsGroupAssistanceFragment = StudentsGroupAssistanceFragment.newInstance(StudentsGroupActivity.this.studentGroup);
                    }

                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.id_frame_content_students_group, studentsGroupAssistanceFragment, TAG_FRAGMENT_TRANSACTION_ASSISTANCE);
                    fragmentTransaction.commit();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        uiHandler.post(uiRunnable);

        // Uses the assistance title format with group name and subject name.
        titleTextView.setText(getString(R.string.students_group_class_student_title_assistance, studentGroup.getNameGroup(), studentGroup.getName()));

        StateStorage stateStorage =  StateStorage.getInstance(StudentsGroupActivity.this);
        stateStorage.setLastFragmentStudentGroupActivity(TAG_FRAGMENT_TRANSACTION_ASSISTANCE);
        stateStorage.setTimeLastAccessStudentGroup(System.currentTimeMillis());
        stateStorage.saveState(this);
    }

    private void goToFragmentClassroomBook() {
        Handler uiHandler = new Handler(Looper.getMainLooper());
        Runnable uiRunnable = new Runnable() {
            @Override
            public void run() {
                try {

                    FragmentManager fragmentManager = getSupportFragmentManager();
                    StudentsGroupClassroomBookFragment studentsGroupClassroomBookFragment = (StudentsGroupClassroomBookFragment) fragmentManager.findFragmentByTag(TAG_FRAGMENT_TRANSACTION_CLASSROOM_BOOK);
                    studentsGroupClassroomBookFragment = StudentsGroupClassroomBookFragment.newInstance(StudentsGroupActivity.this.studentGroup);

                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.id_frame_content_students_group, studentsGroupClassroomBookFragment, TAG_FRAGMENT_TRANSACTION_CLASSROOM_BOOK);
                    fragmentTransaction.commit();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        uiHandler.post(uiRunnable);

        titleTextView.setText(getString(R.string.students_group_class_student_title_classromm_book, studentGroup.getNameGroup(), studentGroup.getName()));

        StateStorage stateStorage =  StateStorage.getInstance(StudentsGroupActivity.this);
        stateStorage.setLastFragmentStudentGroupActivity(TAG_FRAGMENT_TRANSACTION_CLASSROOM_BOOK);
        stateStorage.setTimeLastAccessStudentGroup(System.currentTimeMillis());
        stateStorage.saveState(this);
    }

    /**
     * Public, unlike the other section methods; onBackPressed also calls it to return from test
     * creation and test detail.
     */
    public void goToFragmentEvaluation() {
        Handler uiHandler = new Handler(Looper.getMainLooper());
        Runnable uiRunnable = new Runnable() {
            @Override
            public void run() {
                try {

                    FragmentManager fragmentManager = getSupportFragmentManager();
                    StudentsGroupEvaluationFragment studentsGroupFragment = (StudentsGroupEvaluationFragment) fragmentManager.findFragmentByTag(TAG_FRAGMENT_TRANSACTION_EVALUATION);

                    // A held evaluation fragment keeps its list state; otherwise a new one is
                    // built from studentGroup.
                    if (studentsGroupFragment == null) {
                        studentsGroupFragment = StudentsGroupEvaluationFragment.newInstance(StudentsGroupActivity.this.studentGroup);
                    }

                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.id_frame_content_students_group, studentsGroupFragment, TAG_FRAGMENT_TRANSACTION_EVALUATION);
                    fragmentTransaction.commit();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        uiHandler.post(uiRunnable);

        // This title string is shared with the test-creation screen, so moving between them keeps
        // the same header text.
        titleTextView.setText(getString(R.string.students_group_class_student_title_config_evaluation, studentGroup.getNameGroup(), studentGroup.getName()));

        StateStorage stateStorage =  StateStorage.getInstance(StudentsGroupActivity.this);
        // Storing this tag makes the next back press take the default branch and leave the
        // activity.
        stateStorage.setLastFragmentStudentGroupActivity(TAG_FRAGMENT_TRANSACTION_EVALUATION);
        stateStorage.setTimeLastAccessStudentGroup(System.currentTimeMillis());
        stateStorage.saveState(this);
    }

    /**
     * Opened from the evaluation list's add action; the creation fragment is built from the
     * configuration passed in, not from studentGroup.
     */
    private void goToFragmentEvaluationCreateTest(final ConfigurationSubjectVo configurationSubjectVo) {
        Handler uiHandler = new Handler(Looper.getMainLooper());
        Runnable uiRunnable = new Runnable() {
            @Override
            public void run() {
                try {

                    FragmentManager fragmentManager = getSupportFragmentManager();
                    StudentsGroupEvaluationCreateFragment fragmentEvaluationCreate = (StudentsGroupEvaluationCreateFragment) fragmentManager.findFragmentByTag(TAG_FRAGMENT_TRANSACTION_EVALUATION_CREATION);

                    // If a creation fragment is already held under this tag, it is kept and the
                    // new configuration is not applied to it.
                    if (fragmentEvaluationCreate == null) {
                        fragmentEvaluationCreate = StudentsGroupEvaluationCreateFragment.newInstance(configurationSubjectVo);
                    }

                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.id_frame_content_students_group, fragmentEvaluationCreate, TAG_FRAGMENT_TRANSACTION_EVALUATION_CREATION);
                    fragmentTransaction.commit();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        uiHandler.post(uiRunnable);

        titleTextView.setText(getString(R.string.students_group_class_student_title_config_evaluation, studentGroup.getNameGroup(), studentGroup.getName()));

        StateStorage stateStorage =  StateStorage.getInstance(StudentsGroupActivity.this);
        // Storing this tag is what makes back return to the evaluation list instead of closing.
        stateStorage.setLastFragmentStudentGroupActivity(TAG_FRAGMENT_TRANSACTION_EVALUATION_CREATION);
        stateStorage.setTimeLastAccessStudentGroup(System.currentTimeMillis());
        stateStorage.saveState(this);
    }

    /**
     * Opened when a test in the evaluation list is picked; the test only reaches a newly built
     * fragment and the title.
     */
    private void goToFragmentEvaluationTest(final TestVo testVo) {
        Handler uiHandler = new Handler(Looper.getMainLooper());
        Runnable uiRunnable = new Runnable() {
            @Override
            public void run() {
                try {

                    FragmentManager fragmentManager = getSupportFragmentManager();
                    StudentsGroupEvaluationTestFragment groupEvaluationTestFragment = (StudentsGroupEvaluationTestFragment) fragmentManager.findFragmentByTag(TAG_FRAGMENT_TRANSACTION_EVALUATION_TEST);

                    if (groupEvaluationTestFragment == null) {
                        // New instances get both the group and the test; a held instance keeps the
                        // test it was built with.
                        groupEvaluationTestFragment = StudentsGroupEvaluationTestFragment.newInstance(StudentsGroupActivity.this.studentGroup, testVo);
                    }

                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.id_frame_content_students_group, groupEvaluationTestFragment, TAG_FRAGMENT_TRANSACTION_EVALUATION_TEST);
                    fragmentTransaction.commit();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        uiHandler.post(uiRunnable);

        // Here the second title argument is the test title instead of the subject name.
        titleTextView.setText(getString(R.string.students_group_class_student_title_evaluation_test, studentGroup.getNameGroup(), testVo.getTitle()));

        StateStorage stateStorage =  StateStorage.getInstance(StudentsGroupActivity.this);
        // As with test creation, this tag sends back to the evaluation list.
        stateStorage.setLastFragmentStudentGroupActivity(TAG_FRAGMENT_TRANSACTION_EVALUATION_TEST);
        stateStorage.setTimeLastAccessStudentGroup(System.currentTimeMillis());
        stateStorage.saveState(this);
    }


    private void goToFragmentCommunication() {
        Handler uiHandler = new Handler(Looper.getMainLooper());
        Runnable uiRunnable = new Runnable() {
            @Override
            public void run() {
                try {

                    FragmentManager fragmentManager = getSupportFragmentManager();
                    StudentsGroupCommunicationPecFragment studentsGroupCommunicationFragment = (StudentsGroupCommunicationPecFragment) fragmentManager.findFragmentByTag(TAG_FRAGMENT_TRANSACTION_COMMUNICATION_PEC);

                    if (studentsGroupCommunicationFragment == null) {
                        // This fragment is built without arguments, so it gets no studentGroup
                        // from here.
                        studentsGroupCommunicationFragment = StudentsGroupCommunicationPecFragment.newInstance();
                    }

                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.id_frame_content_students_group, studentsGroupCommunicationFragment, TAG_FRAGMENT_TRANSACTION_COMMUNICATION_PEC);
                    fragmentTransaction.commit();


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        uiHandler.post(uiRunnable);

        // Uses the communication title format with group name and subject name.
        titleTextView.setText(getString(R.string.students_group_class_student_title_communication_pec, studentGroup.getNameGroup(), studentGroup.getName()));

        StateStorage stateStorage =  StateStorage.getInstance(StudentsGroupActivity.this);
        stateStorage.setLastFragmentStudentGroupActivity(TAG_FRAGMENT_TRANSACTION_COMMUNICATION_PEC);
        stateStorage.setTimeLastAccessStudentGroup(System.currentTimeMillis());
        stateStorage.saveState(this);

    }

    private void goToFragmentConfigurationDiaryActivity() {
        Handler uiHandler = new Handler(Looper.getMainLooper());
        Runnable uiRunnable = new Runnable() {
            @Override
            public void run() {
                try {

                    FragmentManager fragmentManager = getSupportFragmentManager();
                    StudentConfigurationDiaryActivityFragment studentsGroupFragemen = (StudentConfigurationDiaryActivityFragment) fragmentManager.findFragmentByTag(TAG_FRAGMENT_TRANSACTION_CONFIGURATION_DIARY_ACTIVITY);

                    if (studentsGroupFragemen == null) {
                        // A new diary configuration fragment is built from studentGroup when none
                        // is held.
                        studentsGroupFragemen = StudentConfigurationDiaryActivityFragment.newInstance(StudentsGroupActivity.this.studentGroup);
                    }

                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.id_frame_content_students_group, studentsGroupFragemen, TAG_FRAGMENT_TRANSACTION_CONFIGURATION_DIARY_ACTIVITY);
                    fragmentTransaction.commit();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        uiHandler.post(uiRunnable);

        // The diary title takes only the group name.
        titleTextView.setText(getString(R.string.students_group_class_student_title_activity_diary, studentGroup.getNameGroup()));

        StateStorage stateStorage =  StateStorage.getInstance(StudentsGroupActivity.this);
        stateStorage.setLastFragmentStudentGroupActivity(TAG_FRAGMENT_TRANSACTION_CONFIGURATION_DIARY_ACTIVITY);
        stateStorage.setTimeLastAccessStudentGroup(System.currentTimeMillis());
        stateStorage.saveState(this);
    }

    /**
     * Reaches the diary configuration fragment by its tag, so it works only while that section is
     * the one held by the manager.
     */
    private void sendConfigurationDiaryActivityWs(){
        FragmentManager fragmentManager = getSupportFragmentManager();
        StudentConfigurationDiaryActivityFragment studentsGroupFragment = (StudentConfigurationDiaryActivityFragment) fragmentManager.findFragmentByTag(TAG_FRAGMENT_TRANSACTION_CONFIGURATION_DIARY_ACTIVITY);
        if(studentsGroupFragment!=null){
            studentsGroupFragment.sendNoticePlankWs();
        }
    }


    /**
     * Starts StudentsActivity for a result, passing the student, the current evaluation and this
     * subject group under string keys that the reader must match.
     */
    private void goToActivityStudents(StudentVo studentsVo, EvaluationVo evaluationVo) {
        Intent intent = new Intent(this, StudentsActivity.class);
        intent.putExtra("extra_students", studentsVo);
        intent.putExtra("extra_current_evaluation", evaluationVo);
        intent.putExtra("extra_subject", this.studentGroup);
        // REQUEST_CODE_STUDENT ties the return to onActivityResult, which rebuilds the class list
        // on RESULT_OK.
        startActivityForResult(intent, REQUEST_CODE_STUDENT);
    }


    private void selectedButton(int idMenuItem) {
    }

    @Override
    public void onStudentListFragmentInteraction(StudentVo item, EvaluationVo currentEvaluationVo) {
        goToActivityStudents(item,currentEvaluationVo);
    }

    @Override
    public void onTestItemListFragmentInteraction(TestVo item) {
        goToFragmentEvaluationTest(item);
    }

    @Override
    public void onAddTestFragmentInteraction(ConfigurationSubjectVo configurationSubjectVo) {
        goToFragmentEvaluationCreateTest(configurationSubjectVo);
    }

}
