/*
 * Shows one student's tutorials as a sorted list and lets the tutor create, request, update,
 * finalize, save, delete, accept or cancel them through web-service tasks, and edit a tutorial
 * timetable. On every resume it loads the supervised students, which are used for names, and this
 * student's tutorials, which feed the adapter. The adapter maps each tutorial's state string to a
 * label, a background, row buttons and the detail mode opened on tap. Opening a detail or
 * timetable fragment in a shared container also decides which action buttons appear below it.
 * Pressing one of those buttons reads the edited data back from that fragment into a field and
 * sends it. Each kind of request keeps one task field, which is cancelled before reuse and in
 * onPause, and results are reported through dialog activities.
 */
package com.dravirio.docentes;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.dravirio.docentes.comunication.WsAcceptTutorialAsyncTask;
import com.dravirio.docentes.comunication.WsCancelTutorialAsyncTask;
import com.dravirio.docentes.comunication.WsDeleteTutorialStudentAsyncTask;
import com.dravirio.docentes.comunication.WsLoadSupervisedByTutorAsyncTask;
import com.dravirio.docentes.comunication.WsLoadTutorialsStudentAsyncTask;
import com.dravirio.docentes.comunication.WsRequestTutorialAsyncTask;
import com.dravirio.docentes.comunication.WsSendTimetableTutorialsAsyncTask;
import com.dravirio.docentes.comunication.WsSendTutorialAbsentAsyncTask;
import com.dravirio.docentes.comunication.WsSendTutorialDoneAsyncTask;
import com.dravirio.docentes.comunication.WsSendTutorialFamilyAsyncTask;
import com.dravirio.docentes.comunication.WsSendTutorialStudentAsyncTask;
import com.dravirio.docentes.comunication.WsUpdateTutorialAsyncTask;
import com.dravirio.docentes.models.CentersVo;
import com.dravirio.docentes.models.StudentVo;
import com.dravirio.docentes.models.TutorialsVo;
import com.dravirio.docentes.storage.StateStorage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StudentTutorialsStudentFragment_old2 extends Fragment {

    /**
     * Bundle keys under which newInstance stores the student and the year flag and onCreate reads
     * them back, so both sides must use these constants.
     */
    private static final String ARG_STUDENT = "arg_student";
    private static final String ARG_IS_CURRENT_YEAR = "arg_is_current_year";

    /**
     * Tags under which the detail and timetable fragments are added to the activity's
     * FragmentManager and later looked up to read their data back. Because that manager belongs to
     * the activity and not to this fragment, these tags must not clash with other fragments in the
     * same activity.
     */
    private static final String TAG_FRAGMENT_TRANSACTION_TUTORIAL_DETAIL = "tag_fragment_tutorial_detail";
    private static final String TAG_FRAGMENT_TRANSACTION_TUTORIAL_TIMETABLE = "tag_fragment_tutorial_timetable";

    /**
     * Request codes passed to the host activity's startActivityForResult. The result of those
     * dialogs therefore arrives in the activity's onActivityResult, not in this fragment, and
     * being public lets the activity compare against them.
     */
    public static final int REQUEST_CODE_NEW_TUTORIAL_OPTIONS = 2521;
    public static final int REQUEST_CODE_TUTORIAL_REQUEST_CONFIRMATION = 2522;
    public static final int REQUEST_CODE_FINALIZE_TUTORIAL = 2523;
    public static final int REQUEST_CODE_ASSISTANCE_TUTORIAL = 2524;

    private ProgressBar progressBarView;
    private TextView noTutorialsTextView;
    private RecyclerView recyclerView;
    private TutorialsRecyclerViewAdapter tutorialsRecyclerViewAdapter;
    /**
     * Starts as the very list object the adapter holds. The load callback replaces this reference
     * with the downloaded list, and updateList copies that list into the adapter's own list.
     */
    private List<TutorialsVo> tutorialsItemsList;

    /**
     * Supervised students from loadStudentsWs, null until that call returns. It turns student ids
     * into names for the rows and into StudentVo objects for the detail fragment.
     */
    private List<StudentVo> studentVoList;
    private StudentVo studentVo;
    /**
     * Tutorial read back from the detail fragment by getAndCheckTutorial, or replaced by the
     * server's copy after a student tutorial is saved. The send, request, update, family, absent,
     * save and delete paths and their success callbacks all work on this field, so it must be set
     * before any of them runs.
     */
    private TutorialsVo tutorialsVoSelected;
    /**
     * Timetable entries read from the timetable fragment. The field is filled just before a send
     * and cleared right after the task is started, so each press reads fresh entries.
     */
    private List<TutorialsVo> tutorialsTimetableList;

    /**
     * Action buttons under the detail area. The show and hide methods for the detail and timetable
     * fragments first hide these and then reveal the ones that fit the current mode.
     */
    private Button newTutorialButton;
    private Button createTutorialButton;
    private Button createDoneTutorialButton;
    private Button finalizeTutorialButton;
    private Button saveStudentTutorialButton;
    private Button deleteStudentTutorialButton;
    private Button updateTutorialButton;
    private Button sentTutorialTimetableButton;

    /**
     * One task per kind of request. Each Ws method cancels the previous task of its kind before
     * creating a new one, and onPause cancels all twelve, so the field refers only to the newest
     * task.
     */
    private WsLoadSupervisedByTutorAsyncTask wsLoadSupervisedByTutorAsyncTask;
    private WsLoadTutorialsStudentAsyncTask wsLoadTutorialsStudentAsyncTask;
    private WsSendTimetableTutorialsAsyncTask wsSendTimetableTutorialsAsyncTask;
    private WsRequestTutorialAsyncTask wsRequestTutorialAsyncTask;
    private WsSendTutorialDoneAsyncTask wsSendTutorialDoneAsyncTask;
    private WsSendTutorialFamilyAsyncTask wsSendTutorialFamilyAsyncTask;
    private WsSendTutorialStudentAsyncTask wsSendTutorialStudentAsyncTask;
    private WsUpdateTutorialAsyncTask wsUpdateTutorialAsyncTask;
    private WsSendTutorialAbsentAsyncTask wsSendTutorialAbsentAsyncTask;
    private WsAcceptTutorialAsyncTask wsAcceptTutorialAsyncTask;
    private WsCancelTutorialAsyncTask wsCancelTutorialAsyncTask;
    private WsDeleteTutorialStudentAsyncTask wsDeleteTutorialStudentAsyncTask;

    /**
     * Boolean object that is unboxed in if tests, so it must not become null. It hides the
     * new-tutorial button for other years and makes finished tutorials open read-only unless they
     * belong to the current year.
     */
    private Boolean isCurrentYear = false;

    /**
     * isCurrentYear must be non-null because putBoolean unboxes it. The student travels as a
     * Parcelable in the arguments, which the framework restores when it re-creates the fragment.
     */
    public static StudentTutorialsStudentFragment_old2 newInstance(StudentVo studentVo, Boolean isCurrentYear) {
        StudentTutorialsStudentFragment_old2 fragment = new StudentTutorialsStudentFragment_old2();
        Bundle args = new Bundle();
        args.putParcelable(ARG_STUDENT, studentVo);
        args.putBoolean(ARG_IS_CURRENT_YEAR, isCurrentYear);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Empty public constructor the framework uses when re-creating the fragment; all state comes
     * from the arguments instead.
     */
    public StudentTutorialsStudentFragment_old2() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments exist only when the fragment was built through newInstance. Without them
        // studentVo stays null, and loadTutorialsWs reads its id on the first resume.
        if (getArguments() != null) {
            studentVo = getArguments().getParcelable(ARG_STUDENT);
            // getBoolean falls back to false when the key is missing.
            isCurrentYear = getArguments().getBoolean(ARG_IS_CURRENT_YEAR);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflates the family tutorials layout and hides its period selector and divider line,
        // which nothing in this class touches again.
        View view = inflater.inflate(R.layout.fragment_student_tutorials_family, container, false);

        view.findViewById(R.id.id_view_content_button_period).setVisibility(View.GONE);
        view.findViewById(R.id.id_view_content_line).setVisibility(View.GONE);

        progressBarView = (ProgressBar) view.findViewById(R.id.id_progress_bar_managements_tutorials);
        noTutorialsTextView = (TextView) view.findViewById(R.id.id_text_view_managements_tutorials_no_tutorial);

        // Only this button is kept in a field among the top buttons, because updateYear toggles
        // its visibility later.
        newTutorialButton = (Button) view.findViewById(R.id.id_button_managements_tutorials_new);
        Button configureTimetableTutorialButton = (Button) view.findViewById(R.id.id_button_managements_tutorials_configure_timetable);

        createTutorialButton = (Button) view.findViewById(R.id.id_button_managements_tutorials_create);
        createDoneTutorialButton = (Button) view.findViewById(R.id.id_button_managements_tutorials_create_done);
        finalizeTutorialButton = (Button) view.findViewById(R.id.id_button_managements_tutorial_finalize);
        saveStudentTutorialButton = (Button) view.findViewById(R.id.id_button_managements_student_tutorial_save);
        deleteStudentTutorialButton = (Button) view.findViewById(R.id.id_button_managements_student_tutorial_delete);
        updateTutorialButton = (Button) view.findViewById(R.id.id_button_managements_tutorial_update);
        sentTutorialTimetableButton = (Button) view.findViewById(R.id.id_button_managements_tutorial_send_timetable);

        // Opens a blank tutorial in new_done mode. Because showCreateTutorialDone flags it as a
        // student tutorial, the detail shows only the save button and not create-done.
        newTutorialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCreateTutorialDone();
            }
        });

        // Only the current year may start new tutorials; updateYear repeats this check when the
        // year changes.
        if (isCurrentYear) {
            newTutorialButton.setVisibility(View.VISIBLE);
        } else {
            newTutorialButton.setVisibility(View.GONE);
        }

        // The timetable button stays in a local variable because its visibility is never changed.
        // A press swaps the detail area for the timetable editor.
        configureTimetableTutorialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragmentTutorialConfigurationTimetable();
            }
        });

        // Every detail action first pulls the edited tutorial out of the detail fragment. If that
        // yields nothing, nothing is sent and the keyboard stays open. The create button does not
        // call a web service directly: it opens a confirmation dialog whose answer goes to the
        // host activity.
        createTutorialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getAndCheckTutorial(false)) {
                    showMessageRequestTutorial();

                    closeSoftKeyBoard();
                }
            }
        });

        // Creating a done tutorial also goes through a dialog, the assistance one, whose answer is
        // returned to the host activity.
        createDoneTutorialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getAndCheckTutorial(false)) {
                    showMessageAssistanceTutorial();

                    closeSoftKeyBoard();
                }
            }
        });

        // Finalizing is sent through the family task; see finalizeTutorialWs.
        finalizeTutorialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getAndCheckTutorial(false)) {
                    finalizeTutorialWs();

                    closeSoftKeyBoard();
                }
            }
        });

        // Save sends only when the selection is flagged as a student tutorial; for any other
        // selection the press does nothing after the check.
        saveStudentTutorialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getAndCheckTutorial(false)) {
                    saveStudentTutorialWs();

                    closeSoftKeyBoard();
                }
            }
        });

        // Delete applies the same student-tutorial check inside deleteTutorialWs, so for other
        // selections only the read and the keyboard hiding happen.
        deleteStudentTutorialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getAndCheckTutorial(false)) {
                    deleteTutorialWs();

                    closeSoftKeyBoard();
                }
            }
        });

        // Update is the only action that passes true to getTutorialVo; every other button passes
        // false.
        updateTutorialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getAndCheckTutorial(true)) {
                    updateTutorialWs();

                    closeSoftKeyBoard();
                }
            }
        });

        // Sends only when the timetable fragment yields at least one entry.
        sentTutorialTimetableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getAndCheckTutorialTimetable()) {
                    sendTutorialTimetableWs();

                    closeSoftKeyBoard();
                }
            }
        });

        // The adapter is built on the same empty list object as tutorialsItemsList. Rows appear
        // once loadTutorialsWs hands over data through updateList.
        recyclerView = (RecyclerView) view.findViewById(R.id.id_recycler_view_managements_tutorials);
        tutorialsItemsList = new ArrayList<TutorialsVo>();
        tutorialsRecyclerViewAdapter = new TutorialsRecyclerViewAdapter(tutorialsItemsList);
        recyclerView.setAdapter(tutorialsRecyclerViewAdapter);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Both loads run on every resume. Returning from any dialog activity started here resumes
        // the fragment, so the list picks up the effects of accept, cancel and the other sends
        // without a separate reload.
        loadStudentsWs();
        loadTutorialsWs();
    }

    @Override
    public void onPause() {
        // Cancels and drops each of the twelve task references before the fragment leaves the
        // foreground. Launching a dialog activity also pauses the fragment, so a request still
        // running at that moment is cancelled here too.
        if (wsLoadTutorialsStudentAsyncTask != null) {
            wsLoadTutorialsStudentAsyncTask.cancel(true);
            wsLoadTutorialsStudentAsyncTask = null;
        }
        if (wsLoadSupervisedByTutorAsyncTask != null) {
            wsLoadSupervisedByTutorAsyncTask.cancel(true);
            wsLoadSupervisedByTutorAsyncTask = null;
        }
        if (wsSendTimetableTutorialsAsyncTask != null) {
            wsSendTimetableTutorialsAsyncTask.cancel(true);
            wsSendTimetableTutorialsAsyncTask = null;
        }
        if (wsRequestTutorialAsyncTask != null) {
            wsRequestTutorialAsyncTask.cancel(true);
            wsRequestTutorialAsyncTask = null;
        }
        if (wsSendTutorialDoneAsyncTask != null) {
            wsSendTutorialDoneAsyncTask.cancel(true);
            wsSendTutorialDoneAsyncTask = null;
        }
        if (wsSendTutorialFamilyAsyncTask != null) {
            wsSendTutorialFamilyAsyncTask.cancel(true);
            wsSendTutorialFamilyAsyncTask = null;
        }
        if (wsSendTutorialStudentAsyncTask != null) {
            wsSendTutorialStudentAsyncTask.cancel(true);
            wsSendTutorialStudentAsyncTask = null;
        }
        if (wsUpdateTutorialAsyncTask != null) {
            wsUpdateTutorialAsyncTask.cancel(true);
            wsUpdateTutorialAsyncTask = null;
        }
        if (wsSendTutorialAbsentAsyncTask != null) {
            wsSendTutorialAbsentAsyncTask.cancel(true);
            wsSendTutorialAbsentAsyncTask = null;
        }
        if (wsAcceptTutorialAsyncTask != null) {
            wsAcceptTutorialAsyncTask.cancel(true);
            wsAcceptTutorialAsyncTask = null;
        }
        if (wsCancelTutorialAsyncTask != null) {
            wsCancelTutorialAsyncTask.cancel(true);
            wsCancelTutorialAsyncTask = null;
        }
        if (wsDeleteTutorialStudentAsyncTask != null) {
            wsDeleteTutorialStudentAsyncTask.cancel(true);
            wsDeleteTutorialStudentAsyncTask = null;
        }
        super.onPause();
    }

    /**
     * Switches to another student or year without re-creating the fragment. It needs onCreateView
     * to have run, because it touches newTutorialButton, and it reloads only the tutorials,
     * leaving studentVoList as it was.
     */
    public void updateYear(StudentVo studentVo, Boolean isCurrentYear) {
        if (isCurrentYear) {
            newTutorialButton.setVisibility(View.VISIBLE);
        } else {
            newTutorialButton.setVisibility(View.GONE);
        }
        this.isCurrentYear = isCurrentYear;
        this.studentVo = studentVo;
        loadTutorialsWs();
    }

    /* ****************************************************************
      WebServices
     *******************************************************************************/

    private void loadStudentsWs() {
        // Same first step in every Ws method: cancel the older task of this kind before a new one
        // takes the field.
        if (wsLoadSupervisedByTutorAsyncTask != null) {
            wsLoadSupervisedByTutorAsyncTask.cancel(true);
            wsLoadSupervisedByTutorAsyncTask = null;
        }

        wsLoadSupervisedByTutorAsyncTask = new WsLoadSupervisedByTutorAsyncTask(getContext());
        wsLoadSupervisedByTutorAsyncTask.setListener(new WsLoadSupervisedByTutorAsyncTask.OnSupervisedLoadedListener() {
            @Override
            public void onSupervisedLoadedListener(List<StudentVo> supervisedVoList) {
                // Row names come from this list, so rows bound before it arrived show blank names
                // until notifyDataSetChanged rebinds them.
                StudentTutorialsStudentFragment_old2.this.studentVoList = supervisedVoList;
                if (tutorialsRecyclerViewAdapter != null) {
                    tutorialsRecyclerViewAdapter.notifyDataSetChanged();
                }
            }

            // A failed student load leaves studentVoList unchanged and shows nothing.
            @Override
            public void onSupervisedLoadedErrorListener(String error) {
            }

            // On an expired session, restarts MainActivity with a message extra. CLEAR_TOP removes
            // any activities above an existing MainActivity in the task. Every task listener here
            // except the delete one uses this same block.
            @Override
            public void onExpiredSession() {
                Intent intent = new Intent(getContext(), MainActivity.class);
                intent.putExtra("extra_value_expired_session", getString(R.string.main_session_expired));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        StateStorage stateStorage = StateStorage.getInstance(getContext());

        // The supervised list is fetched for the selected center, read back from stored JSON.
        // Without a center or a center id, the task is built but never executed, and studentVoList
        // keeps its previous value.
        CentersVo centerSelected = CentersVo.fromJson(stateStorage.getCenterSelected());
        if (centerSelected != null && centerSelected.getIdCenter() != null) {

            String idCenter = centerSelected.getIdCenter().toString();

            wsLoadSupervisedByTutorAsyncTask.execute(stateStorage.getToken(), idCenter);
        }
    }

    private void loadTutorialsWs() {
        if (wsLoadTutorialsStudentAsyncTask != null) {
            wsLoadTutorialsStudentAsyncTask.cancel(true);
            wsLoadTutorialsStudentAsyncTask = null;
        }

        // The spinner stays visible until one of the two callbacks hides it; an expired session
        // leaves it shown.
        progressBarView.setVisibility(View.VISIBLE);

        wsLoadTutorialsStudentAsyncTask = new WsLoadTutorialsStudentAsyncTask();
        wsLoadTutorialsStudentAsyncTask.setListener(new WsLoadTutorialsStudentAsyncTask.OnTutorialsLoadedListener() {
            @Override
            public void onTutorialsLoadedListener(List<TutorialsVo> tutorialsVoList) {
                // Replaces the field reference while the adapter keeps its own list and copies
                // from this one in updateList. The empty-label check just below therefore reads
                // the new data even though the copy into the adapter is delayed.
                StudentTutorialsStudentFragment_old2.this.tutorialsItemsList = tutorialsVoList;
                updateList();

                if (tutorialsItemsList.size() > 0) {
                    noTutorialsTextView.setVisibility(View.GONE);
                } else {
                    noTutorialsTextView.setVisibility(View.VISIBLE);
                }

                progressBarView.setVisibility(View.GONE);
            }

            @Override
            public void onTutorialsLoadedErrorListener(String error) {
                // On error the adapter keeps its previous rows, and the no-tutorials label is
                // shown as well.
                progressBarView.setVisibility(View.GONE);
                noTutorialsTextView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onExpiredSession() {
                Intent intent = new Intent(getContext(), MainActivity.class);
                intent.putExtra("extra_value_expired_session", getString(R.string.main_session_expired));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        StateStorage stateStorage = StateStorage.getInstance(getContext());
        // Tutorials are requested by the student's id together with the stored session token, so
        // studentVo must be non-null here.
        wsLoadTutorialsStudentAsyncTask.execute(stateStorage.getToken(), studentVo.getIdStudent());
    }

    private void updateList() {
        if (tutorialsRecyclerViewAdapter != null) {
            // new Handler() binds to the calling thread's Looper. 200 ms later the list scrolls to
            // the top and the adapter copies, sorts and redraws the data. The RecyclerView's
            // getLayoutManager() must be non-null at that point.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    recyclerView.getLayoutManager().scrollToPosition(0);
                    tutorialsRecyclerViewAdapter.update(tutorialsItemsList);
                }
            }, 200);
        }
    }

    /* ****************************************************************
      Fragment tutorial detail
     *******************************************************************************/
    private void showTutorialDetailFragment(final TutorialsVo tutorialsVo, final StudentVo studentVo, final String typeDetailTutorial) {
        // The fragment swap is posted to the main looper, so it runs after this method returns,
        // while the button visibility below changes at once. With a tutorial, a freshly built
        // detail fragment replaces whatever sits in the container. With null, an existing detail
        // fragment is only hidden and stays attached.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (tutorialsVo != null) {
                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

                        TutorialDetailFragment fragmentDetail = (TutorialDetailFragment) fragmentManager.findFragmentByTag(TAG_FRAGMENT_TRANSACTION_TUTORIAL_DETAIL);
                        // The student list is cast to ArrayList for newInstance. A null list
                        // passes the cast; any other List type throws, the catch below prints it,
                        // and no detail is shown.
                        TutorialDetailFragment fragmentDetailRegenerate = TutorialDetailFragment.newInstance(tutorialsVo, studentVo, (ArrayList<StudentVo>) studentVoList, typeDetailTutorial, isCurrentYear);

                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.id_frame_managements_tutorials_content_details, fragmentDetailRegenerate, TAG_FRAGMENT_TRANSACTION_TUTORIAL_DETAIL);
                        fragmentTransaction.commit();
                    } else {
                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

                        TutorialDetailFragment fragmentDetail = (TutorialDetailFragment) fragmentManager.findFragmentByTag(TAG_FRAGMENT_TRANSACTION_TUTORIAL_DETAIL);
                        if (fragmentDetail != null) {
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.hide(fragmentDetail);
                            fragmentTransaction.commit();
                        }
                    }
                } catch (Exception e) {
                    // Any failure in the posted block, including getActivity() returning null
                    // after the fragment detaches, is only printed.
                    e.printStackTrace();
                }
            }
        });

        // Every action button is hidden first, and the mode below then shows at most two. Example:
        // type_detail_update on a non-student tutorial whose state is "ACEPTADO" leaves only the
        // finalize button visible.
        createTutorialButton.setVisibility(View.GONE);
        createDoneTutorialButton.setVisibility(View.GONE);
        finalizeTutorialButton.setVisibility(View.GONE);
        saveStudentTutorialButton.setVisibility(View.GONE);
        deleteStudentTutorialButton.setVisibility(View.GONE);
        updateTutorialButton.setVisibility(View.GONE);
        sentTutorialTimetableButton.setVisibility(View.GONE);

        // Mode names are compared ignoring case. An empty or unknown type, such as the one passed
        // after a delete, leaves every action button hidden, and so does type_detail_show.
        if (typeDetailTutorial.equalsIgnoreCase("type_detail_new_create")) {
            createTutorialButton.setVisibility(View.VISIBLE);
        } else if (typeDetailTutorial.equalsIgnoreCase("type_detail_new_done")) {
            // For new_done and update, tutorialsVo must be non-null, since its flag is read here
            // outside the try block above. A null flag counts as not a student tutorial.
            if (tutorialsVo.getIsTutorialsStudent() != null && tutorialsVo.getIsTutorialsStudent()) {
                saveStudentTutorialButton.setVisibility(View.VISIBLE);
            } else {
                createDoneTutorialButton.setVisibility(View.VISIBLE);
            }
        } else if (typeDetailTutorial.equalsIgnoreCase("type_detail_update")) {
            if (tutorialsVo.getIsTutorialsStudent() != null && tutorialsVo.getIsTutorialsStudent()) {
                saveStudentTutorialButton.setVisibility(View.VISIBLE);
                deleteStudentTutorialButton.setVisibility(View.VISIBLE);
            } else if (tutorialsVo.getState().equalsIgnoreCase("ACEPTADO")) {
                finalizeTutorialButton.setVisibility(View.VISIBLE);
            } else {
                updateTutorialButton.setVisibility(View.VISIBLE);
            }
        } else if (typeDetailTutorial.equalsIgnoreCase("type_detail_show")) {
        }
    }

    private void showFragmentTutorialConfigurationTimetable() {

        // Replacing into the same container removes the detail fragment, so getAndCheckTutorial
        // finds nothing under its tag while the timetable is shown. Of the action buttons, only
        // send-timetable stays visible.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

                    TutorialConfigurationTimetableFragment fragmentConfigurationTimetable = (TutorialConfigurationTimetableFragment) fragmentManager.findFragmentByTag(TAG_FRAGMENT_TRANSACTION_TUTORIAL_TIMETABLE);
                    TutorialConfigurationTimetableFragment fragmentConfigurationTimetableRegenerate = TutorialConfigurationTimetableFragment.newInstance();

                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.id_frame_managements_tutorials_content_details, fragmentConfigurationTimetableRegenerate, TAG_FRAGMENT_TRANSACTION_TUTORIAL_TIMETABLE);
                    fragmentTransaction.commit();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        createTutorialButton.setVisibility(View.GONE);
        createDoneTutorialButton.setVisibility(View.GONE);
        finalizeTutorialButton.setVisibility(View.GONE);
        saveStudentTutorialButton.setVisibility(View.GONE);
        deleteStudentTutorialButton.setVisibility(View.GONE);
        updateTutorialButton.setVisibility(View.GONE);
        sentTutorialTimetableButton.setVisibility(View.VISIBLE);

    }

    private void hideTutorialConfigurationTimetableFragment() {

        // Hides rather than removes the timetable fragment, so it can still be found under its tag
        // afterwards and getAndCheckTutorialTimetable would read from the hidden one. The save and
        // delete buttons are not touched here.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

                    TutorialConfigurationTimetableFragment fragmentConfigurationTimetable = (TutorialConfigurationTimetableFragment) fragmentManager.findFragmentByTag(TAG_FRAGMENT_TRANSACTION_TUTORIAL_TIMETABLE);

                    if (fragmentConfigurationTimetable != null) {
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.hide(fragmentConfigurationTimetable);
                        fragmentTransaction.commit();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        createTutorialButton.setVisibility(View.GONE);
        createDoneTutorialButton.setVisibility(View.GONE);
        finalizeTutorialButton.setVisibility(View.GONE);
        updateTutorialButton.setVisibility(View.GONE);
        sentTutorialTimetableButton.setVisibility(View.GONE);
    }


    /* Recycler adapter
     *******************************************************************************/
    public class TutorialsRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Shares its list object with tutorialsItemsList until the first load replaces that field.
         * Sorting requires TutorialsVo to be Comparable, and adapter positions refer to the sorted
         * order, not to the order the server sent.
         */
        private List<TutorialsVo> dataList;

        public TutorialsRecyclerViewAdapter(List<TutorialsVo> tutorialsVoList) {
            dataList = tutorialsVoList;
            Collections.sort(dataList);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.tutorials_item_list, parent, false);
            return new TutorialViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            // Positions index the sorted dataList, so binding, tags and clicks all see the
            // tutorial displayed in that row.
            TutorialsVo tutorialsVo = dataList.get(position);
            ((TutorialViewHolder) viewHolder).bindTutorialView(tutorialsVo);
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        /**
         * Clears before copying, so the argument must be a different list object from dataList:
         * passing the adapter's own list would empty it first and show nothing. loadTutorialsWs
         * passes the downloaded list.
         */
        void update(List<TutorialsVo> tutorialsVo) {
            dataList.clear();
            dataList.addAll(tutorialsVo);
            Collections.sort(dataList);
            notifyDataSetChanged();
        }

        /**
         * Holds one row's views. The row root's tag carries the bound tutorial for the click
         * handlers.
         */
        private class TutorialViewHolder extends RecyclerView.ViewHolder {

            private View holderView;
            private TextView studentTextView;
            private TextView dateTextView;
            private TextView stateTextView;
            private Button confirmButton;
            private Button cancelButton;
            private Button deleteButton;
            private Button rejectButton;
            private Button editButton;

            private TutorialViewHolder(View view) {
                super(view);

                holderView = view;

                studentTextView = (TextView) view.findViewById(R.id.id_text_view_item_tutorials_student);
                dateTextView = (TextView) view.findViewById(R.id.id_text_view_item_tutorials_date);
                stateTextView = (TextView) view.findViewById(R.id.id_text_view_item_tutorials_state);

                confirmButton = (Button) view.findViewById(R.id.id_button_tutorials_confirm);
                cancelButton = (Button) view.findViewById(R.id.id_button_tutorials_cancel);
                deleteButton = (Button) view.findViewById(R.id.id_button_tutorials_delete);
                rejectButton = (Button) view.findViewById(R.id.id_button_tutorials_reject);
                editButton = (Button) view.findViewById(R.id.id_button_tutorials_change);
            }

            /**
             * Runs on every bind, including for recycled views, so listeners, texts, tags and
             * button visibility are set again here rather than once in the constructor.
             */
            private void bindTutorialView(final TutorialsVo tutorialVo) {

                // Set before any listener, so clicks read the tutorial of the current binding and
                // not the one a recycled view held before.
                holderView.setTag(tutorialVo);

                // A row with a student id shows the student's name, or "family of" that name for
                // non-student tutorials. A row without an id is an open slot when its state is
                // "LIBRE" and blank otherwise, which requires a non-null state. Names are "" until
                // studentVoList loads.
                if (tutorialVo.getIdStudent() != null) {
                    if (tutorialVo.getIsTutorialsStudent() != null && tutorialVo.getIsTutorialsStudent()) {
                        studentTextView.setText(getNameStudent(tutorialVo.getIdStudent()));
                    } else {
                        String familyName = getString(R.string.main_tutorials_family_of, getNameStudent(tutorialVo.getIdStudent()));
                        studentTextView.setText(familyName);
                    }
                } else {
                    if (tutorialVo.getState().equalsIgnoreCase("LIBRE")) {
                        studentTextView.setText(getString(R.string.main_tutorials_time_available));
                    } else {
                        studentTextView.setText("");
                    }
                }


                // One formatted line built from the date and the start and end times.
                String studentDateAux = getString(R.string.main_tutorials_date_time, tutorialVo.getDateString(), tutorialVo.getTimeInitialString(), tutorialVo.getTimeFinalString());
                dateTextView.setText(studentDateAux);

                // The item's root view, three levels above the button, carries the tutorial as its tag
                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TutorialsVo tutorialsVoAux = (TutorialsVo) ((View) v.getParent().getParent().getParent()).getTag();
                        acceptTutorialWs(tutorialsVoAux);
                    }
                });

                // Cancel and reject both call cancelTutorialWs; they differ only in which states
                // make them visible.
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TutorialsVo tutorialsVoAux = (TutorialsVo) ((View) v.getParent().getParent().getParent()).getTag();
                        cancelTutorialWs(tutorialsVoAux);
                    }
                });

                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

                rejectButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TutorialsVo tutorialsVoAux = (TutorialsVo) ((View) v.getParent().getParent().getParent()).getTag();
                        cancelTutorialWs(tutorialsVoAux);
                    }
                });

                // The edit button carries its own tag, so its handler reads the tutorial from the
                // button itself and not from the row root.
                editButton.setTag(tutorialVo);
                editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showTutorialDetailFragment((TutorialsVo) v.getTag(), getStudent(((TutorialsVo) v.getTag()).getIdStudent()), "type_detail_update");
                    }
                });

                // All row buttons start hidden, so a recycled view does not keep its previous
                // tutorial's buttons; the state branch below then reveals the ones that apply.
                cancelButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
                confirmButton.setVisibility(View.GONE);
                rejectButton.setVisibility(View.GONE);
                editButton.setVisibility(View.GONE);

                // The state string, compared ignoring case, chooses the label, background
                // selector, visible row buttons and detail mode opened on tap. Eight states are
                // matched, and each branch sets its own row click listener.
                if (tutorialVo.getState().equalsIgnoreCase("AUSENTE")) {
                    stateTextView.setText(getString(R.string.main_tutorials_state_absent));

                    holderView.setBackgroundResource(R.drawable.color_white_selector);
                    holderView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showTutorialDetailFragment((TutorialsVo) v.getTag(), getStudent(((TutorialsVo) v.getTag()).getIdStudent()), "type_detail_show");
                        }
                    });
                } else if (tutorialVo.getState().equalsIgnoreCase("ACEPTADO")) {
                    // Accepted rows can be cancelled from the list and open in update mode, where
                    // a non-student tutorial offers the finalize button.
                    stateTextView.setText(getString(R.string.main_tutorials_state_accepted));

                    cancelButton.setVisibility(View.VISIBLE);
                    holderView.setBackgroundResource(R.drawable.color_green_selector);
                    holderView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showTutorialDetailFragment((TutorialsVo) v.getTag(), getStudent(((TutorialsVo) v.getTag()).getIdStudent()), "type_detail_update");
                        }
                    });
                } else if (tutorialVo.getState().equalsIgnoreCase("LIBRE")) {
                    stateTextView.setText(getString(R.string.main_tutorials_state_available));

                    // An open slot opens in new_create mode with no student, which shows only the
                    // create button that leads to the request dialog.
                    deleteButton.setVisibility(View.VISIBLE);
                    holderView.setBackgroundResource(R.drawable.color_white_selector);
                    holderView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showTutorialDetailFragment((TutorialsVo) v.getTag(), null, "type_detail_new_create");
                        }
                    });
                } else if (tutorialVo.getState().equalsIgnoreCase("REALIZADA")) {
                    stateTextView.setText(getString(R.string.main_tutorials_state_done));

                    holderView.setBackgroundResource(R.drawable.color_white_selector);
                    holderView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // isCurrentYear is read at click time. Example: a done student
                            // tutorial in the current year opens in update mode with save and
                            // delete, while a done family tutorial, or any done tutorial from a
                            // past year, opens read-only in show mode.
                            if (tutorialVo.getIsTutorialsStudent() != null && tutorialVo.getIsTutorialsStudent() && isCurrentYear) {
                                showTutorialDetailFragment((TutorialsVo) v.getTag(), getStudent(((TutorialsVo) v.getTag()).getIdStudent()), "type_detail_update");
                            } else {
                                showTutorialDetailFragment((TutorialsVo) v.getTag(), getStudent(((TutorialsVo) v.getTag()).getIdStudent()), "type_detail_show");
                            }
                        }
                    });
                } else if (tutorialVo.getState().equalsIgnoreCase("PDTE_FAMILIA")) {
                    stateTextView.setText(getString(R.string.main_tutorials_state_pending_family));

                    // While the family still has to answer, the row can be cancelled and opens in
                    // update mode.
                    cancelButton.setVisibility(View.VISIBLE);
                    holderView.setBackgroundResource(R.drawable.color_orange_selector);
                    holderView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showTutorialDetailFragment((TutorialsVo) v.getTag(), getStudent(((TutorialsVo) v.getTag()).getIdStudent()), "type_detail_update");
                        }
                    });
                } else if (tutorialVo.getState().equalsIgnoreCase("PDTE_PROFESOR")) {
                    stateTextView.setText(getString(R.string.main_tutorials_state_pending_tutor));

                    // While the tutor still has to answer, confirm accepts and reject cancels;
                    // both read the tutorial through the row root's tag.
                    confirmButton.setVisibility(View.VISIBLE);
                    rejectButton.setVisibility(View.VISIBLE);
                    holderView.setBackgroundResource(R.drawable.color_red_selector);
                    holderView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showTutorialDetailFragment((TutorialsVo) v.getTag(), getStudent(((TutorialsVo) v.getTag()).getIdStudent()), "type_detail_update");
                        }
                    });
                } else if (tutorialVo.getState().equalsIgnoreCase("CANCELADO_PADRES")) {
                    stateTextView.setText(getString(R.string.main_tutorials_state_cancel_family));

                    // Cancelled and absent rows open only in read-only show mode.
                    holderView.setBackgroundResource(R.drawable.color_white_selector);
                    holderView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showTutorialDetailFragment((TutorialsVo) v.getTag(), getStudent(((TutorialsVo) v.getTag()).getIdStudent()), "type_detail_show");
                        }
                    });
                } else if (tutorialVo.getState().equalsIgnoreCase("CANCELADO_PROFESOR")) {
                    stateTextView.setText(getString(R.string.main_tutorials_state_cancel_tutor));

                    holderView.setBackgroundResource(R.drawable.color_white_selector);
                    holderView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showTutorialDetailFragment((TutorialsVo) v.getTag(), getStudent(((TutorialsVo) v.getTag()).getIdStudent()), "type_detail_show");
                        }
                    });
                }
            }
        }
    }

    /**
     * Linear search of the supervised list by id. It returns "" when the list is not loaded yet or
     * has no match, so the row shows a blank name until the list arrives. Every student in the
     * list needs a non-null id, since equals is called on it.
     */
    private String getNameStudent(Long idStudent) {
        if (studentVoList != null && studentVoList.size() > 0) {
            for (StudentVo studentVoAux : studentVoList) {
                if (studentVoAux.getIdStudent().equals(idStudent)) {
                    return studentVoAux.getCompleteName();
                }
            }
        }
        return "";
    }

    /**
     * Prefers the fragment's own student, then searches the supervised list, and returns null when
     * neither matches; the detail fragment receives that null as it is. Example: with studentVo's
     * id equal to 5, asking for 5 returns studentVo without touching the list.
     */
    private StudentVo getStudent(Long idStudent) {
        if (studentVo != null && studentVo.getIdStudent().equals(idStudent)) {
            return studentVo;
        }

        if (studentVoList != null && studentVoList.size() > 0) {
            for (StudentVo studentVoAux : studentVoList) {
                if (studentVoAux.getIdStudent().equals(idStudent)) {
                    return studentVoAux;
                }
            }
        }
        return null;
    }

    /* ****************************************************************
      Create new tutorial timetable
     *******************************************************************************/
    private boolean getAndCheckTutorialTimetable() {
        // Reads the entries from the timetable fragment when it is present. If it is not, a list
        // left from an earlier read is kept, though sendTutorialTimetableWs clears it after each
        // send. Returns true only for a non-empty list; any exception shows a toast and returns
        // false.
        try {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            TutorialConfigurationTimetableFragment fragmentConfigurationTimetable = (TutorialConfigurationTimetableFragment) fragmentManager.findFragmentByTag(TAG_FRAGMENT_TRANSACTION_TUTORIAL_TIMETABLE);

            if (fragmentConfigurationTimetable != null) {
                tutorialsTimetableList = fragmentConfigurationTimetable.getTutorialsVoList();
            }

            return tutorialsTimetableList != null && tutorialsTimetableList.size() > 0;
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getContext(), getText(R.string.plank_error_send_error), Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    private void sendTutorialTimetableWs() {

        if (wsSendTimetableTutorialsAsyncTask != null) {
            wsSendTimetableTutorialsAsyncTask.cancel(true);
            wsSendTimetableTutorialsAsyncTask = null;
        }

        wsSendTimetableTutorialsAsyncTask = new WsSendTimetableTutorialsAsyncTask();
        // Both success paths hide the editor and show the sent dialog; the overlap variant changes
        // only the message text. On error the editor stays open, so the same entries can be sent
        // again.
        wsSendTimetableTutorialsAsyncTask.setListener(new WsSendTimetableTutorialsAsyncTask.OnTimetableTutorialsSentListener() {
            @Override
            public void onTimetableTutorialsSentListener() {
                hideTutorialConfigurationTimetableFragment();
                showMessageTimetableSent(false);
            }

            @Override
            public void onTimetableTutorialsSentWithOverlapListener() {
                hideTutorialConfigurationTimetableFragment();
                showMessageTimetableSent(true);
            }

            @Override
            public void onTimetableTutorialsSentErrorListener(String error) {
                showMessageTimetableErrorSend();
            }

            @Override
            public void onExpiredSession() {
                Intent intent = new Intent(getContext(), MainActivity.class);
                intent.putExtra("extra_value_expired_session", getString(R.string.main_session_expired));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        StateStorage stateStorage = StateStorage.getInstance(getContext());
        // The task receives the list reference before the field is cleared, so clearing it does
        // not change what this send carries; it only forces the next press to read fresh entries.
        wsSendTimetableTutorialsAsyncTask.execute(stateStorage.getToken(), tutorialsTimetableList);

        tutorialsTimetableList = null;
    }

    /**
     * Result dialogs are a separate activity driven by extras for the title, the message and the
     * positive button, and they are non-cancelable. They are started from the fragment without a
     * request code, unlike the confirmation dialogs.
     */
    public void showMessageTimetableSent(boolean withOverlap) {

        if (withOverlap) {
            Intent intent = new Intent(getContext(), AlertDialogActivity.class);
            intent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.main_tutorials_timetable_dialog_sent_title));
            intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.main_tutorials_timetable_dialog_sent_message_overlap));
            intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.main_tutorials_timetable_dialog_sent_button));
            intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
            this.startActivity(intent);
        } else {
            Intent intent = new Intent(getContext(), AlertDialogActivity.class);
            intent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.main_tutorials_timetable_dialog_sent_title));
            intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.main_tutorials_timetable_dialog_sent_message));
            intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.main_tutorials_timetable_dialog_sent_button));
            intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
            this.startActivity(intent);
        }
    }

    public void showMessageTimetableErrorSend() {
        Intent intent = new Intent(getContext(), AlertDialogActivity.class);
        intent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.main_tutorials_timetable_dialog_sent_error_title));
        intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.main_tutorials_timetable_dialog_sent_error_message));
        intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.main_tutorials_timetable_dialog_sent_error_button));
        intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        this.startActivity(intent);
    }

    /* ****************************************************************
      Create new tutorial options
     *******************************************************************************/
    private void showMessageNewTutorial() {
        // Two-button options dialog whose choice returns to the host activity under
        // REQUEST_CODE_NEW_TUTORIAL_OPTIONS. The null check skips it once the fragment has
        // detached.
        Intent intent = new Intent(getContext(), AlertDialogActivity.class);
        intent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.main_tutorials_timetable_dialog_new_tutorial_options_title));
        intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.main_tutorials_timetable_dialog_new_tutorial_options_message));
        intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.main_tutorials_timetable_dialog_new_tutorial_options_button_ok));
        intent.putExtra("ExtraNameAlertDialogButtonNeg", getString(R.string.main_tutorials_timetable_dialog_new_tutorial_options_button_cancel));
        intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        if (getActivity() != null) getActivity().startActivityForResult(intent, REQUEST_CODE_NEW_TUTORIAL_OPTIONS);
    }

    /**
     * Starts a blank tutorial owned by the stored employee, for this fragment's student, and shows
     * it in new_create mode, where only the create button appears.
     */
    public void showCreateNewTutorial() {
        StateStorage stateStorage = StateStorage.getInstance(getContext());

        TutorialsVo tutorialsVoAux = new TutorialsVo();
        tutorialsVoAux.setIdEmployed(stateStorage.getIdEmployee());

        showTutorialDetailFragment(tutorialsVoAux, studentVo, "type_detail_new_create");
    }

    /**
     * Same as showCreateNewTutorial, but the new tutorial is flagged as a student tutorial and
     * opened in new_done mode, so the detail shows save instead of create-done.
     */
    public void showCreateTutorialDone() {
        StateStorage stateStorage = StateStorage.getInstance(getContext());

        TutorialsVo tutorialsVoAux = new TutorialsVo();
        tutorialsVoAux.setIdEmployed(stateStorage.getIdEmployee());
        tutorialsVoAux.setIsTutorialsStudent(true);

        showTutorialDetailFragment(tutorialsVoAux, studentVo, "type_detail_new_done");
    }

    /* ****************************************************************
      Create new tutorial done
     *******************************************************************************/
    private boolean getAndCheckTutorial(Boolean isUpdate) {
        // Overwrites tutorialsVoSelected only when the detail fragment is attached. When it is
        // not, an earlier selection remains and the method still returns true. The fragment's
        // getTutorialVo decides whether the form is usable: a null result means nothing is sent,
        // and an exception shows a toast and returns false.
        try {
            if (getActivity() != null) {
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

                TutorialDetailFragment fragmentDetail = (TutorialDetailFragment) fragmentManager.findFragmentByTag(TAG_FRAGMENT_TRANSACTION_TUTORIAL_DETAIL);
                if (fragmentDetail != null) {
                    tutorialsVoSelected = fragmentDetail.getTutorialVo(isUpdate);
                }
            }

            return tutorialsVoSelected != null;
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getContext(), getText(R.string.main_tutorial_request_error_send_error), Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    private void sendTutorialDoneWs() {
        // Sends the selection with a trailing true flag passed unchanged to the task. On success,
        // the detail is rebuilt in read-only show mode before the confirmation dialog opens.
        if (wsSendTutorialDoneAsyncTask != null) {
            wsSendTutorialDoneAsyncTask.cancel(true);
            wsSendTutorialDoneAsyncTask = null;
        }

        wsSendTutorialDoneAsyncTask = new WsSendTutorialDoneAsyncTask();
        wsSendTutorialDoneAsyncTask.setListener(new WsSendTutorialDoneAsyncTask.OnTutorialSentListener() {
            @Override
            public void onTutorialSentListener() {
                showTutorialDetailFragment(tutorialsVoSelected, getStudent(tutorialsVoSelected.getIdStudent()), "type_detail_show");
                showMessageSentTutorial();
            }

            @Override
            public void onTutorialSentErrorListener(String error) {
                showMessageErrorSentTutorial();
            }

            @Override
            public void onExpiredSession() {
                Intent intent = new Intent(getContext(), MainActivity.class);
                intent.putExtra("extra_value_expired_session", getString(R.string.main_session_expired));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        StateStorage stateStorage = StateStorage.getInstance(getContext());
        wsSendTutorialDoneAsyncTask.execute(stateStorage.getToken(), tutorialsVoSelected, true);
    }

    public void showMessageSentTutorial() {
        Intent intent = new Intent(getContext(), AlertDialogActivity.class);
        intent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.main_tutorials_dialog_sent_title));
        intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.main_tutorials_dialog_sent_message));
        intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.main_tutorials_dialog_sent_button));
        intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        this.startActivity(intent);
    }

    public void showMessageErrorSentTutorial() {
        Intent intent = new Intent(getContext(), AlertDialogActivity.class);
        intent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.main_tutorials_dialog_sent_error_title));
        intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.main_tutorials_dialog_sent_error_message));
        intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.main_tutorials_dialog_sent_error_button));
        intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        this.startActivity(intent);
    }

    /* ****************************************************************
      Create new tutorial request
     *******************************************************************************/
    public void showMessageRequestTutorial() {
        // Three-button confirmation shown before the request is sent. Its answer returns to the
        // host activity under REQUEST_CODE_TUTORIAL_REQUEST_CONFIRMATION, not to this fragment.
        Intent intent = new Intent(getContext(), AlertDialogActivity.class);
        intent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.main_tutorials_request_dialog_sent_title));
        intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.main_tutorials_request_dialog_sent_message));
        intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.main_tutorials_request_dialog_sent_button_pos));
        intent.putExtra("ExtraNameAlertDialogButtonNeg", getString(R.string.main_tutorials_request_dialog_sent_button_neg));
        intent.putExtra("ExtraNameAlertDialogButtonNeutral", getString(R.string.main_tutorials_request_dialog_sent_button_neutral));
        intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        if (getActivity() != null) getActivity().startActivityForResult(intent, REQUEST_CODE_TUTORIAL_REQUEST_CONFIRMATION);
    }

    /**
     * Sends tutorialsVoSelected together with requestOption, passed through unchanged; the
     * selection must already have been read by getAndCheckTutorial. On success, the detail is
     * rebuilt from the selection in update mode.
     */
    public void sendRequestTutorialWs(Boolean requestOption) {
        if (wsRequestTutorialAsyncTask != null) {
            wsRequestTutorialAsyncTask.cancel(true);
            wsRequestTutorialAsyncTask = null;
        }

        wsRequestTutorialAsyncTask = new WsRequestTutorialAsyncTask();
        wsRequestTutorialAsyncTask.setListener(new WsRequestTutorialAsyncTask.OnTutorialRequestedListener() {
            @Override
            public void onTutorialRequestedListener() {
                showTutorialDetailFragment(tutorialsVoSelected, getStudent(tutorialsVoSelected.getIdStudent()), "type_detail_update");
                showMessageRequestedTutorial();
            }

            @Override
            public void onTutorialRequestedErrorListener(String error) {
                showMessageErrorRequestedTutorial();
            }

            @Override
            public void onExpiredSession() {
                Intent intent = new Intent(getContext(), MainActivity.class);
                intent.putExtra("extra_value_expired_session", getString(R.string.main_session_expired));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        StateStorage stateStorage = StateStorage.getInstance(getContext());
        wsRequestTutorialAsyncTask.execute(stateStorage.getToken(), tutorialsVoSelected, requestOption);
    }

    public void showMessageRequestedTutorial() {
        Intent intent = new Intent(getContext(), AlertDialogActivity.class);
        intent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.main_tutorials_requested_dialog_sent_title));
        intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.main_tutorials_requested_dialog_sent_message));
        intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.main_tutorials_requested_dialog_sent_button));
        intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        this.startActivity(intent);
    }

    public void showMessageErrorRequestedTutorial() {
        Intent intent = new Intent(getContext(), AlertDialogActivity.class);
        intent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.main_tutorials_requested_dialog_sent_error_title));
        intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.main_tutorials_requested_dialog_sent_error_message));
        intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.main_tutorials_requested_dialog_sent_error_button));
        intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        this.startActivity(intent);
    }

    /* ****************************************************************
      Update tutorial - Send family
     *******************************************************************************/
    private void sendSendFamilyTutorialWs() {
        // Sends the selected tutorial through the family task, reached from the finalize button.
        // On success, the detail reopens read-only in show mode.
        if (wsSendTutorialFamilyAsyncTask != null) {
            wsSendTutorialFamilyAsyncTask.cancel(true);
            wsSendTutorialFamilyAsyncTask = null;
        }

        wsSendTutorialFamilyAsyncTask = new WsSendTutorialFamilyAsyncTask();
        wsSendTutorialFamilyAsyncTask.setListener(new WsSendTutorialFamilyAsyncTask.OnTutorialSentListener() {
            @Override
            public void onTutorialSentListener() {
                showTutorialDetailFragment(tutorialsVoSelected, getStudent(tutorialsVoSelected.getIdStudent()), "type_detail_show");
                showMessageSendTutorialFamily();
            }

            @Override
            public void onTutorialSentErrorListener(String error) {
                showMessageErrorSendTutorialFamily();
            }

            @Override
            public void onExpiredSession() {
                Intent intent = new Intent(getContext(), MainActivity.class);
                intent.putExtra("extra_value_expired_session", getString(R.string.main_session_expired));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        StateStorage stateStorage = StateStorage.getInstance(getContext());
        wsSendTutorialFamilyAsyncTask.execute(stateStorage.getToken(), tutorialsVoSelected);
    }

    public void showMessageSendTutorialFamily() {
        // Uses the same update strings as showMessageSendTutorialStudent, so the finalize and
        // update paths show identical dialogs.
        Intent intent = new Intent(getContext(), AlertDialogActivity.class);
        intent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.main_tutorials_update_dialog_sent_title));
        intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.main_tutorials_update_dialog_sent_message));
        intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.main_tutorials_update_dialog_sent_button));
        intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        this.startActivity(intent);
    }

    public void showMessageErrorSendTutorialFamily() {
        Intent intent = new Intent(getContext(), AlertDialogActivity.class);
        intent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.main_tutorials_update_dialog_sent_error_title));
        intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.main_tutorials_update_dialog_sent_error_message));
        intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.main_tutorials_update_dialog_sent_error_button));
        intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        this.startActivity(intent);
    }

    /* ****************************************************************
      Update tutorial - Send student
     *******************************************************************************/
    private void updateTutorialWs() {
        // Sends the selection that was read with isUpdate true. On success, the detail is rebuilt
        // in update mode and the update dialog is shown.
        if (wsUpdateTutorialAsyncTask != null) {
            wsUpdateTutorialAsyncTask.cancel(true);
            wsUpdateTutorialAsyncTask = null;
        }

        wsUpdateTutorialAsyncTask = new WsUpdateTutorialAsyncTask();
        wsUpdateTutorialAsyncTask.setListener(new WsUpdateTutorialAsyncTask.OnTutorialUpdatedListener() {
            @Override
            public void onTutorialUpdatedListener() {
                showTutorialDetailFragment(tutorialsVoSelected, getStudent(tutorialsVoSelected.getIdStudent()), "type_detail_update");
                showMessageSendTutorialStudent();
            }

            @Override
            public void onTutorialUpdatedErrorListener(String error) {
                showMessageErrorSendTutorialStudent();
            }

            @Override
            public void onExpiredSession() {
                Intent intent = new Intent(getContext(), MainActivity.class);
                intent.putExtra("extra_value_expired_session", getString(R.string.main_session_expired));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        StateStorage stateStorage = StateStorage.getInstance(getContext());
        wsUpdateTutorialAsyncTask.execute(stateStorage.getToken(), tutorialsVoSelected);
    }

    public void showMessageSendTutorialStudent() {
        Intent intent = new Intent(getContext(), AlertDialogActivity.class);
        intent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.main_tutorials_update_dialog_sent_title));
        intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.main_tutorials_update_dialog_sent_message));
        intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.main_tutorials_update_dialog_sent_button));
        intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        this.startActivity(intent);
    }

    public void showMessageErrorSendTutorialStudent() {
        Intent intent = new Intent(getContext(), AlertDialogActivity.class);
        intent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.main_tutorials_update_dialog_sent_error_title));
        intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.main_tutorials_update_dialog_sent_error_message));
        intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.main_tutorials_update_dialog_sent_error_button));
        intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        this.startActivity(intent);
    }

    /* ****************************************************************
      Update tutorial - Assistance or absent student family
     *******************************************************************************/
    public void showMessageAssistanceTutorial() {
        // The assistance dialog returns its answer to the host activity under
        // REQUEST_CODE_ASSISTANCE_TUTORIAL. getActivity() is dereferenced directly here, so this
        // must only run while the fragment is attached.
        Intent intent = new Intent(getContext(), AlertDialogAssistanceTutorialActivity.class);
        getActivity().startActivityForResult(intent, REQUEST_CODE_ASSISTANCE_TUTORIAL);
    }

    public void finalizeTutorialWs() {
        // Finalizing delegates to the family send.
        sendSendFamilyTutorialWs();
    }

    /* ****************************************************************
      Finalize tutorial
     *******************************************************************************/
    public void saveStudentTutorialWs() {
        // Only student tutorials are sent; a null flag counts as false, so any other selection
        // does nothing.
        if (tutorialsVoSelected.getIsTutorialsStudent() != null && tutorialsVoSelected.getIsTutorialsStudent()) {
            sendStudentTutorialWs();
        }
    }

    private void sendStudentTutorialWs() {
        if (wsSendTutorialStudentAsyncTask != null) {
            wsSendTutorialStudentAsyncTask.cancel(true);
            wsSendTutorialStudentAsyncTask = null;
        }

        wsSendTutorialStudentAsyncTask = new WsSendTutorialStudentAsyncTask();
        wsSendTutorialStudentAsyncTask.setListener(new WsSendTutorialStudentAsyncTask.OnTutorialSentListener() {
            @Override
            public void onTutorialSentListener(TutorialsVo tutorialsVo) {

                // Adopts the tutorial returned by the task as the selection before rebuilding the
                // detail, so the detail and any later save or delete work on the returned copy
                // rather than on the form's object.
                tutorialsVoSelected = tutorialsVo;

                showTutorialDetailFragment(tutorialsVoSelected, getStudent(tutorialsVoSelected.getIdStudent()), "type_detail_update");
                showMessageFinalizedTutorialStudent();
            }

            @Override
            public void onTutorialSentErrorListener(String error) {
                showMessageErrorFinalizedTutorialStudent();
            }

            @Override
            public void onExpiredSession() {
                Intent intent = new Intent(getContext(), MainActivity.class);
                intent.putExtra("extra_value_expired_session", getString(R.string.main_session_expired));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        StateStorage stateStorage = StateStorage.getInstance(getContext());
        wsSendTutorialStudentAsyncTask.execute(stateStorage.getToken(), tutorialsVoSelected);
    }

    public void showMessageFinalizedTutorialStudent() {
        Intent intent = new Intent(getContext(), AlertDialogActivity.class);
        intent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.main_tutorials_finalize_dialog_save_title));
        intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.main_tutorials_finalize_dialog_save_message));
        intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.main_tutorials_finalize_dialog_save_button));
        intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        this.startActivity(intent);
    }

    public void showMessageErrorFinalizedTutorialStudent() {
        Intent intent = new Intent(getContext(), AlertDialogActivity.class);
        intent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.main_tutorials_finalize_dialog_save_error_title));
        intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.main_tutorials_finalize_dialog_save_error_message));
        intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.main_tutorials_finalize_dialog_save_error_button));
        intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        this.startActivity(intent);
    }

    /* ****************************************************************
      Absent Tutorial send
     *******************************************************************************/
    public void sendAbsentTutorialWs() {
        // Marks the selection absent; tutorialsVoSelected must already be set. On success, the
        // detail reopens read-only in show mode.
        if (wsSendTutorialAbsentAsyncTask != null) {
            wsSendTutorialAbsentAsyncTask.cancel(true);
            wsSendTutorialAbsentAsyncTask = null;
        }

        wsSendTutorialAbsentAsyncTask = new WsSendTutorialAbsentAsyncTask();
        wsSendTutorialAbsentAsyncTask.setListener(new WsSendTutorialAbsentAsyncTask.OnTutorialSentListener() {
            @Override
            public void onTutorialSentListener() {
                showTutorialDetailFragment(tutorialsVoSelected, getStudent(tutorialsVoSelected.getIdStudent()), "type_detail_show");
                showMessageAbsentTutorial();
            }

            @Override
            public void onTutorialSentErrorListener(String error) {
                showMessageErrorAbsentTutorial();
            }

            @Override
            public void onExpiredSession() {
                Intent intent = new Intent(getContext(), MainActivity.class);
                intent.putExtra("extra_value_expired_session", getString(R.string.main_session_expired));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        StateStorage stateStorage = StateStorage.getInstance(getContext());
        wsSendTutorialAbsentAsyncTask.execute(stateStorage.getToken(), tutorialsVoSelected);
    }

    public void showMessageAbsentTutorial() {
        Intent intent = new Intent(getContext(), AlertDialogActivity.class);
        intent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.main_tutorials_absent_dialog_sent_title));
        intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.main_tutorials_absent_dialog_sent_message));
        intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.main_tutorials_absent_dialog_sent_button));
        intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        this.startActivity(intent);
    }

    public void showMessageErrorAbsentTutorial() {
        Intent intent = new Intent(getContext(), AlertDialogActivity.class);
        intent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.main_tutorials_absent_dialog_sent_error_title));
        intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.main_tutorials_absent_dialog_sent_error_message));
        intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.main_tutorials_absent_dialog_sent_error_button));
        intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        this.startActivity(intent);
    }

    /* ****************************************************************
      Tutorial Accepted send
     *******************************************************************************/
    private void acceptTutorialWs(TutorialsVo tutorialsVo) {
        // Unlike the detail actions, accept and cancel take the tutorial from the row and send
        // only its id as a string, leaving tutorialsVoSelected untouched. The list refreshes on
        // the next onResume, for example when the result dialog closes.
        if (wsAcceptTutorialAsyncTask != null) {
            wsAcceptTutorialAsyncTask.cancel(true);
            wsAcceptTutorialAsyncTask = null;
        }

        wsAcceptTutorialAsyncTask = new WsAcceptTutorialAsyncTask();
        wsAcceptTutorialAsyncTask.setListener(new WsAcceptTutorialAsyncTask.OnTutorialAcceptedListener() {
            @Override
            public void onTutorialAcceptedListener() {
                showMessageAcceptTutorial();
            }

            @Override
            public void onTutorialAcceptedErrorListener(String error) {
                showMessageErrorAcceptTutorial();
            }

            @Override
            public void onExpiredSession() {
                Intent intent = new Intent(getContext(), MainActivity.class);
                intent.putExtra("extra_value_expired_session", getString(R.string.main_session_expired));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        StateStorage stateStorage = StateStorage.getInstance(getContext());
        // getIdTutorial() must be non-null for toString to work.
        wsAcceptTutorialAsyncTask.execute(stateStorage.getToken(), tutorialsVo.getIdTutorial().toString());
    }

    public void showMessageAcceptTutorial() {
        Intent intent = new Intent(getContext(), AlertDialogActivity.class);
        intent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.main_tutorials_accept_dialog_sent_title));
        intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.main_tutorials_accept_dialog_sent_message));
        intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.main_tutorials_accept_dialog_sent_button));
        intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        this.startActivity(intent);
    }

    public void showMessageErrorAcceptTutorial() {
        Intent intent = new Intent(getContext(), AlertDialogActivity.class);
        intent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.main_tutorials_accept_dialog_sent_error_title));
        intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.main_tutorials_accept_dialog_sent_error_message));
        intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.main_tutorials_accept_dialog_sent_error_button));
        intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        this.startActivity(intent);
    }

    /* ****************************************************************
      Tutorial Cancel send
     *******************************************************************************/
    private void cancelTutorialWs(TutorialsVo tutorialsVo) {
        // Shared by the row's cancel and reject buttons; it sends only the tutorial id.
        if (wsCancelTutorialAsyncTask != null) {
            wsCancelTutorialAsyncTask.cancel(true);
            wsCancelTutorialAsyncTask = null;
        }

        wsCancelTutorialAsyncTask = new WsCancelTutorialAsyncTask();
        wsCancelTutorialAsyncTask.setListener(new WsCancelTutorialAsyncTask.OnTutorialCanceledListener() {
            @Override
            public void onTutorialCanceledListener() {
                showMessageCancelTutorial();
            }

            @Override
            public void onTutorialCanceledErrorListener(String error) {
                showMessageErrorCancelTutorial();
            }

            @Override
            public void onExpiredSession() {
                Intent intent = new Intent(getContext(), MainActivity.class);
                intent.putExtra("extra_value_expired_session", getString(R.string.main_session_expired));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        StateStorage stateStorage = StateStorage.getInstance(getContext());
        wsCancelTutorialAsyncTask.execute(stateStorage.getToken(), tutorialsVo.getIdTutorial().toString());
    }

    public void showMessageCancelTutorial() {
        Intent intent = new Intent(getContext(), AlertDialogActivity.class);
        intent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.main_tutorials_cancel_dialog_sent_title));
        intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.main_tutorials_cancel_dialog_sent_message));
        intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.main_tutorials_cancel_dialog_sent_button));
        intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        this.startActivity(intent);
    }

    public void showMessageErrorCancelTutorial() {
        Intent intent = new Intent(getContext(), AlertDialogActivity.class);
        intent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.main_tutorials_cancel_dialog_sent_error_title));
        intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.main_tutorials_cancel_dialog_sent_error_message));
        intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.main_tutorials_cancel_dialog_sent_error_button));
        intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        this.startActivity(intent);
    }

    /* ****************************************************************
     * Utilidades
     *******************************************************************************/
    public void closeSoftKeyBoard() {
        // Hides the keyboard for whichever view in the activity has focus. With no focused view or
        // no activity, the exception is printed and nothing else happens.
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void deleteTutorialWs() {
        // Deletes only student tutorials, by id; other selections do nothing. On success, the
        // dialog is shown and showTutorialDetailFragment is then called with null and an empty
        // type, which hides the detail fragment and every action button.
        if (tutorialsVoSelected.getIsTutorialsStudent() != null && tutorialsVoSelected.getIsTutorialsStudent()) {
            if (wsDeleteTutorialStudentAsyncTask != null) {
                wsDeleteTutorialStudentAsyncTask.cancel(true);
                wsDeleteTutorialStudentAsyncTask = null;
            }

            wsDeleteTutorialStudentAsyncTask = new WsDeleteTutorialStudentAsyncTask();
            wsDeleteTutorialStudentAsyncTask.setListener(new WsDeleteTutorialStudentAsyncTask.OnTutorialDeletedListener() {
                @Override
                public void onTutorialDeletedListener() {
                    showMessageDeleteTutorial();
                    showTutorialDetailFragment(null, null, "");
                }

                @Override
                public void onTutorialDeletedErrorListener(String error) {
                    showMessageErrorDeleteTutorial();
                }

                @Override
                public void onExpiredSession() {
                    // The expired session is handled differently here: a toast, then a call on the
                    // host cast to MainActivity, so this path requires that activity as host.
                    Toast.makeText(getContext(), getString(R.string.main_session_expired), Toast.LENGTH_LONG).show();
                    ((MainActivity) getActivity()).goToLogoutExpiredSession();
                }
            });

            StateStorage stateStorage = StateStorage.getInstance(getContext());
            wsDeleteTutorialStudentAsyncTask.execute(stateStorage.getToken(), tutorialsVoSelected.getIdTutorial().toString());
        }
    }

    public void showMessageDeleteTutorial() {
        Intent intent = new Intent(getContext(), AlertDialogActivity.class);
        intent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.main_tutorials_delete_dialog_sent_title));
        intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.main_tutorials_delete_dialog_sent_message));
        intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.main_tutorials_delete_dialog_sent_button));
        intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        this.startActivity(intent);
    }

    public void showMessageErrorDeleteTutorial() {
        Intent intent = new Intent(getContext(), AlertDialogActivity.class);
        intent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.main_tutorials_delete_dialog_sent_error_title));
        intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.main_tutorials_delete_dialog_sent_error_message));
        intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.main_tutorials_delete_dialog_sent_error_button));
        intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        this.startActivity(intent);
    }


    public void showMessageFinalizeTutorial() {

    }
}
