/*
 * Shows one student's English bulletin for one evaluation and lets the teacher start, edit, save
 * and finalise it through web-service tasks. When the view is created, the list of evaluations and
 * the scores are fetched. The evaluations fill a spinner, and the selected evaluation together
 * with the student's status for it decides which of the start, edit, end or finished controls are
 * visible. Start and edit switch to a category menu and fetch the bulletin items and the mock exam
 * into fields, and each menu entry opens a detail fragment built from those fields. The public
 * update methods change the shared item list in place and push it to that detail fragment, and
 * save sends the same list. Each kind of request keeps one task in a field, and onPause cancels
 * every one of them; a nested adapter renders titles that expand to show their report lines.
 */
package com.dravirio.docentes;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.dravirio.docentes.comunication.WsChangeStatusToFinalAsyncTask;
import com.dravirio.docentes.comunication.WsLoadEvaluationsByCenterAsyncTask;
import com.dravirio.docentes.comunication.WsLoadItemBulletinAsyncTask;
import com.dravirio.docentes.comunication.WsLoadMockExamByGroupAsyncTask;
import com.dravirio.docentes.comunication.WsLoadScoreEnglishEvaluationsAsyncTask;
import com.dravirio.docentes.comunication.WsSaveOrUpdateBulletinEnglishAsyncTask;
import com.dravirio.docentes.models.BulletinItemsVo;
import com.dravirio.docentes.models.EvaluationVo;
import com.dravirio.docentes.models.MockExamVo;
import com.dravirio.docentes.models.ReportEnglishVo;
import com.dravirio.docentes.models.ScoreEnglishEvaluationVo;
import com.dravirio.docentes.models.StudentVo;
import com.dravirio.docentes.models.SubjectVo;
import com.dravirio.docentes.storage.StateStorage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Each kind of request has its own task field, so at most one task of each kind is live: starting
 * a new one cancels the one stored before. Web-service listeners write their results into fields
 * that later taps read, so the order of taps and responses decides what the detail fragment
 * receives.
 */
public class StudentReportEnglishFragment extends Fragment {

    private static final String ARG_EVALUATION = "arg_evaluation";
    private static final String ARG_STUDENT = "arg_student";
    private static final String ARG_SUBJECT = "arg_subject";
    /**
     * This tag is given to the detail fragment when it is placed in the container. The show, hide
     * and update paths look the fragment up by this tag in the activity's fragment manager.
     */
    private static final String TAG_FRAGMENT_TRANSACTION_REPORT_ENGLISH_DETAIL = "tag_fragment_transaction_report_english_detail";

    private View reportEnglisInitialView;
    private View reportEnglisMenuView;
    private Button backButton;
    private Button startButton;
    private Button endButton;
    private Button editButton;
    private TextView finishedTextView;
    private Spinner chooseEvaluationSpinner;
    private Button saveButton;

    /**
     * Filled by the evaluations load. Its order is the spinner's order, so spinner position i is
     * evaluationVoList.get(i).
     */
    List<EvaluationVo> evaluationVoList;
    private StudentVo studentVo;
    private SubjectVo subjectVo;
    /**
     * Replaced each time the spinner selects an item and set to null when nothing is selected. The
     * start, end, load and update paths all read it.
     */
    private EvaluationVo currentEvaluationVo;
    /**
     * Stays fixed at the evaluation the fragment was opened with. sendStatusToFinalWs compares it
     * with the current code to decide whether the host activity must refresh its list.
     */
    private String currentEvaluationCode;
    private List<ScoreEnglishEvaluationVo> scoreEvaluationVoList;
    private MockExamVo mockExamVo;
    /**
     * The editable bulletin entries. Null until the items load succeeds and reset to null when
     * that load fails. The update methods change it in place, and save sends it as it stands.
     */
    private List<BulletinItemsVo> bulletinItemsVoList;
    /**
     * The category of the menu entry opened last. The update methods use it when they have to
     * build a detail fragment because none is found under the tag.
     */
    private String lastCategory;

    private Map<ReportEnglishVo, List<ReportEnglishVo>> reportMaps;

    private WsLoadEvaluationsByCenterAsyncTask wsLoadEvaluationsAsyncTask;
    private WsChangeStatusToFinalAsyncTask wsChangeStatusToFinalAsyncTask;
    private WsLoadItemBulletinAsyncTask wsLoadItemBulletinAsyncTask;
    private WsSaveOrUpdateBulletinEnglishAsyncTask wsSaveOrUpdateBulletinEnglishAsyncTask;
    private WsLoadScoreEnglishEvaluationsAsyncTask wsLoadScoreEnglishEvaluationsAsyncTask;
    private WsLoadMockExamByGroupAsyncTask wsLoadMockExamByGroupAsyncTask;
    /**
     * Set in onPause when a load was still pending or running, and cleared in onResume just before
     * that load is restarted.
     */
    private boolean reloadEvaluationsOnResume = false;
    private boolean reloadScoreOnResume = false;

    public StudentReportEnglishFragment() {
    }

    /**
     * Packs the three objects as parcelable arguments for onCreate. The evaluation passed here
     * must be non-null, because onCreate reads its code at once.
     */
    public static StudentReportEnglishFragment newInstance(EvaluationVo evaluationVo, StudentVo studentVo, SubjectVo subjectVo) {
        StudentReportEnglishFragment fragment = new StudentReportEnglishFragment();

            Bundle args = new Bundle();
            args.putParcelable(ARG_EVALUATION, evaluationVo);
            args.putParcelable(ARG_STUDENT, studentVo);
            args.putParcelable(ARG_SUBJECT, subjectVo);
            fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments every model field stays null. The loads started in onCreateView read
        // subjectVo, so the fragment is meant to be built through newInstance.
        if (getArguments() != null) {
            // The code is read once here: it names the evaluation the fragment was opened with.
            // The spinner later replaces currentEvaluationVo.
            currentEvaluationVo = getArguments().getParcelable(ARG_EVALUATION);
            currentEvaluationCode = currentEvaluationVo.getCode();
            studentVo = getArguments().getParcelable(ARG_STUDENT);
            subjectVo = getArguments().getParcelable(ARG_SUBJECT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_student_report_english, container, false);
        reportEnglisInitialView = view.findViewById(R.id.id_view_report_english_initial);
        reportEnglisMenuView = view.findViewById(R.id.id_view_report_english_menu);
        backButton = view.findViewById(R.id.id_button_report_english_back);
        startButton = view.findViewById(R.id.id_button_report_english_start);
        endButton = view.findViewById(R.id.id_button_report_english_end);
        editButton = view.findViewById(R.id.id_button_report_english_edit);
        finishedTextView = view.findViewById(R.id.id_text_view_report_english_finished_evaluation);
        chooseEvaluationSpinner =  view.findViewById(R.id.id_spinner_report_english_evaluation);
        saveButton =  view.findViewById(R.id.id_button_report_english_save);

        // Save sends the item list in its current state; a successful save returns the screen to
        // the evaluation chooser.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveBulletinEnglish();
            }
        });

        // Back goes through the evaluations reload, which also resets the layout to the initial
        // view and hides the detail fragment.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadEvaluationsWs();
            }
        });

        // Only the local studentVo is marked DRAFT here. The server learns nothing until a save or
        // finalise, and the next spinner pass reads this status to show edit and end instead of
        // start. Codes are matched ignoring case, so "2EVAL" sets the second status too. Any other
        // code leaves every status alone but still opens the report.
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentEvaluationVo.getCode().equalsIgnoreCase("1Eval")) {
                    studentVo.setStatusBulletin1Evaluation("DRAFT");
                } else if (currentEvaluationVo.getCode().equalsIgnoreCase("2Eval")) {
                    studentVo.setStatusBulletin2Evaluation("DRAFT");
                } else if (currentEvaluationVo.getCode().equalsIgnoreCase("3Eval")) {
                    studentVo.setStatusBulletin3Evaluation("DRAFT");
                } else if (currentEvaluationVo.getCode().equalsIgnoreCase("Ord")) {
                    studentVo.setStatusBulletinOrdinary("DRAFT");
                }
                loadReportEnglish();
            }
        });

        // Edit opens the report for the selected evaluation without touching its status.
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadReportEnglish();
            }
        });

        // Finalising is left to the server; the local status becomes FINAL only in the success
        // callback.
        endButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                sendStatusToFinalWs();
            }
        });

        // Each menu entry opens the detail fragment for one fixed category string and records that
        // string in lastCategory. The fragment transaction is posted to the main looper, so it
        // runs after this click handler returns.
        TextView menuEvaluationTextView = view.findViewById(R.id.maid_text_view_report_english_menu_evaluation);
        TextView menuSkillsTextView = view.findViewById(R.id.id_text_view_report_english_menu_skills);
        TextView menuGeneralTextView = view.findViewById(R.id.id_text_view_report_english_menu_general);
        TextView menuAttitudeTextView = view.findViewById(R.id.id_text_view_report_english_menu_attitude);
        TextView menuHabitsTextView = view.findViewById(R.id.id_text_view_report_english_menu_habits);
        TextView menuParticipationTextView = view.findViewById(R.id.id_text_view_report_english_menu_participation);
        TextView menuFinalTextView = view.findViewById(R.id.id_text_view_report_english_menu_final);

        menuEvaluationTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragmentReportEnglishDetail("EVALUATION");
                lastCategory = "EVALUATION";
            }
        });

        menuSkillsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragmentReportEnglishDetail("SKILL");
                lastCategory = "SKILL";
            }
        });

        menuGeneralTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragmentReportEnglishDetail("GENERAL");
                lastCategory = "GENERAL";
            }
        });

        menuAttitudeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragmentReportEnglishDetail("ATTITUDE_BEHAVIOUR");
                lastCategory = "ATTITUDE_BEHAVIOUR";
            }
        });

        menuHabitsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragmentReportEnglishDetail("WORKS_HABITS");
                lastCategory = "WORKS_HABITS";
            }
        });

        menuParticipationTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragmentReportEnglishDetail("PARTICIPATION_HOMEWORK");
                lastCategory = "PARTICIPATION_HOMEWORK";
            }
        });

        menuFinalTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragmentReportEnglishDetail("FINAL_WORDS");
                lastCategory = "FINAL_WORDS";
            }
        });

        // Both loads start on every view creation. onPause cancels them, and onResume restarts
        // any of them that had not finished.
        loadEvaluationsWs();
        loadScoreWs();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each flag is cleared before its reload so that a later resume does not repeat the
        // request. The reload creates a fresh task, because onPause set the old field to null.
        if (reloadEvaluationsOnResume) {
            reloadEvaluationsOnResume = false;
            loadEvaluationsWs();
        }
        if (reloadScoreOnResume) {
            reloadScoreOnResume = false;
            loadScoreWs();
        }
    }

    @Override
    public void onPause() {

        // Every running request is cancelled and its field cleared. The next request of each kind
        // creates a new task. Only the evaluation and score loads are started again in onResume;
        // the requests started by a button tap stay cancelled.
        if (wsLoadEvaluationsAsyncTask != null) {
            // A status other than FINISHED means the task was pending or still running, so its
            // result never arrived. For example, a pause during an evaluations request in flight
            // sees RUNNING, sets the flag to true, and the list is fetched again on resume.
            reloadEvaluationsOnResume = wsLoadEvaluationsAsyncTask.getStatus() != AsyncTask.Status.FINISHED;
            wsLoadEvaluationsAsyncTask.cancel(true);
            wsLoadEvaluationsAsyncTask = null;
        }
        // Finalise, item, mock exam and save requests get no resume flag. A pause during any of
        // them drops its result, and the user has to repeat the action.
        if (wsChangeStatusToFinalAsyncTask != null) {
            wsChangeStatusToFinalAsyncTask.cancel(true);
            wsChangeStatusToFinalAsyncTask = null;
        }
        if (wsLoadItemBulletinAsyncTask != null) {
            wsLoadItemBulletinAsyncTask.cancel(true);
            wsLoadItemBulletinAsyncTask = null;
        }
        if (wsLoadMockExamByGroupAsyncTask != null) {
            wsLoadMockExamByGroupAsyncTask.cancel(true);
            wsLoadMockExamByGroupAsyncTask = null;
        }
        if (wsLoadScoreEnglishEvaluationsAsyncTask != null) {
            // Same rule as the evaluations flag: only an unfinished score load is restarted on
            // resume.
            reloadScoreOnResume = wsLoadScoreEnglishEvaluationsAsyncTask.getStatus() != AsyncTask.Status.FINISHED;
            wsLoadScoreEnglishEvaluationsAsyncTask.cancel(true);
            wsLoadScoreEnglishEvaluationsAsyncTask = null;
        }
        if (wsSaveOrUpdateBulletinEnglishAsyncTask != null) {
            wsSaveOrUpdateBulletinEnglishAsyncTask.cancel(true);
            wsSaveOrUpdateBulletinEnglishAsyncTask = null;
        }
        // The superclass call comes last, after every task has been cancelled and its field
        // cleared.
        super.onPause();
    }

    //--------------------- WEB SERVICES ---------------------

    private void loadScoreWs() {

        // Cancels any earlier score load and starts a new one with the token and the subject's
        // centre id as text. The result only replaces scoreEvaluationVoList, and an error is
        // ignored, so the previous list stays.
        StateStorage stateStorage = StateStorage.getInstance(getContext());
        if (wsLoadScoreEnglishEvaluationsAsyncTask != null) {
            wsLoadScoreEnglishEvaluationsAsyncTask.cancel(true);
            wsLoadScoreEnglishEvaluationsAsyncTask = null;
        }
        wsLoadScoreEnglishEvaluationsAsyncTask = new WsLoadScoreEnglishEvaluationsAsyncTask(getContext());
        wsLoadScoreEnglishEvaluationsAsyncTask.setListener(new WsLoadScoreEnglishEvaluationsAsyncTask.OnScoreEvaluationsLoadedListener() {
            @Override
            public void onScoreEvaluationsLoadedListener(List<ScoreEnglishEvaluationVo> evaluations) {
                scoreEvaluationVoList = evaluations;
            }

            @Override
            public void onScoreEvaluationsLoadedErrorListener(String s) {

            }

            @Override
            public void onExpiredSession() {
                // On an expired session MainActivity is started with the session-expired message
                // as an extra. CLEAR_TOP together with NEW_TASK puts that activity back on top of
                // the task. The other listeners in this class handle expiry the same way.
                Intent mainActivityIntent = new Intent(getContext(), MainActivity.class);
                mainActivityIntent.putExtra("extra_value_expired_session", getString(R.string.main_session_expired));
                mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(mainActivityIntent);
            }
        });
        wsLoadScoreEnglishEvaluationsAsyncTask.execute(stateStorage.getToken(), subjectVo.getIdCenter().toString());
    }


    /**
     * Serves as the return-to-start path after back, a successful save, a successful finalise and
     * a failed item load. It resets the layout first: initial view shown, menu, back and save
     * hidden, detail fragment hidden. The UI is reset even if the request then fails, because the
     * error callback does nothing.
     */
    private void loadEvaluationsWs() {

        reportEnglisInitialView.setVisibility(View.VISIBLE);
        reportEnglisMenuView.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        saveButton.setVisibility(View.GONE);

        hideFragmentReportEnglishDetail();

        // An older evaluations request is cancelled so that its result cannot overwrite the
        // spinner after this one.
        if (wsLoadEvaluationsAsyncTask != null) {
            wsLoadEvaluationsAsyncTask.cancel(true);
            wsLoadEvaluationsAsyncTask = null;
        }
        wsLoadEvaluationsAsyncTask = new WsLoadEvaluationsByCenterAsyncTask(getContext());
        wsLoadEvaluationsAsyncTask.setListener(new WsLoadEvaluationsByCenterAsyncTask.OnEvaluationsLoadedListener() {
            @Override
            public void onEvaluationsLoadedListener(List<EvaluationVo> evaluations) {
                // The new list replaces the old one before the spinner is rebuilt, because the
                // spinner's selection listener indexes into this field.
                evaluationVoList = evaluations;
                updateEvaluationSpinner();
            }

            @Override
            public void onEvaluationsLoadedErrorListener(String s) {
            }

            @Override
            public void onExpiredSession() {
                Intent mainActivityIntent = new Intent(getContext(), MainActivity.class);
                mainActivityIntent.putExtra("extra_value_expired_session", getString(R.string.main_session_expired));
                mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(mainActivityIntent);
            }
        });
        StateStorage stateStorage = StateStorage.getInstance(getContext());
        // Evaluations are fetched per centre, identified by the subject's centre id, not per
        // student or subject.
        wsLoadEvaluationsAsyncTask.execute(stateStorage.getToken(), subjectVo.getIdCenter().toString());
    }

    /**
     * Sends bulletinItemsVoList with the session token. On success a toast is shown and the screen
     * returns to the chooser through loadEvaluationsWs. On error only a toast is shown, and the
     * menu and its edits stay open.
     */
    private void saveBulletinEnglish(){

        if (wsSaveOrUpdateBulletinEnglishAsyncTask != null) {
            wsSaveOrUpdateBulletinEnglishAsyncTask.cancel(true);
            wsSaveOrUpdateBulletinEnglishAsyncTask = null;
        }
        wsSaveOrUpdateBulletinEnglishAsyncTask = new WsSaveOrUpdateBulletinEnglishAsyncTask();
        wsSaveOrUpdateBulletinEnglishAsyncTask.setListener(new WsSaveOrUpdateBulletinEnglishAsyncTask.OnBulletinUpdatedListener() {
            @Override
            public void onBulletinUpdatedListener() {

                Toast.makeText(getContext(), getString(R.string.students_report_english_save_ok), Toast.LENGTH_LONG).show();
                loadEvaluationsWs();
            }
            @Override
            public void onBulletinUpdatedErrorListener(String s) {

                Toast.makeText(getContext(), getString(R.string.students_report_english_save_error), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onExpiredSession() {
                Intent mainActivityIntent = new Intent(getContext(), MainActivity.class);
                mainActivityIntent.putExtra("extra_value_expired_session", getString(R.string.main_session_expired));
                mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(mainActivityIntent);
            }
        });
        StateStorage stateStorage = StateStorage.getInstance(getContext());
        wsSaveOrUpdateBulletinEnglishAsyncTask.execute(stateStorage.getToken(), bulletinItemsVoList);
    }


    /**
     * Builds the spinner titles in list order, so positions line up with evaluationVoList. For
     * example, [1Eval "First", Ord "Final"] gives ["First", "Final"], and selecting position 1
     * makes the Ord evaluation current.
     */
    private void updateEvaluationSpinner() {

        String[] auxEvaluationsArray = new String[evaluationVoList.size()];
        int count = 0;
        for(EvaluationVo evaluationVo : evaluationVoList) {
            auxEvaluationsArray[count] = evaluationVo.getTitle();
            count ++;
        }
        // getContext is null once the fragment is detached, for instance when the response arrives
        // after the user has left. Then the spinner is left untouched; the titles array is still
        // built.
        if(getContext() != null) {
            ArrayAdapter centerArrayAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, auxEvaluationsArray);
            centerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            chooseEvaluationSpinner.setAdapter(centerArrayAdapter);

            // The listener is set again on every rebuild, and each selection recomputes the four
            // controls from the student's status for that evaluation.
            chooseEvaluationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    // The selected evaluation becomes current, so later start, edit, end, load and
                    // update calls use it instead of the evaluation the fragment was opened with.
                    currentEvaluationVo = evaluationVoList.get(position);

                    // For each of the four known codes, matched ignoring case: status null shows
                    // only start; FINAL shows only the finished label; DRAFT shows end and edit.
                    // Any other status string, or any other code, leaves every visibility as it
                    // was before.
                    if (currentEvaluationVo.getCode().equalsIgnoreCase("1Eval")) {
                        if (studentVo.getStatusBulletin1Evaluation() == null) {
                            startButton.setVisibility(View.VISIBLE);
                            endButton.setVisibility(View.GONE);
                            editButton.setVisibility(View.GONE);
                            finishedTextView.setVisibility(View.GONE);
                        } else if (studentVo.getStatusBulletin1Evaluation().equalsIgnoreCase("FINAL")) {
                            startButton.setVisibility(View.GONE);
                            endButton.setVisibility(View.GONE);
                            editButton.setVisibility(View.GONE);
                            finishedTextView.setVisibility(View.VISIBLE);
                        } else if (studentVo.getStatusBulletin1Evaluation().equalsIgnoreCase("DRAFT")) {
                            startButton.setVisibility(View.GONE);
                            endButton.setVisibility(View.VISIBLE);
                            editButton.setVisibility(View.VISIBLE);
                            finishedTextView.setVisibility(View.GONE);
                        }
                    } else if (currentEvaluationVo.getCode().equalsIgnoreCase("2Eval")) {
                        if (studentVo.getStatusBulletin2Evaluation() == null) {
                            startButton.setVisibility(View.VISIBLE);
                            endButton.setVisibility(View.GONE);
                            editButton.setVisibility(View.GONE);
                            finishedTextView.setVisibility(View.GONE);
                        } else if (studentVo.getStatusBulletin2Evaluation().equalsIgnoreCase("FINAL")) {
                            startButton.setVisibility(View.GONE);
                            endButton.setVisibility(View.GONE);
                            editButton.setVisibility(View.GONE);
                            finishedTextView.setVisibility(View.VISIBLE);
                        } else if (studentVo.getStatusBulletin2Evaluation().equalsIgnoreCase("DRAFT")) {
                            startButton.setVisibility(View.GONE);
                            endButton.setVisibility(View.VISIBLE);
                            editButton.setVisibility(View.VISIBLE);
                            finishedTextView.setVisibility(View.GONE);
                        }
                    } else if (currentEvaluationVo.getCode().equalsIgnoreCase("3Eval")) {
                        if (studentVo.getStatusBulletin3Evaluation() == null) {
                            startButton.setVisibility(View.VISIBLE);
                            endButton.setVisibility(View.GONE);
                            editButton.setVisibility(View.GONE);
                            finishedTextView.setVisibility(View.GONE);
                        } else if (studentVo.getStatusBulletin3Evaluation().equalsIgnoreCase("FINAL")) {
                            startButton.setVisibility(View.GONE);
                            endButton.setVisibility(View.GONE);
                            editButton.setVisibility(View.GONE);
                            finishedTextView.setVisibility(View.VISIBLE);
                        } else if (studentVo.getStatusBulletin3Evaluation().equalsIgnoreCase("DRAFT")) {
                            startButton.setVisibility(View.GONE);
                            endButton.setVisibility(View.VISIBLE);
                            editButton.setVisibility(View.VISIBLE);
                            finishedTextView.setVisibility(View.GONE);
                        }
                    } else if (currentEvaluationVo.getCode().equalsIgnoreCase("Ord")) {
                        if (studentVo.getStatusBulletinOrdinary() == null) {
                            startButton.setVisibility(View.VISIBLE);
                            endButton.setVisibility(View.GONE);
                            editButton.setVisibility(View.GONE);
                            finishedTextView.setVisibility(View.GONE);
                        } else if (studentVo.getStatusBulletinOrdinary().equalsIgnoreCase("FINAL")) {
                            startButton.setVisibility(View.GONE);
                            endButton.setVisibility(View.GONE);
                            editButton.setVisibility(View.GONE);
                            finishedTextView.setVisibility(View.VISIBLE);
                        } else if (studentVo.getStatusBulletinOrdinary().equalsIgnoreCase("DRAFT")) {
                            startButton.setVisibility(View.GONE);
                            endButton.setVisibility(View.VISIBLE);
                            editButton.setVisibility(View.VISIBLE);
                            finishedTextView.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // With nothing selected there is no current evaluation; the button handlers
                    // and the load and update paths read this field.
                    currentEvaluationVo = null;
                }
            });
            // Moves the spinner back to the evaluation that was current before the reload. The
            // loop checks every entry, so if two share a code the later one is selected. If none
            // matches, the spinner keeps the position the adapter gave it.
            if (evaluationVoList != null) {
                for (int i = 0; i < evaluationVoList.size(); i++) {
                    if (evaluationVoList.get(i).getCode().equalsIgnoreCase(currentEvaluationVo.getCode())) {
                        chooseEvaluationSpinner.setSelection(i);
                    }
                }
            }
        }

    }

    /**
     * Asks the server to mark the bulletin FINAL, identified by token, centre, student, subject
     * and the selected evaluation's code. Errors are ignored, so the buttons stay as they were and
     * the user can try again.
     */
    private void sendStatusToFinalWs() {

        if (wsChangeStatusToFinalAsyncTask != null) {
            wsChangeStatusToFinalAsyncTask.cancel(true);
            wsChangeStatusToFinalAsyncTask = null;
        }
        wsChangeStatusToFinalAsyncTask = new WsChangeStatusToFinalAsyncTask(getContext());
        wsChangeStatusToFinalAsyncTask.setListener(new WsChangeStatusToFinalAsyncTask.OnChangeStatusListener() {
            @Override
            public void onChangeStatusListener() {

                // The host activity is told to refresh its list only when the finalised evaluation
                // is the one the fragment was opened with. The cast requires the host to be a
                // StudentsActivity.
                if (currentEvaluationVo.getCode().equalsIgnoreCase(currentEvaluationCode)) {
                    ((StudentsActivity) getActivity()).setResultUpdateList();
                }
                // The local status is updated before the reload, so the rebuilt spinner shows the
                // finished label for this evaluation. As with start, any code outside the four
                // leaves the status unchanged.
                if (currentEvaluationVo.getCode().equalsIgnoreCase("1Eval")) {
                    studentVo.setStatusBulletin1Evaluation("FINAL");
                } else if (currentEvaluationVo.getCode().equalsIgnoreCase("2Eval")) {
                    studentVo.setStatusBulletin2Evaluation("FINAL");
                } else if (currentEvaluationVo.getCode().equalsIgnoreCase("3Eval")) {
                    studentVo.setStatusBulletin3Evaluation("FINAL");
                } else if (currentEvaluationVo.getCode().equalsIgnoreCase("Ord")) {
                    studentVo.setStatusBulletinOrdinary("FINAL");
                }

                loadEvaluationsWs();
            }
            @Override
            public void onChangeStatusErrorListener(String s) {

            }

            @Override
            public void onExpiredSession() {
                Intent mainActivityIntent = new Intent(getContext(), MainActivity.class);
                mainActivityIntent.putExtra("extra_value_expired_session", getString(R.string.main_session_expired));
                mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(mainActivityIntent);
            }
        });
        StateStorage stateStorage = StateStorage.getInstance(getContext());
        wsChangeStatusToFinalAsyncTask.execute(stateStorage.getToken(), subjectVo.getIdCenter().toString(),
                studentVo.getIdStudent().toString(), subjectVo.getIdSubject().toString(), currentEvaluationVo.getCode());
    }

    /**
     * Switches to the category menu with back and save visible before the requests are sent, so
     * the menu is shown while the items are still loading.
     */
    private void loadReportEnglish() {

        reportEnglisInitialView.setVisibility(View.GONE);
        reportEnglisMenuView.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        saveButton.setVisibility(View.VISIBLE);

        loadReportEnglishWs();
    }

    /**
     * Starts two independent requests, for the bulletin items and the mock exam, and each stores
     * its result in a field. Nothing waits for both, so a menu entry tapped earlier passes
     * whatever those fields hold at that moment to the detail fragment.
     */
    private void loadReportEnglishWs() {

        if (wsLoadItemBulletinAsyncTask != null) {
            wsLoadItemBulletinAsyncTask.cancel(true);
            wsLoadItemBulletinAsyncTask = null;
        }
        wsLoadItemBulletinAsyncTask = new WsLoadItemBulletinAsyncTask(getContext());
        wsLoadItemBulletinAsyncTask.setListener(new WsLoadItemBulletinAsyncTask.OnBulletinItemsLoadedListener() {
            @Override
            public void onBulletinItemsLoadedListener(List<BulletinItemsVo> bulletinItemsVo) {
                // The loaded list replaces the field itself, and the update methods then add
                // entries to this same list.
                bulletinItemsVoList = bulletinItemsVo;
            }

            @Override
            public void onBulletinItemsLoadedErrorListener(String s) {
                // On failure the list is dropped and the screen returns to the chooser, so the
                // menu is not left open without items.
                bulletinItemsVoList = null;
                loadEvaluationsWs();
            }

            @Override
            public void onExpiredSession() {
                Intent mainActivityIntent = new Intent(getContext(), MainActivity.class);
                mainActivityIntent.putExtra("extra_value_expired_session", getString(R.string.main_session_expired));
                mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(mainActivityIntent);
            }
        });
        StateStorage stateStorage = StateStorage.getInstance(getContext());
        // Items are keyed by centre, student, subject and the code of the evaluation selected now.
        wsLoadItemBulletinAsyncTask.execute(stateStorage.getToken(), subjectVo.getIdCenter().toString(),
                studentVo.getIdStudent().toString(), subjectVo.getIdSubject().toString(), currentEvaluationVo.getCode());

        if (wsLoadMockExamByGroupAsyncTask != null) {
            wsLoadMockExamByGroupAsyncTask.cancel(true);
            wsLoadMockExamByGroupAsyncTask = null;
        }
        wsLoadMockExamByGroupAsyncTask = new WsLoadMockExamByGroupAsyncTask(getContext());
        wsLoadMockExamByGroupAsyncTask.setListener(new WsLoadMockExamByGroupAsyncTask.OnMockExamLoadedListener() {
            @Override
            public void onMockExamLoadedListener(MockExamVo mockExamVoparam) {
                // A mock exam error is ignored, and mockExamVo keeps its previous value, which may
                // belong to an earlier load.
                mockExamVo = mockExamVoparam;
            }

            @Override
            public void onMockExamLoadedErrorListener(String s) {

            }

            @Override
            public void onExpiredSession() {
                Intent mainActivityIntent = new Intent(getContext(), MainActivity.class);
                mainActivityIntent.putExtra("extra_value_expired_session", getString(R.string.main_session_expired));
                mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(mainActivityIntent);
            }
        });

        // The mock exam is looked up by centre and the student's reduced group, not by student.
        wsLoadMockExamByGroupAsyncTask.execute(stateStorage.getToken(), subjectVo.getIdCenter().toString(), studentVo.getReducedGroup());
    }

    //---------------------  SEE REPORT  ---------------------

    private void showFragmentReportEnglishDetail (final String category) {

        // The transaction is posted to the main looper and runs later, on the main thread. Any
        // exception in it is printed and dropped; for example, getActivity returns null once the
        // fragment is detached. The cast of the item list needs it to be an ArrayList, and a
        // failed cast is caught the same way.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    StudentReportEnglishDetailsFragment fragment = (StudentReportEnglishDetailsFragment)
                            fragmentManager.findFragmentByTag(TAG_FRAGMENT_TRANSACTION_REPORT_ENGLISH_DETAIL);
                    // A fresh detail fragment always replaces the current one
                    fragment = StudentReportEnglishDetailsFragment.newInstance(category,
                            (ArrayList <BulletinItemsVo>) bulletinItemsVoList, mockExamVo, subjectVo, currentEvaluationVo);
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    // replace removes whatever the container holds and adds the new instance under
                    // the tag, so later lookups by tag find it.
                    ft.replace(R.id.id_frame_report_english_content_details, fragment, TAG_FRAGMENT_TRANSACTION_REPORT_ENGLISH_DETAIL);
                    ft.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        mainHandler.post(myRunnable);
    }

    /**
     * Hides the detail fragment if one is registered under the tag. Hiding keeps it in the
     * fragment manager, so the update methods can still find it and a later show replaces it.
     */
    private void hideFragmentReportEnglishDetail () {

        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    StudentReportEnglishDetailsFragment fragment = (StudentReportEnglishDetailsFragment)
                            fragmentManager.findFragmentByTag(TAG_FRAGMENT_TRANSACTION_REPORT_ENGLISH_DETAIL);
                    if (fragment != null) {
                        FragmentTransaction ft = fragmentManager.beginTransaction();
                        ft.hide(fragment);
                        ft.commit();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        mainHandler.post(myRunnable);
    }

    //--------------------  REPORT METHODS  -------------------

    public void updateBulletinEvaluation(final String subcategory, final String code, final String value, Boolean updateScreen) {

        // Insert-or-update for EVALUATION entries, matched by subcategory ignoring case; every
        // matching entry gets the new code and value. If none matches, an entry is built from the
        // student, the current evaluation and the subject, with the subcategory also used as its
        // description. For example, subcategory "Reading" with no entry yet adds one
        // EVALUATION/Reading item. bulletinItemsVoList must already be loaded.
        Boolean exists = false;
        for(BulletinItemsVo bulletinItemsVoFor : bulletinItemsVoList) {
            if (bulletinItemsVoFor.getCategory().equalsIgnoreCase("EVALUATION")
                    && bulletinItemsVoFor.getSubcategory().equalsIgnoreCase(subcategory)) {

                bulletinItemsVoFor.setCode(code);
                bulletinItemsVoFor.setValue(value);
                exists = true;
            }
        }

        if (!exists) {
            BulletinItemsVo bulletinItemsVo = new BulletinItemsVo();
            bulletinItemsVo.setIdStudent(studentVo.getIdStudent());
            bulletinItemsVo.setSex(studentVo.getSex());
            bulletinItemsVo.setName(studentVo.getName());
            bulletinItemsVo.setSurname1(studentVo.getSurname1());
            bulletinItemsVo.setSurname2(studentVo.getSurname2());
            // The evaluation is the one the spinner shows, as for loading and finalising.
            bulletinItemsVo.setEvaluationCode(currentEvaluationVo.getCode());
            bulletinItemsVo.setEvaluationName(currentEvaluationVo.getTitle());
            bulletinItemsVo.setCategory("EVALUATION");
            bulletinItemsVo.setSubcategory(subcategory);
            bulletinItemsVo.setCode(code);
            bulletinItemsVo.setValue(value);
            bulletinItemsVo.setDescription(subcategory);
            bulletinItemsVo.setIdCenter(subjectVo.getIdCenter());
            bulletinItemsVo.setYear(subjectVo.getYear());
            bulletinItemsVo.setIdSubjectTeacher(subjectVo.getIdSubject());
            bulletinItemsVo.setGroupCode(studentVo.getReducedGroup());
            bulletinItemsVo.setGroupName(subjectVo.getNameGroup());
            bulletinItemsVoList.add(bulletinItemsVo);
        }

        // The detail refresh is posted to the main thread after the list has been changed in
        // place. If no fragment is registered under the tag, a new instance is built from
        // lastCategory and updated, but it is never added to the fragment manager.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // The non-final parameter is copied into a final local so that the anonymous Runnable can
        // capture it.
        final Boolean finalUpdateScreen = updateScreen;
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    StudentReportEnglishDetailsFragment fragment = (StudentReportEnglishDetailsFragment)
                            fragmentManager.findFragmentByTag(TAG_FRAGMENT_TRANSACTION_REPORT_ENGLISH_DETAIL);
                    if (fragment == null) {
                        fragment = StudentReportEnglishDetailsFragment.newInstance(lastCategory,
                                (ArrayList<BulletinItemsVo>) bulletinItemsVoList, mockExamVo, subjectVo, currentEvaluationVo);

                    }
                    fragment.updateItemDetails(bulletinItemsVoList, finalUpdateScreen);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        mainHandler.post(myRunnable);
    }

    /**
     * Insert-or-update for a checkbox-like entry, matched by subcategory and code ignoring case,
     * in any category. The Boolean is stored as the text "true" or "false". A new entry gets
     * category TEXT and the given title as its description. Unlike the evaluation update, this
     * always asks the detail fragment to redraw.
     */
    public void updateBulletinText(final String subcategory, final String code, final Boolean value, final String subcategoryTitle) {

        BulletinItemsVo bulletinItemsVoExist = null;
        for(BulletinItemsVo bulletinItemsVoFor : bulletinItemsVoList) {
            if (bulletinItemsVoFor.getSubcategory().equalsIgnoreCase(subcategory)
                    && bulletinItemsVoFor.getCode().equalsIgnoreCase(code)) {
                bulletinItemsVoFor.setValue(value.toString());
                bulletinItemsVoExist = bulletinItemsVoFor;
            }
        }

        // Only an unmatched pair adds an entry, so repeated calls for the same subcategory and
        // code change one entry.
        if (bulletinItemsVoExist == null) {
            BulletinItemsVo bulletinItemsVo =new BulletinItemsVo();
            bulletinItemsVo.setIdStudent(studentVo.getIdStudent());
            bulletinItemsVo.setSex(studentVo.getSex());
            bulletinItemsVo.setName(studentVo.getName());
            bulletinItemsVo.setSurname1(studentVo.getSurname1());
            bulletinItemsVo.setSurname2(studentVo.getSurname2());
            bulletinItemsVo.setEvaluationCode(currentEvaluationVo.getCode());
            bulletinItemsVo.setEvaluationName(currentEvaluationVo.getTitle());
            bulletinItemsVo.setCategory("TEXT");
            bulletinItemsVo.setSubcategory(subcategory);
            bulletinItemsVo.setCode(code);
            bulletinItemsVo.setValue(value.toString());
            bulletinItemsVo.setDescription(subcategoryTitle);
            bulletinItemsVo.setIdCenter(subjectVo.getIdCenter());
            bulletinItemsVo.setYear(subjectVo.getYear());
            bulletinItemsVo.setIdSubjectTeacher(subjectVo.getIdSubject());
            bulletinItemsVo.setGroupCode(studentVo.getReducedGroup());
            bulletinItemsVo.setGroupName(subjectVo.getNameGroup());
            bulletinItemsVoList.add(bulletinItemsVo);
        }

        // Same posted refresh as in updateBulletinEvaluation, with the redraw flag fixed to true.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    StudentReportEnglishDetailsFragment fragment = (StudentReportEnglishDetailsFragment)
                            fragmentManager.findFragmentByTag(TAG_FRAGMENT_TRANSACTION_REPORT_ENGLISH_DETAIL);

                    if(fragment == null) {
                        fragment = StudentReportEnglishDetailsFragment.newInstance(lastCategory,
                                (ArrayList <BulletinItemsVo>) bulletinItemsVoList, mockExamVo, subjectVo, currentEvaluationVo);
                    }
                    fragment.updateItemDetails(bulletinItemsVoList, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        mainHandler.post(myRunnable);
    }

    /**
     * Unchecks every TEXT entry of one subcategory by setting its value to "false". It adds no
     * entries, and it does not refresh the detail fragment, so a redraw has to come from
     * elsewhere. For example, two TEXT entries under "Habits", both "true", both become "false".
     */
    public void clearBulletinText(final String subcategory) {

        for(BulletinItemsVo bulletinItemsVoFor : bulletinItemsVoList) {
            if (bulletinItemsVoFor.getCategory().equalsIgnoreCase("TEXT")
                    && bulletinItemsVoFor.getSubcategory().equalsIgnoreCase(subcategory)) {
                bulletinItemsVoFor.setValue("false");
            }
        }
    }

    //-------------------  RECYCLER  ----------------------------------

    public class ReportRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * The adapter flattens a map into one list of rows: a String row is a title header, and a
         * ReportEnglishVo row is one report line. Only the lines under the selected title are
         * included, so at most one title is expanded at a time.
         */
        private static final int ITEM_VIEW_TYPE_HEADER = 1;
        private static final int ITEM_VIEW_TYPE_ITEM = 2;

        private Map<ReportEnglishVo, List<ReportEnglishVo>> reportMaps;
        private List<Object> dataListTemp;
        /**
         * Title of the expanded group, compared ignoring case; "none" means every group is
         * collapsed.
         */
        private String reportSelected;

        /**
         * The row list starts out holding the map's key objects, and update then diffs them
         * against the real title rows and dispatches the changes.
         */
        public ReportRecyclerViewAdapter(Map<ReportEnglishVo, List<ReportEnglishVo>> mapReports) {
            reportMaps = mapReports;
            dataListTemp = new ArrayList<>();
            reportSelected = "none";
            dataListTemp.addAll(reportMaps.keySet());
            update();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == ITEM_VIEW_TYPE_HEADER) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.report_header_item_list, parent, false);

                return new HeaderViewHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.report_item_list, parent, false);

                return new ReportViewHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The row's runtime class decides how it is bound, and this check matches isHeader, so
            // the holder type created for the position always fits the cast.
            Object object = dataListTemp.get(position);

            if (object.getClass().equals(String.class)) {
                ((HeaderViewHolder) holder).bindSubjectTitle((String) object);
            } else {
                ((ReportViewHolder) holder).bindReportVo((ReportEnglishVo) object);
            }
        }

        @Override
        public int getItemCount() {

            return dataListTemp.size();
        }

        /**
         * Header rows use the title layout and all other rows use the report layout; see
         * onCreateViewHolder.
         */
        @Override public int getItemViewType(int position) {
            return isHeader(position)
                    ? ITEM_VIEW_TYPE_HEADER
                    : ITEM_VIEW_TYPE_ITEM;
        }

        private boolean isHeader(int position) {

            Object object = dataListTemp.get(position);
            if(object.getClass().equals(String.class)) {
                return true;
            }
            return false;
        }

        /**
         * Walks the map's keys in the map's iteration order and adds each title; only the title
         * equal to reportSelected is followed by its entries. For example, keys A and B with B
         * selected give [A, B, b1, b2], and selecting "none" gives [A, B]. The diff is computed
         * before the list is changed in place, because the callback holds the old list itself.
         */
        public void update() {

            List<Object> newElements = new ArrayList <> ();
            for(ReportEnglishVo report : reportMaps.keySet()) {
                if (report.getTitle().equalsIgnoreCase(reportSelected)) {
                    newElements.add(report.getTitle());
                    newElements.addAll(reportMaps.get(report));
                } else {
                    newElements.add(report.getTitle());
                }
            }
            DiffUtil.DiffResult diffResult =
                    DiffUtil.calculateDiff(new StudentReportEnglishFragment.ReportRecyclerViewAdapter.SubjectListDiffCallback(dataListTemp, newElements));

            dataListTemp.clear();
            dataListTemp.addAll(newElements);

            diffResult.dispatchUpdatesTo(this);
            // After the diff has been dispatched, every row is bound again as well.
            notifyDataSetChanged();
        }

        /**
         * The title is stored as the view tag so the click listener reads the value bound most
         * recently, even when the holder is reused for another row.
         */
        class HeaderViewHolder extends RecyclerView.ViewHolder {

            private View itemView;
            private TextView itemTitleTextView;

            HeaderViewHolder(View itemView) {

                super(itemView);
                this.itemView = itemView;

                itemTitleTextView = (TextView) itemView.findViewById(R.id.id_text_view_item_report_title);
            }

            public void bindSubjectTitle(String subjectTitle)
            {
                itemTitleTextView.setText(subjectTitle);
                itemView.setTag(subjectTitle);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicking the expanded title collapses it, and clicking any other title
                        // expands that one instead, because reportSelected holds a single title.
                        if (reportSelected.equalsIgnoreCase((String) itemView.getTag())) {
                            reportSelected = "none";
                        } else {
                            reportSelected = (String) itemView.getTag();
                        }

                        update();
                    }
                });
            }
        }

        /**
         * Binds one report line by showing its report text.
         */
        private class ReportViewHolder extends RecyclerView.ViewHolder {

            private View holderView;
            private TextView reportTextView;

            private ReportViewHolder(View itemView) {

                super(itemView);
                holderView = itemView;
                reportTextView = (TextView) itemView.findViewById(R.id.id_text_view_item_report);
            }

            private void bindReportVo(final ReportEnglishVo reportVo)
            {
                reportTextView.setText(reportVo.getReport());
            }
        }

        /**
         * Both the identity check and the content check compare one text per row, ignoring case:
         * the title for a header and the report text for a line. So a header and a line with the
         * same words count as the same item.
         */
        public class SubjectListDiffCallback extends DiffUtil.Callback {

            private final List<Object> oldList;
            private final List<Object> newList;

            public SubjectListDiffCallback(List<Object> oldList, List<Object> newList) {

                this.oldList = oldList;
                this.newList = newList;
            }

            @Override
            public int getOldListSize() {
                return oldList.size();
            }

            @Override
            public int getNewListSize() {
                return newList.size();
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {

                Object oldObject = oldList.get(oldItemPosition);
                Object newObject = newList.get(newItemPosition);

                String titleOld;
                String titleNew;
                // The runtime class chooses which text is compared, just as in onBindViewHolder.
                if (oldObject.getClass().equals(String.class)) {
                    titleOld = (String) oldObject;
                } else {
                    titleOld = ((ReportEnglishVo) oldObject).getReport();
                }
                if (newObject.getClass().equals(String.class)) {
                    titleNew = (String) newObject;
                } else {
                    titleNew = ((ReportEnglishVo) newObject).getReport();
                }

                return titleOld.equalsIgnoreCase(titleNew);
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {

                Object oldObject = oldList.get(oldItemPosition);
                Object newObject = newList.get(newItemPosition);

                String titleOld;
                String titleNew;
                if (oldObject.getClass().equals(String.class)) {
                    titleOld = (String) oldObject;
                } else {
                    titleOld = ((ReportEnglishVo) oldObject).getReport();
                }
                if (newObject.getClass().equals(String.class)) {
                    titleNew = (String) newObject;
                } else {
                    titleNew = ((ReportEnglishVo) newObject).getReport();
                }

                return titleOld.equalsIgnoreCase(titleNew);
            }

            /**
             * Returns the base class's payload, so a changed row is bound again in full.
             */
            @Override
            public Object getChangePayload(int oldItemPosition, int newItemPosition) {
                return super.getChangePayload(oldItemPosition, newItemPosition);
            }
        }
    }
}
