/*
 * Lists the tutorials of one student for a tutor and runs every action on them through web-service
 * tasks and dialog activities. A load task fills tutorialsItemsList, and updateList copies it into
 * the adapter, which sorts the rows and sets each row's buttons and click from its state string. A
 * row click or a new-tutorial choice puts a detail panel into the activity's fragment manager. The
 * action buttons copy the edited tutorial from that panel into tutorialsVoSelected and open a
 * dialog activity, and the host activity then calls one of the public send methods, which read
 * tutorialsVoSelected and isTutorialDone. Student names come from a stored student list that a
 * background load replaces when the server answers.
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
import com.dravirio.docentes.comunication.WsDeleteTutorialAsyncTask;
import com.dravirio.docentes.comunication.WsLoadNotificationsByEmployedAsyncTask;
import com.dravirio.docentes.comunication.WsLoadSupervisedByTutorAsyncTask;
import com.dravirio.docentes.comunication.WsLoadTutorialsFamilyHistorialAsyncTask;
import com.dravirio.docentes.comunication.WsLoadTutorialsFamilyTrimesterAsyncTask;
import com.dravirio.docentes.comunication.WsNotificationMarkReadAsyncTask;
import com.dravirio.docentes.comunication.WsRequestTutorialAsyncTask;
import com.dravirio.docentes.comunication.WsSendTimetableTutorialsAsyncTask;
import com.dravirio.docentes.comunication.WsSendTutorialAbsentAsyncTask;
import com.dravirio.docentes.comunication.WsSendTutorialDoneAsyncTask;
import com.dravirio.docentes.comunication.WsSendTutorialFamilyAsyncTask;
import com.dravirio.docentes.comunication.WsSendTutorialStudentAsyncTask;
import com.dravirio.docentes.comunication.WsUpdateTutorialAsyncTask;
import com.dravirio.docentes.models.CentersVo;
import com.dravirio.docentes.models.NotificationsVo;
import com.dravirio.docentes.models.StudentVo;
import com.dravirio.docentes.models.TutorialsVo;
import com.dravirio.docentes.storage.StateStorage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Screen listing one student's family and student tutorials, for either the current trimester or
 * the historical record, with a detail or timetable panel in a shared content frame and action
 * buttons that follow that panel's mode. Every network call runs in a task held in its own field.
 * Starting the same call again cancels the earlier one. onPause cancels the loads, and onDestroy
 * cancels the sends.
 */
public class StudentTutorialsFamilyFragment extends Fragment {

    /**
     * Bundle keys that newInstance writes and onCreate reads back; the two sides must use the same
     * keys or the student and year flag arrive as null and false.
     */
    private static final String ARG_STUDENT = "arg_student";
    private static final String ARG_IS_CURRENT_YEAR = "arg_is_current_year";

    /**
     * Request codes for the dialog activities. The dialogs are started on the host activity rather
     * than on this fragment, so the results reach that activity under these codes, which is why
     * they are public.
     */
    public static final int REQUEST_CODE_NEW_TUTORIAL_OPTIONS = 2121;

    public static final int REQUEST_CODE_TUTORIAL_REQUEST_CONFIRMATION = 2122;

    public static final int REQUEST_CODE_FINALIZE_TUTORIAL = 2222;

    public static final int REQUEST_CODE_ACCEPT_TUTORIAL_PENDING_FAMILY = 2421;

    public static final int REQUEST_CODE_ASSISTANCE_TUTORIAL = 2322;

    /**
     * The detail panel is added to the activity's fragment manager under this tag, and
     * getAndCheckTutorial and hideTutorialDetailFragment find it again only through the same tag.
     */
    private static final String TAG_FRAGMENT_TRANSACTION_TUTORIAL_DETAIL = "tag_fragment_tutorial_detail";

    /**
     * The timetable panel uses this tag, both when it is put into the shared frame and when
     * getAndCheckTutorialTimetable and hideTutorialConfigurationTimetableFragment look it up.
     */
    private static final String TAG_FRAGMENT_TRANSACTION_TUTORIAL_TIMETABLE = "tag_fragment_tutorial_timetable";

    /**
     * loadTutorialsWs compares the period case-insensitively against PERIOD_TRIMESTER only, so any
     * other string, PERIOD_HISTORICAL included, selects the historical load.
     */
    private static final String PERIOD_TRIMESTER = "period_trimester";

    private static final String PERIOD_HISTORICAL = "period_historical";

    private RecyclerView recyclerView;

    private TutorialsRecyclerViewAdapter tutorialsRecyclerViewAdapter;

    private TextView noTutorialsTextView;

    private ProgressBar progressBarView;

    /**
     * The student whose tutorials are shown. It is set from the arguments or by updateYear and is
     * used for the load request, for new tutorials and for matching notifications. It must be
     * non-null when onCreateView runs, because notificationMarkRead reads its id as soon as the
     * stored inbox has any entry.
     */
    private StudentVo studentVo;

    /**
     * Turns a tutorial's student id into a display name or a StudentVo. onCreate reads it from
     * stored JSON, and loadStudentsWs replaces it when the server answers, so rows bound before
     * that answer use the stored names.
     */
    private List<StudentVo> studentVoList;

    /**
     * The last list a load delivered. updateList copies it into the adapter's own list. Until the
     * first load replaces it, this field and the adapter's rows are one and the same list object.
     */
    private List<TutorialsVo> tutorialsItemsList;

    /**
     * Timetable entries read from the timetable panel by getAndCheckTutorialTimetable.
     * sendTutorialTimetableWs hands them to its task and then sets this field to null.
     */
    private List<TutorialsVo> tutorialsTimetableList;

    private boolean isTutorialDone = false;

    /**
     * When false, the trimester button and the new-tutorial button are hidden and only the
     * historical list is loaded. The flag is also passed to every detail panel.
     */
    private boolean isCurrentYear = false;

    /**
     * The tutorial the pending action works on. getAndCheckTutorial sets it from the detail panel,
     * a confirm click on a PDTE_FAMILIA row sets it, and a student finalize reply replaces it. The
     * public send methods read it later, after a dialog has closed, so it must still hold the same
     * tutorial when the host activity calls back.
     */
    private TutorialsVo tutorialsVoSelected;

    private Button newTutorialButton;

    private Button trimesterButton;

    private Button historicButton;

    /**
     * The five action buttons below the panel. Every method that shows or hides a panel sets all
     * five visibilities, so only the buttons for the current panel mode are shown.
     */
    private Button createTutorialButton;

    private Button createDoneTutorialButton;

    private Button finalizeTutorialButton;

    private Button updateTutorialButton;

    private Button sentTutorialTimetableButton;


    /**
     * Builds the fragment with the student as a parcelable and the year flag as a boolean.
     * isCurrentYear must not be null: putBoolean takes a primitive, and unboxing a null Boolean
     * throws NullPointerException.
     */
    public static StudentTutorialsFamilyFragment newInstance(StudentVo studentVo, Boolean isCurrentYear) {
        StudentTutorialsFamilyFragment fragment = new StudentTutorialsFamilyFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_STUDENT, studentVo);
        args.putBoolean(ARG_IS_CURRENT_YEAR, isCurrentYear);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The stored list gives row names straight away. loadStudentsWs below replaces it with the
        // server's list when that request succeeds.
        studentVoList = StudentVo.fromJson(StateStorage.getInstance(getContext()).getStudentList());

        // The student load uses only the stored token and center, not studentVo, so it can start
        // before the arguments are read.
        loadStudentsWs();

        // Without arguments, studentVo stays null and isCurrentYear stays false, and the screen
        // then starts in historical mode.
        if (getArguments() != null) {
            studentVo = getArguments().getParcelable(ARG_STUDENT);
            isCurrentYear = getArguments().getBoolean(ARG_IS_CURRENT_YEAR);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_student_tutorials_family, container, false);

        progressBarView = (ProgressBar)view.findViewById(R.id.id_progress_bar_managements_tutorials);

        noTutorialsTextView = (TextView)view.findViewById(R.id.id_text_view_managements_tutorials_no_tutorial);

        newTutorialButton = (Button)view.findViewById(R.id.id_button_managements_tutorials_new);

        // A local variable is enough for this button, because only its click listener uses it.
        Button configureTimetableButton = (Button)view.findViewById(R.id.id_button_managements_tutorials_configure_timetable);

        trimesterButton = (Button)view.findViewById(R.id.id_button_managements_tutorials_trimester);

        historicButton = (Button)view.findViewById(R.id.id_button_managements_tutorials_hisotirc);

        createTutorialButton = (Button)view.findViewById(R.id.id_button_managements_tutorials_create);

        createDoneTutorialButton = (Button)view.findViewById(R.id.id_button_managements_tutorials_create_done);

        finalizeTutorialButton = (Button)view.findViewById(R.id.id_button_managements_tutorial_finalize);

        updateTutorialButton = (Button)view.findViewById(R.id.id_button_managements_tutorial_update);

        sentTutorialTimetableButton = (Button)view.findViewById(R.id.id_button_managements_tutorial_send_timetable);

        // The two period buttons work as a pair: selecting one clears the other and starts the
        // load for its period. Any open detail panel is hidden, together with all action buttons,
        // because it came from the list being replaced.
        trimesterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadTutorialsWs(PERIOD_TRIMESTER);
                trimesterButton.setSelected(true);
                historicButton.setSelected(false);

                hideTutorialDetailFragment();
            }
        });

        historicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadTutorialsWs(PERIOD_HISTORICAL);
                trimesterButton.setSelected(false);
                historicButton.setSelected(true);

                hideTutorialDetailFragment();
            }
        });

        // In a past year the trimester button is removed and the historical button starts
        // selected, which matches the load that onResume picks from the same flag.
        if (isCurrentYear){
            trimesterButton.setVisibility(View.VISIBLE);
            trimesterButton.setSelected(true);
            historicButton.setSelected(false);
        }else{
            trimesterButton.setVisibility(View.GONE);
            trimesterButton.setSelected(false);
            historicButton.setSelected(true);
        }

        newTutorialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMessageNewTutorial();
            }
        });

        // New tutorials can be started only in the current year, and this matches the visibility
        // that updateYear sets.
        if (isCurrentYear){
            newTutorialButton.setVisibility(View.VISIBLE);
        }else{
            newTutorialButton.setVisibility(View.GONE);
        }

        configureTimetableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragmentTutorialConfigurationTimetable();
            }
        });

        // The four edit buttons follow one pattern. They copy the tutorial out of the detail panel
        // into tutorialsVoSelected and stop if that gives null. Create, done and finalize then
        // open a confirming dialog whose answer goes to the host activity, while update sends at
        // once. The keyboard is closed only when the check passes.
        createTutorialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getAndCheckTutorial(false)) {
                    showMessageRequestTutorial();
                    closeSoftKeyBoard();
                }
            }
        });

        // Shown only in the "type_detail_new_done" panel. This records a tutorial that has already
        // taken place, and it asks for assistance first through a separate dialog activity.
        createDoneTutorialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getAndCheckTutorial(false)) {
                    showMessageAssistanceTutorial();
                    closeSoftKeyBoard();
                }
            }
        });

        // Shown only for an accepted tutorial in update mode. The answer to the finalize dialog
        // later reaches finalizeTutorialWs through the host activity.
        finalizeTutorialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getAndCheckTutorial(false)) {
                    showMessageFinalizeTutorial();
                    closeSoftKeyBoard();
                }
            }
        });

        // The one edit action that needs no dialog. It asks the panel for the update form of the
        // tutorial by passing true, and then calls updateTutorialWs directly.
        updateTutorialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getAndCheckTutorial(true)) {
                    updateTutorialWs();
                    closeSoftKeyBoard();
                }
            }
        });

        // The timetable send does not use tutorialsVoSelected. It needs a non-empty list taken
        // from the timetable panel.
        sentTutorialTimetableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getAndCheckTutorialTimetable()) {
                    sendTutorialTimetableWs();
                    closeSoftKeyBoard();
                }
            }
        });

        recyclerView = (RecyclerView) view.findViewById(R.id.id_recycler_view_managements_tutorials);

        // The adapter keeps this list object as its rows and sorts it in place, so until a load
        // replaces the field, both names point to one list.
        tutorialsItemsList = new ArrayList<>();

        tutorialsRecyclerViewAdapter = new TutorialsRecyclerViewAdapter(tutorialsItemsList);

        recyclerView.setAdapter(tutorialsRecyclerViewAdapter);

        // Runs once for each view creation. It reads studentVo, so it depends on onCreate having
        // already taken the student from the arguments.
        notificationMarkRead();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume starts a new load for the period that matches the year. onPause cancels that
        // load again if the screen is left before the reply arrives.
        if (isCurrentYear){
            loadTutorialsWs(PERIOD_TRIMESTER);
        }else{
            loadTutorialsWs(PERIOD_HISTORICAL);
        }
    }

    /**
     * Only the load tasks held in fields are cancelled here. A send or update keeps going while
     * the screen is paused, so its result is still shown; it is cancelled only in onDestroy.
     * Mark-read and notification-load tasks are local variables and are not cancelled here.
     */
    @Override
    public void onPause() {
        if (WsLoadTutorialsFamilyTrimesterAsyncTask!=null){
            WsLoadTutorialsFamilyTrimesterAsyncTask.cancel(true);
            WsLoadTutorialsFamilyTrimesterAsyncTask = null;
        }

        if (wsLoadTutorialsFamilyHistorialAsyncTask!=null){
            wsLoadTutorialsFamilyHistorialAsyncTask.cancel(true);
            wsLoadTutorialsFamilyHistorialAsyncTask = null;
        }

        if (wsLoadSupervisedByTutorAsyncTask!=null){
            wsLoadSupervisedByTutorAsyncTask.cancel(true);
            wsLoadSupervisedByTutorAsyncTask = null;
        }

        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Sends are cancelled only here, so one still running while the screen is paused can
        // finish and show its result.
        if (wsSendTimetableTutorialsAsyncTask!=null){
            wsSendTimetableTutorialsAsyncTask.cancel(true);
            wsSendTimetableTutorialsAsyncTask = null;
        }

        if (wsRequestTutorialAsyncTask!=null){
            wsRequestTutorialAsyncTask.cancel(true);
            wsRequestTutorialAsyncTask = null;
        }

        if (wsSendTutorialDoneAsyncTask!=null){
            wsSendTutorialDoneAsyncTask.cancel(true);
            wsSendTutorialDoneAsyncTask = null;
        }

        if (wsSendTutorialFamilyAsyncTask!=null){
            wsSendTutorialFamilyAsyncTask.cancel(true);
            wsSendTutorialFamilyAsyncTask = null;
        }

        if (wsSendTutorialStudentAsyncTask!=null){
            wsSendTutorialStudentAsyncTask.cancel(true);
            wsSendTutorialStudentAsyncTask = null;
        }

        if (wsUpdateTutorialAsyncTask!=null){
            wsUpdateTutorialAsyncTask.cancel(true);
            wsUpdateTutorialAsyncTask = null;
        }

        if (wsSendTutorialAbsentAsyncTask!=null){
            wsSendTutorialAbsentAsyncTask.cancel(true);
            wsSendTutorialAbsentAsyncTask = null;
        }

        if (wsAcceptTutorialAsyncTask!=null){
            wsAcceptTutorialAsyncTask.cancel(true);
            wsAcceptTutorialAsyncTask = null;
        }

        if (wsCancelTutorialAsyncTask!=null){
            wsCancelTutorialAsyncTask.cancel(true);
            wsCancelTutorialAsyncTask = null;
        }

        if (wsDeleteTutorialAsyncTask!=null){
            wsDeleteTutorialAsyncTask.cancel(true);
            wsDeleteTutorialAsyncTask = null;
        }

        super.onDestroy();
    }

    /**
     * Lets the host switch to another student or year without making a new fragment. It touches
     * the buttons directly, so the view must already exist. It reloads for the new period and
     * hides the panel. It does not rerun notificationMarkRead or change the arguments, so a
     * recreated fragment starts again from the student it was built with.
     */
    public void updateYear(StudentVo studentVo, Boolean isCurrentYear){
        this.studentVo = studentVo;
        this.isCurrentYear = isCurrentYear;
        if (isCurrentYear){
            trimesterButton.setVisibility(View.VISIBLE);
            trimesterButton.setSelected(true);
            historicButton.setSelected(false);
            loadTutorialsWs(PERIOD_TRIMESTER);
            newTutorialButton.setVisibility(View.VISIBLE);
        }else{
            trimesterButton.setVisibility(View.GONE);
            trimesterButton.setSelected(false);
            historicButton.setSelected(true);
            loadTutorialsWs(PERIOD_HISTORICAL);
            newTutorialButton.setVisibility(View.GONE);
        }

        hideTutorialDetailFragment();
    }

    // START AsyncTask Load Student
    private WsLoadSupervisedByTutorAsyncTask wsLoadSupervisedByTutorAsyncTask;

    /**
     * Refreshes studentVoList in the background. A running load is cancelled first, so only the
     * newest request can deliver a list. When no center is stored, or the stored center has no id,
     * the task is created but never executed, and the stored list stays in use.
     */
    private void loadStudentsWs(){
        if (wsLoadSupervisedByTutorAsyncTask!=null){
            wsLoadSupervisedByTutorAsyncTask.cancel(true);
            wsLoadSupervisedByTutorAsyncTask = null;
        }

        wsLoadSupervisedByTutorAsyncTask = new WsLoadSupervisedByTutorAsyncTask(getContext());
        wsLoadSupervisedByTutorAsyncTask.setListener(new WsLoadSupervisedByTutorAsyncTask.OnSupervisedLoadedListener() {
            @Override
            public void onSupervisedLoadedListener(List<StudentVo> studentVoList) {
                StudentTutorialsFamilyFragment.this.studentVoList = studentVoList;
            }

            // A failed load keeps whatever list studentVoList already holds, so names keep coming
            // from the stored JSON.
            @Override
            public void onSupervisedLoadedErrorListener(String messageError) {

            }

            @Override
            public void onExpiredSession() {
                // An expired session starts MainActivity with a message extra. Because of
                // CLEAR_TOP, the activities above MainActivity are closed if it is already in the
                // task. Every listener in this class handles expiry the same way.
                Intent intent = new Intent(getContext(), MainActivity.class);
                intent.putExtra("extra_value_expired_session", getString(R.string.main_session_expired));
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        StateStorage stateStorage = StateStorage.getInstance(getContext());
        CentersVo centersVo = CentersVo.fromJson(stateStorage.getCenterSelected());
        if (centersVo!=null && centersVo.getIdCenter()!=null){
            String idCenter = centersVo.getIdCenter().toString();
            wsLoadSupervisedByTutorAsyncTask.execute(stateStorage.getToken(), idCenter);
        }
    }
    // END AsyncTask Load Student


    // START AsyncTask Load Tutorials
    private WsLoadTutorialsFamilyTrimesterAsyncTask WsLoadTutorialsFamilyTrimesterAsyncTask;

    private WsLoadTutorialsFamilyHistorialAsyncTask wsLoadTutorialsFamilyHistorialAsyncTask;

    private void loadTutorialsWs(String period){
        // Both period loads are cancelled whichever period is asked for, so at most one load task
        // is held at a time.
        if (WsLoadTutorialsFamilyTrimesterAsyncTask!=null){
            WsLoadTutorialsFamilyTrimesterAsyncTask.cancel(true);
            WsLoadTutorialsFamilyTrimesterAsyncTask = null;
        }

        if (wsLoadTutorialsFamilyHistorialAsyncTask!=null){
            wsLoadTutorialsFamilyHistorialAsyncTask.cancel(true);
            wsLoadTutorialsFamilyHistorialAsyncTask = null;
        }

        // The spinner is hidden again in both the success callback and the error callback of
        // whichever load runs.
        progressBarView.setVisibility(View.VISIBLE);

        if (period.equalsIgnoreCase(PERIOD_TRIMESTER)){
            WsLoadTutorialsFamilyTrimesterAsyncTask = new WsLoadTutorialsFamilyTrimesterAsyncTask();
            WsLoadTutorialsFamilyTrimesterAsyncTask.setListener(new WsLoadTutorialsFamilyTrimesterAsyncTask.OnTutorialsLoadedListener() {
                @Override
                public void onTutorialsLoadedListener(List<TutorialsVo> tutorialsItemsList) {
                    StudentTutorialsFamilyFragment.this.tutorialsItemsList = tutorialsItemsList;

                    // updateList applies the rows 200 ms later, but the empty-text choice below
                    // uses the new list now. With zero tutorials, the message appears at once, and
                    // the old rows stay until the delayed update clears them.
                    updateList();

                    if (StudentTutorialsFamilyFragment.this.tutorialsItemsList.size() > 0) {
                        noTutorialsTextView.setVisibility(View.GONE);
                    } else {
                        noTutorialsTextView.setVisibility(View.VISIBLE);
                    }

                    progressBarView.setVisibility(View.GONE);
                }

                @Override
                public void onTutorialsLoadedErrorListener(String messageError) {
                    // On error the adapter's rows are cleared, and the no-tutorials text is shown.
                    // A new list is passed so the adapter's own list is not handed to update().
                    tutorialsItemsList = new ArrayList<>();
                    tutorialsRecyclerViewAdapter.update(tutorialsItemsList);
                    progressBarView.setVisibility(View.GONE);
                    noTutorialsTextView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onExpiredSession() {
                    Intent intent = new Intent(getContext(), MainActivity.class);
                    intent.putExtra("extra_value_expired_session", getString(R.string.main_session_expired));
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            });
            StateStorage stateStorage = StateStorage.getInstance(getContext());
            // The request takes the stored token, the student's family code and the student id as
            // a string. getIdStudent() must be non-null here, or toString() throws before the task
            // starts.
            WsLoadTutorialsFamilyTrimesterAsyncTask.execute(stateStorage.getToken(), studentVo.getFamilyCode(), studentVo.getIdStudent().toString());
        }else{
            // The historical branch builds a different task, but its three callbacks do the same
            // things as in the trimester branch.
            wsLoadTutorialsFamilyHistorialAsyncTask = new WsLoadTutorialsFamilyHistorialAsyncTask();
            wsLoadTutorialsFamilyHistorialAsyncTask.setListener(new WsLoadTutorialsFamilyHistorialAsyncTask.OnTutorialsLoadedListener() {
                @Override
                public void onTutorialsLoadedListener(List<TutorialsVo> tutorialsItemsList) {
                    StudentTutorialsFamilyFragment.this.tutorialsItemsList = tutorialsItemsList;

                    updateList();

                    if (StudentTutorialsFamilyFragment.this.tutorialsItemsList.size() > 0) {
                        noTutorialsTextView.setVisibility(View.GONE);
                    } else {
                        noTutorialsTextView.setVisibility(View.VISIBLE);
                    }

                    progressBarView.setVisibility(View.GONE);
                }

                @Override
                public void onTutorialsLoadedErrorListener(String messageError) {
                    tutorialsItemsList = new ArrayList<>();
                    tutorialsRecyclerViewAdapter.update(tutorialsItemsList);
                    progressBarView.setVisibility(View.GONE);
                    noTutorialsTextView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onExpiredSession() {
                    Intent intent = new Intent(getContext(), MainActivity.class);
                    intent.putExtra("extra_value_expired_session", getString(R.string.main_session_expired));
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            });
            StateStorage stateStorage = StateStorage.getInstance(getContext());
            wsLoadTutorialsFamilyHistorialAsyncTask.execute(stateStorage.getToken(), studentVo.getFamilyCode(), studentVo.getIdStudent().toString());
        }
    }
    // END AsyncTask Load Tutorials


    // START update List
    private void updateList(){
        // Posts the refresh with a 200 ms delay on a Handler bound to the calling thread's looper.
        // When the refresh runs, it scrolls to the first row and then copies tutorialsItemsList as
        // the field stands at that moment, not when it was posted. So two loads that finish within
        // 200 ms both end up showing the later list.
        if (tutorialsRecyclerViewAdapter !=null) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The RecyclerView must have a layout manager by now, because
                    // getLayoutManager() is used without a null check.
                    recyclerView.getLayoutManager().scrollToPosition(0);
                    tutorialsRecyclerViewAdapter.update(tutorialsItemsList);
                }
            }, 200);
        }
    }
    // END update List


    // START adapter tutorials list
    public class TutorialsRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<TutorialsVo> dataList;

        /**
         * Sorts the caller's list in place and keeps that same object as its rows, so the caller
         * sees the sorted order too.
         */
        public TutorialsRecyclerViewAdapter(List<TutorialsVo> dataList) {
            this.dataList = dataList;
            Collections.sort(this.dataList);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tutorials_item_list, parent, false);
            return new TutorialViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            TutorialsVo vo = dataList.get(position);
            ((TutorialViewHolder) viewHolder).bindTutorialView(vo);
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }


        /**
         * Replaces the rows with a sorted copy of items and redraws them all. items must not be
         * dataList itself, because clear() would empty it before addAll and leave no rows. For
         * example, items [t2, t1] where t1 sorts first become rows [t1, t2].
         */
        void update(List<TutorialsVo> items) {
            dataList.clear();
            dataList.addAll(items);
            Collections.sort(dataList);
            notifyDataSetChanged();
        }

        /**
         * Holds the row's views once per holder. bindTutorialView sets all of them on each bind,
         * because a holder is reused for other tutorials as the list scrolls.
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

            private TutorialViewHolder(View itemView) {
                super(itemView);
                holderView = itemView;

                studentTextView = (TextView)holderView.findViewById(R.id.id_text_view_item_tutorials_student);
                dateTextView = (TextView)holderView.findViewById(R.id.id_text_view_item_tutorials_date);
                stateTextView = (TextView)holderView.findViewById(R.id.id_text_view_item_tutorials_state);

                confirmButton = (Button)holderView.findViewById(R.id.id_button_tutorials_confirm);
                cancelButton = (Button)holderView.findViewById(R.id.id_button_tutorials_cancel);
                deleteButton = (Button)holderView.findViewById(R.id.id_button_tutorials_delete);
                rejectButton = (Button)holderView.findViewById(R.id.id_button_tutorials_reject);
                editButton = (Button)holderView.findViewById(R.id.id_button_tutorials_change);
            }

            /**
             * Stores the tutorial as the row's tag, which the row click and the nested buttons
             * read back. The name line shows one of four things: the plain name for a student
             * tutorial, the name inside the "family of" string for a family tutorial, the
             * free-slot text when there is no student and the state is LIBRE, or nothing.
             * getState() must be non-null for every tutorial, because the state checks below call
             * it.
             */
            private void bindTutorialView(TutorialsVo vo){
                holderView.setTag(vo);

                if(vo.getIdStudent()!=null){
                    if (vo.getIsTutorialsStudent()!=null && vo.getIsTutorialsStudent()){
                        studentTextView.setText(getNameStudent(vo.getIdStudent()));
                    }else {
                        studentTextView.setText(getString(R.string.main_tutorials_family_of, getNameStudent(vo.getIdStudent())));
                    }
                }else if (vo.getState().equalsIgnoreCase("LIBRE")){
                    studentTextView.setText(getString(R.string.main_tutorials_time_available));
                }else {
                    studentTextView.setText("");
                }

                // The date and the start and end times fill the three placeholders of one
                // formatted string.
                dateTextView.setText(getString(R.string.main_tutorials_date_time, vo.getDateString(), vo.getTimeInitialString(), vo.getTimeFinalString()));

                // The row buttons are nested three levels below the row view that carries the tutorial as tag
                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TutorialsVo vo = (TutorialsVo) ((View) view.getParent().getParent().getParent()).getTag();
                        // Confirm is shown only for PDTE_FAMILIA and PDTE_PROFESOR. A
                        // family-pending tutorial is kept in tutorialsVoSelected and goes through
                        // a confirmation dialog first, after which sendAcceptTutorialFamily
                        // accepts it. Any other tutorial, which in practice means PDTE_PROFESOR,
                        // is accepted at once by its id.
                        if (vo.getState().equalsIgnoreCase("PDTE_FAMILIA")){
                            tutorialsVoSelected = vo;
                            showMessageAcceptTutorialFamily();
                        }else {
                            acceptTutorialWs((TutorialsVo) ((View) view.getParent().getParent().getParent()).getTag());
                        }
                    }
                });

                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Cancel, shown for ACEPTADO and PDTE_FAMILIA, and reject, shown for
                        // PDTE_PROFESOR, both call cancelTutorialWs, with no confirmation dialog
                        // in either case.
                        cancelTutorialWs((TutorialsVo) ((View) view.getParent().getParent().getParent()).getTag());
                    }
                });

                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Delete is shown only on a LIBRE slot. It removes the slot by id without
                        // asking for confirmation.
                        deleteTutorialWs((TutorialsVo) ((View) view.getParent().getParent().getParent()).getTag());
                    }
                });

                rejectButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        cancelTutorialWs((TutorialsVo) ((View) view.getParent().getParent().getParent()).getTag());
                    }
                });

                // Edit carries the tutorial as its own tag instead of reading it from the row
                // three levels up, and each state branch below hides it.
                editButton.setTag(vo);
                editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showTutorialDetailFragment((TutorialsVo)view.getTag(), getStudent(((TutorialsVo)view.getTag()).getIdStudent()), "type_detail_update");
                    }
                });

                // Each state branch sets the label, the background, all five buttons and the row
                // click, so a reused holder does not keep another state's controls. States are
                // compared ignoring case. A state outside these eight matches no branch and leaves
                // those views as the holder last had them.
                if (vo.getState().equalsIgnoreCase("AUSENTE")){
                    stateTextView.setText(getString(R.string.main_tutorials_state_absent));
                    holderView.setBackgroundResource(R.drawable.color_white_selector);

                    cancelButton.setVisibility(View.GONE);
                    deleteButton.setVisibility(View.GONE);
                    rejectButton.setVisibility(View.GONE);
                    confirmButton.setVisibility(View.GONE);
                    editButton.setVisibility(View.GONE);

                    // Closed states (AUSENTE, REALIZADA and both CANCELADO states) open the panel
                    // read-only with "type_detail_show". ACEPTADO and both pending states open it
                    // with "type_detail_update".
                    holderView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showTutorialDetailFragment((TutorialsVo)view.getTag(), getStudent(((TutorialsVo)view.getTag()).getIdStudent()), "type_detail_show");
                        }
                    });
                }else if (vo.getState().equalsIgnoreCase("ACEPTADO")){
                    stateTextView.setText(getString(R.string.main_tutorials_state_accepted));

                    cancelButton.setVisibility(View.VISIBLE);
                    deleteButton.setVisibility(View.GONE);
                    confirmButton.setVisibility(View.GONE);
                    rejectButton.setVisibility(View.GONE);

                    holderView.setBackgroundResource(R.drawable.color_green_selector);

                    editButton.setVisibility(View.GONE);

                    // An accepted tutorial can only be cancelled from its row. Finalizing is done
                    // from the update panel, which shows the finalize button for ACEPTADO.
                    holderView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showTutorialDetailFragment((TutorialsVo)view.getTag(), getStudent(((TutorialsVo)view.getTag()).getIdStudent()), "type_detail_update");
                        }
                    });
                }else if (vo.getState().equalsIgnoreCase("LIBRE")){
                    stateTextView.setText(getString(R.string.main_tutorials_state_available));

                    cancelButton.setVisibility(View.GONE);
                    deleteButton.setVisibility(View.VISIBLE);
                    confirmButton.setVisibility(View.GONE);
                    rejectButton.setVisibility(View.GONE);

                    holderView.setBackgroundResource(R.drawable.color_white_selector);

                    editButton.setVisibility(View.GONE);

                    // A free slot has no student, so null is passed, and the panel opens in create
                    // mode with the slot's own tutorial object, not a blank one.
                    holderView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showTutorialDetailFragment((TutorialsVo)view.getTag(), null, "type_detail_new_create");
                        }
                    });
                }else if (vo.getState().equalsIgnoreCase("REALIZADA")){
                    stateTextView.setText(getString(R.string.main_tutorials_state_done));

                    cancelButton.setVisibility(View.GONE);
                    deleteButton.setVisibility(View.GONE);
                    confirmButton.setVisibility(View.GONE);
                    rejectButton.setVisibility(View.GONE);

                    holderView.setBackgroundResource(R.drawable.color_white_selector);

                    editButton.setVisibility(View.GONE);

                    holderView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showTutorialDetailFragment((TutorialsVo)view.getTag(), getStudent(((TutorialsVo)view.getTag()).getIdStudent()), "type_detail_show");
                        }
                    });
                }else if (vo.getState().equalsIgnoreCase("PDTE_FAMILIA")){
                    stateTextView.setText(getString(R.string.main_tutorials_state_pending_family));

                    // The tutorial is waiting for the family: the tutor may confirm it, through
                    // the family confirmation dialog, or cancel it.
                    cancelButton.setVisibility(View.VISIBLE);
                    deleteButton.setVisibility(View.GONE);
                    confirmButton.setVisibility(View.VISIBLE);
                    rejectButton.setVisibility(View.GONE);

                    holderView.setBackgroundResource(R.drawable.color_orange_selector);

                    editButton.setVisibility(View.GONE);

                    holderView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showTutorialDetailFragment((TutorialsVo)view.getTag(), getStudent(((TutorialsVo)view.getTag()).getIdStudent()), "type_detail_update");
                        }
                    });
                }else if (vo.getState().equalsIgnoreCase("PDTE_PROFESOR")){
                    stateTextView.setText(getString(R.string.main_tutorials_state_pending_tutor));

                    // The tutorial is waiting for the tutor: confirm accepts it directly, and
                    // reject cancels it.
                    cancelButton.setVisibility(View.GONE);
                    deleteButton.setVisibility(View.GONE);
                    confirmButton.setVisibility(View.VISIBLE);
                    rejectButton.setVisibility(View.VISIBLE);

                    holderView.setBackgroundResource(R.drawable.color_red_selector);

                    editButton.setVisibility(View.GONE);

                    holderView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showTutorialDetailFragment((TutorialsVo)view.getTag(), getStudent(((TutorialsVo)view.getTag()).getIdStudent()), "type_detail_update");
                        }
                    });
                }else if (vo.getState().equalsIgnoreCase("CANCELADO_PADRES")){
                    stateTextView.setText(getString(R.string.main_tutorials_state_cancel_family));

                    cancelButton.setVisibility(View.GONE);
                    deleteButton.setVisibility(View.GONE);
                    confirmButton.setVisibility(View.GONE);
                    rejectButton.setVisibility(View.GONE);

                    holderView.setBackgroundResource(R.drawable.color_white_selector);

                    editButton.setVisibility(View.GONE);

                    holderView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showTutorialDetailFragment((TutorialsVo)view.getTag(), getStudent(((TutorialsVo)view.getTag()).getIdStudent()), "type_detail_show");
                        }
                    });
                }else if (vo.getState().equalsIgnoreCase("CANCELADO_PROFESOR")){
                    stateTextView.setText(getString(R.string.main_tutorials_state_cancel_tutor));

                    cancelButton.setVisibility(View.GONE);
                    deleteButton.setVisibility(View.GONE);
                    confirmButton.setVisibility(View.GONE);
                    rejectButton.setVisibility(View.GONE);

                    holderView.setBackgroundResource(R.drawable.color_white_selector);

                    editButton.setVisibility(View.GONE);

                    holderView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showTutorialDetailFragment((TutorialsVo)view.getTag(), getStudent(((TutorialsVo)view.getTag()).getIdStudent()), "type_detail_show");
                        }
                    });
                }
            }
        }
    }
    // END adapter tutorials list

    // START Show tutorial detail
    private void showTutorialDetailFragment(final TutorialsVo tutorialsVo, final StudentVo studentVo, final String typeDetailTutorial){
        // The transaction is posted to the main looper, so it runs after this method returns,
        // while the button visibilities below change at once. replace in the activity's manager
        // removes whichever panel, detail or timetable, is in the shared frame. Any exception,
        // such as a null activity after detach or a commit after the state was saved, is printed,
        // and no panel appears.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                try {
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    TutorialDetailFragment fragmentPrevious = (TutorialDetailFragment)fm.findFragmentByTag(TAG_FRAGMENT_TRANSACTION_TUTORIAL_DETAIL);
                    // The raw cast requires studentVoList to be an ArrayList. The panel receives
                    // the whole student list, the chosen student (null for a free slot), the mode
                    // string and the year flag.
                    TutorialDetailFragment fragment = TutorialDetailFragment.newInstance(tutorialsVo, studentVo, (ArrayList)studentVoList, typeDetailTutorial, isCurrentYear);
                    FragmentTransaction fragmentTransaction = fm.beginTransaction();
                    fragmentTransaction.replace(R.id.id_frame_managements_tutorials_content_details, fragment, TAG_FRAGMENT_TRANSACTION_TUTORIAL_DETAIL);
                    fragmentTransaction.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The action buttons shown depend only on the detail type and, for updates, the tutorial
        // state. finalizeTutorialWs reads isTutorialDone to send the tutorial as done instead of
        // finalizing it, so it holds only while the "new_done" pane is the one shown.
        isTutorialDone = typeDetailTutorial.equalsIgnoreCase("type_detail_new_done");
        // Mode strings are compared ignoring case. An unknown mode reaches the final else and
        // hides all five buttons, the same as "type_detail_show". For example, update mode on an
        // ACEPTADO tutorial shows finalize and update, while on PDTE_FAMILIA it shows update only.
        if (typeDetailTutorial.equalsIgnoreCase("type_detail_new_create")){
            createTutorialButton.setVisibility(View.VISIBLE);
            createDoneTutorialButton.setVisibility(View.GONE);
            finalizeTutorialButton.setVisibility(View.GONE);
            updateTutorialButton.setVisibility(View.GONE);
            sentTutorialTimetableButton.setVisibility(View.GONE);
        }else if (typeDetailTutorial.equalsIgnoreCase("type_detail_new_done")){
            createTutorialButton.setVisibility(View.GONE);
            createDoneTutorialButton.setVisibility(View.VISIBLE);
            finalizeTutorialButton.setVisibility(View.GONE);
            updateTutorialButton.setVisibility(View.GONE);
            sentTutorialTimetableButton.setVisibility(View.GONE);
        }else if (typeDetailTutorial.equalsIgnoreCase("type_detail_update")){
            // In update mode tutorialsVo.getState() must be non-null. The blank tutorials from
            // showCreateNewTutorial and showCreateTutorialDone reach only the create and done
            // branches.
            if (tutorialsVo.getState().equalsIgnoreCase("ACEPTADO")){
                createTutorialButton.setVisibility(View.GONE);
                createDoneTutorialButton.setVisibility(View.GONE);
                finalizeTutorialButton.setVisibility(View.VISIBLE);
                updateTutorialButton.setVisibility(View.VISIBLE);
                sentTutorialTimetableButton.setVisibility(View.GONE);
            }else {
                createTutorialButton.setVisibility(View.GONE);
                createDoneTutorialButton.setVisibility(View.GONE);
                finalizeTutorialButton.setVisibility(View.GONE);
                updateTutorialButton.setVisibility(View.VISIBLE);
                sentTutorialTimetableButton.setVisibility(View.GONE);
            }
        }else if (typeDetailTutorial.equalsIgnoreCase("type_detail_show")){
            createTutorialButton.setVisibility(View.GONE);
            createDoneTutorialButton.setVisibility(View.GONE);
            finalizeTutorialButton.setVisibility(View.GONE);
            updateTutorialButton.setVisibility(View.GONE);
            sentTutorialTimetableButton.setVisibility(View.GONE);
        }else{
            createTutorialButton.setVisibility(View.GONE);
            createDoneTutorialButton.setVisibility(View.GONE);
            finalizeTutorialButton.setVisibility(View.GONE);
            updateTutorialButton.setVisibility(View.GONE);
            sentTutorialTimetableButton.setVisibility(View.GONE);
        }
    }
    // END Show tutorial detail

    // START Show fragment timetable
    private void showFragmentTutorialConfigurationTimetable(){
        // Posts the transaction and replaces the frame in the same way as the detail panel, but
        // under the timetable tag. Because replace clears the frame, opening the timetable closes
        // any open detail panel, and only the send-timetable button stays visible.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                try {
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    TutorialConfigurationTimetableFragment fragmentPrevious = (TutorialConfigurationTimetableFragment)fm.findFragmentByTag(TAG_FRAGMENT_TRANSACTION_TUTORIAL_TIMETABLE);
                    TutorialConfigurationTimetableFragment fragment = TutorialConfigurationTimetableFragment.newInstance();
                    FragmentTransaction fragmentTransaction = fm.beginTransaction();
                    fragmentTransaction.replace(R.id.id_frame_managements_tutorials_content_details, fragment, TAG_FRAGMENT_TRANSACTION_TUTORIAL_TIMETABLE);
                    fragmentTransaction.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        createTutorialButton.setVisibility(View.GONE);
        createDoneTutorialButton.setVisibility(View.GONE);
        finalizeTutorialButton.setVisibility(View.GONE);
        updateTutorialButton.setVisibility(View.GONE);
        sentTutorialTimetableButton.setVisibility(View.VISIBLE);
    }
    // END Show fragment timetable


    // START Hide fragment timetable
    private void hideTutorialConfigurationTimetableFragment(){
        // Hides the panel instead of removing it, so it stays in the fragment manager under its
        // tag and a later lookup still finds it and its data. If no panel is found, the
        // transaction is skipped. The buttons are hidden either way.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                try {
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    TutorialConfigurationTimetableFragment fragmentPrevious = (TutorialConfigurationTimetableFragment)fm.findFragmentByTag(TAG_FRAGMENT_TRANSACTION_TUTORIAL_TIMETABLE);
                    if (fragmentPrevious!=null) {
                        FragmentTransaction fragmentTransaction = fm.beginTransaction();
                        fragmentTransaction.hide(fragmentPrevious);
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
    // END Hide fragment timetable


    // START Hide fragment detail
    private void hideTutorialDetailFragment(){
        // After this the hidden detail panel can still be found by getAndCheckTutorial, but all
        // the buttons that call it are hidden until a panel is shown again.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                try {
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    TutorialDetailFragment fragmentPrevious = (TutorialDetailFragment)fm.findFragmentByTag(TAG_FRAGMENT_TRANSACTION_TUTORIAL_DETAIL);
                    if (fragmentPrevious!=null) {
                        FragmentTransaction fragmentTransaction = fm.beginTransaction();
                        fragmentTransaction.hide(fragmentPrevious);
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
    // END Hide fragment detail


    // START get student name
    private String getNameStudent(Long idStudent){
        // Searches the list in order and returns the first student whose id matches. The Long ids
        // are compared with equals, so they match by value, and every listed student must have a
        // non-null id. The method returns "" when the list is null or empty or has no match. For
        // example, a family tutorial for an unlisted student shows the "family of" text with a
        // blank name.
        if (studentVoList!=null && studentVoList.size()>0){
            for (StudentVo vo : studentVoList){
                if (vo.getIdStudent().equals(idStudent)){
                    return vo.getCompleteName();
                }
            }
        }

        return "";
    }
    // END get student name


    // START get student
    private StudentVo getStudent(Long idStudent){
        // Uses the same search as getNameStudent but returns the StudentVo. A null result means
        // the student was not found, and the detail panel then receives that null.
        if (studentVoList!=null && studentVoList.size()>0){
            for (StudentVo vo : studentVoList){
                if (vo.getIdStudent().equals(idStudent)){
                    return vo;
                }
            }
        }

        return null;
    }
    // END get student


    // START API check tutorial list
    private boolean getAndCheckTutorialTimetable(){
        // Takes a new list from the timetable panel when the panel is found. Otherwise the list
        // kept from an earlier call is used, and that is null after any send because
        // sendTutorialTimetableWs clears it. A null or empty list returns false, so nothing is
        // sent. An exception shows a toast and also returns false.
        try {
            TutorialConfigurationTimetableFragment fragment = (TutorialConfigurationTimetableFragment) getActivity().getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT_TRANSACTION_TUTORIAL_TIMETABLE);
            if (fragment != null) {
                tutorialsTimetableList = fragment.getTutorialsVoList();
            }
            return tutorialsTimetableList != null && tutorialsTimetableList.size()>0;
        }catch (Exception ex){
            ex.printStackTrace();
            Toast.makeText(getContext(), getText(R.string.plank_error_send_error), Toast.LENGTH_SHORT).show();
        }

        return false;
    }
    // END API check tutorial list


    // START AsyncTask Send tutorial list
    private WsSendTimetableTutorialsAsyncTask wsSendTimetableTutorialsAsyncTask;

    private void sendTutorialTimetableWs(){
        if (wsSendTimetableTutorialsAsyncTask!=null){
            wsSendTimetableTutorialsAsyncTask.cancel(true);
            wsSendTimetableTutorialsAsyncTask = null;
        }

        wsSendTimetableTutorialsAsyncTask = new WsSendTimetableTutorialsAsyncTask();
        wsSendTimetableTutorialsAsyncTask.setListener(new WsSendTimetableTutorialsAsyncTask.OnTimetableTutorialsSentListener() {
            // Both success callbacks hide the timetable panel, and the overlap variant shows a
            // different message. On error the panel stays open, so the same entries can be read
            // and sent again.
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
            public void onTimetableTutorialsSentErrorListener(String messageError) {
                showMessageTimetableErrorSent();
            }

            @Override
            public void onExpiredSession() {
                Intent intent = new Intent(getContext(), MainActivity.class);
                intent.putExtra("extra_value_expired_session", getString(R.string.main_session_expired));
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        StateStorage stateStorage = StateStorage.getInstance(getContext());
        // The task gets the list before the field is cleared, so each further send must first read
        // a new list from the panel.
        wsSendTimetableTutorialsAsyncTask.execute(stateStorage.getToken(), tutorialsTimetableList);
        tutorialsTimetableList = null;
    }
    // END AsyncTask Send tutorial list


    // START show message tutorial sent
    public void showMessageTimetableSent(boolean withOverlap){
        // Both variants use the same title and button in a dialog that cannot be cancelled. Only
        // the message text depends on withOverlap.
        if(withOverlap){
            Intent intent = new Intent(getContext(), AlertDialogActivity.class);
            intent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.main_tutorials_timetable_dialog_sent_title));
            intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.main_tutorials_timetable_dialog_sent_message_overlap));
            intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.main_tutorials_timetable_dialog_sent_button));
            intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
            startActivity(intent);
        }else {
            Intent intent = new Intent(getContext(), AlertDialogActivity.class);
            intent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.main_tutorials_timetable_dialog_sent_title));
            intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.main_tutorials_timetable_dialog_sent_message));
            intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.main_tutorials_timetable_dialog_sent_button));
            intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
            startActivity(intent);
        }
    }
    // END show message tutorial sent


    // START show message tutorial list error sent
    public void showMessageTimetableErrorSent(){
        Intent intent = new Intent(getContext(), AlertDialogActivity.class);
        intent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.main_tutorials_timetable_dialog_sent_error_title));
        intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.main_tutorials_timetable_dialog_sent_error_message));
        intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.main_tutorials_timetable_dialog_sent_error_button));
        intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        startActivity(intent);
    }
    // END show message tutorial list error sent


    // START message new tutorial
    private void showMessageNewTutorial(){
        // The dialog is started through the activity, so the chosen option is delivered to the
        // host activity's onActivityResult under REQUEST_CODE_NEW_TUTORIAL_OPTIONS. When the
        // fragment is detached, nothing is shown.
        Intent intent = new Intent(getContext(), AlertDialogActivity.class);
        intent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.main_tutorials_timetable_dialog_new_tutorial_options_title));
        intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.main_tutorials_timetable_dialog_new_tutorial_options_message));
        intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.main_tutorials_timetable_dialog_new_tutorial_options_button_ok));
        intent.putExtra("ExtraNameAlertDialogButtonNeg", getString(R.string.main_tutorials_timetable_dialog_new_tutorial_options_button_cancel));
        intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        if (getActivity()!=null) {
            getActivity().startActivityForResult(intent, REQUEST_CODE_NEW_TUTORIAL_OPTIONS);
        }
    }
    // END message new tutorial

    // START show tutorial create
    public void showCreateNewTutorial(){
        // A blank tutorial that carries only the employee id from storage is opened for the
        // current student in create mode.
        StateStorage stateStorage = StateStorage.getInstance(getContext());
        TutorialsVo vo = new TutorialsVo();
        vo.setIdEmployed(stateStorage.getIdEmployee());
        showTutorialDetailFragment(vo, this.studentVo, "type_detail_new_create");
    }
    // END show tutorial create


    // START show tutorial done
    public void showCreateTutorialDone(){
        // Builds the same blank tutorial as showCreateNewTutorial but opens it in
        // "type_detail_new_done" mode. That mode also sets isTutorialDone, so finalizeTutorialWs
        // later sends it as done.
        StateStorage stateStorage = StateStorage.getInstance(getContext());
        TutorialsVo vo = new TutorialsVo();
        vo.setIdEmployed(stateStorage.getIdEmployee());
        showTutorialDetailFragment(vo, this.studentVo, "type_detail_new_done");
    }
    // END show tutorial done


    // START API Check Tutorial
    private boolean getAndCheckTutorial(Boolean isUpdate){
        // Reads the edited tutorial from the detail panel into tutorialsVoSelected. If the
        // fragment is detached or the panel is not found, the earlier value is kept and decides
        // the result. For example, after a confirm click on a PDTE_FAMILIA row it is non-null, so
        // this returns true. A null from the panel returns false, and an exception shows a toast
        // and returns false.
        try {
            if (getActivity()!=null) {
                TutorialDetailFragment fragment = (TutorialDetailFragment) getActivity().getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT_TRANSACTION_TUTORIAL_DETAIL);
                if (fragment != null) {
                    tutorialsVoSelected = fragment.getTutorialVo(isUpdate);
                }
            }
            return tutorialsVoSelected != null;
        }catch (Exception ex){
            ex.printStackTrace();
            Toast.makeText(getContext(), getText(R.string.main_tutorial_request_error_send_error), Toast.LENGTH_SHORT).show();
        }

        return false;
    }
    // END API Check Tutorial


    // START AsyncTask Marcar tutoria realizada Profesor
    private WsSendTutorialDoneAsyncTask wsSendTutorialDoneAsyncTask;

    /**
     * Sends tutorialsVoSelected with true as the third argument, and is reached only from
     * finalizeTutorialWs when isTutorialDone is set. On success the panel reopens read-only for
     * the same tutorial, with its student looked up again, and a dialog confirms.
     */
    private void sendTutorialDoneWs(){
        if (wsSendTutorialDoneAsyncTask!=null){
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
            public void onTutorialSentErrorListener(String messageError) {
                showMessageErrorSentTutorial();
            }

            @Override
            public void onExpiredSession() {
                Intent intent = new Intent(getContext(), MainActivity.class);
                intent.putExtra("extra_value_expired_session", getString(R.string.main_session_expired));
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        StateStorage stateStorage = StateStorage.getInstance(getContext());
        wsSendTutorialDoneAsyncTask.execute(stateStorage.getToken(), tutorialsVoSelected, true);
    }
    // END AsyncTask Marcar tutoria realizada Profesor


    // START show message Tutorial sent
    public void showMessageSentTutorial(){
        Intent intent = new Intent(getContext(), AlertDialogActivity.class);
        intent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.main_tutorials_dialog_sent_title));
        intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.main_tutorials_dialog_sent_message));
        intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.main_tutorials_dialog_sent_button));
        intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        startActivity(intent);
    }
    // END show message Tutorial sent


    // START show message Tutorial sent error
    public void showMessageErrorSentTutorial(){
        Intent intent = new Intent(getContext(), AlertDialogActivity.class);
        intent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.main_tutorials_dialog_sent_error_title));
        intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.main_tutorials_dialog_sent_error_message));
        intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.main_tutorials_dialog_sent_error_button));
        intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        startActivity(intent);
    }
    // END show message Tutorial sent error


    // START show message Tutorial request
    public void showMessageRequestTutorial(){
        // A three-button confirmation that cannot be cancelled, started on the activity under
        // REQUEST_CODE_TUTORIAL_REQUEST_CONFIRMATION. It is skipped when the fragment is detached.
        Intent intent = new Intent(getContext(), AlertDialogActivity.class);
        intent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.main_tutorials_request_dialog_sent_title));
        intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.main_tutorials_request_dialog_sent_message));
        intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.main_tutorials_request_dialog_sent_button_pos));
        intent.putExtra("ExtraNameAlertDialogButtonNeg", getString(R.string.main_tutorials_request_dialog_sent_button_neg));
        intent.putExtra("ExtraNameAlertDialogButtonNeutral", getString(R.string.main_tutorials_request_dialog_sent_button_neutral));
        intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        if (getActivity()!=null) {
            getActivity().startActivityForResult(intent, REQUEST_CODE_TUTORIAL_REQUEST_CONFIRMATION);
        }
    }
    // END show message Tutorial request


    // START AsyncTask Send Tutorial request
    private WsRequestTutorialAsyncTask wsRequestTutorialAsyncTask;

    /**
     * Public entry point that sends tutorialsVoSelected and passes isRequest on unchanged as the
     * task's third argument. On success the panel reopens in update mode for the same tutorial, so
     * it stays editable, and a dialog confirms.
     */
    public void sendRequestTutorialWs(Boolean isRequest){
        if (wsRequestTutorialAsyncTask!=null){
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
            public void onTutorialRequestedErrorListener(String messageError) {
                showMessageErrorRequestedTutorial();
            }

            @Override
            public void onExpiredSession() {
                Intent intent = new Intent(getContext(), MainActivity.class);
                intent.putExtra("extra_value_expired_session", getString(R.string.main_session_expired));
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        StateStorage stateStorage = StateStorage.getInstance(getContext());
        wsRequestTutorialAsyncTask.execute(stateStorage.getToken(), tutorialsVoSelected, isRequest);
    }
    // END AsyncTask Send Tutorial request


    // START show message Tutorial requested
    public void showMessageRequestedTutorial(){
        Intent intent = new Intent(getContext(), AlertDialogActivity.class);
        intent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.main_tutorials_requested_dialog_sent_title));
        intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.main_tutorials_requested_dialog_sent_message));
        intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.main_tutorials_requested_dialog_sent_button));
        intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        startActivity(intent);
    }
    // END show message Tutorial requested


    // START show message Tutorial requested error
    public void showMessageErrorRequestedTutorial(){
        Intent intent = new Intent(getContext(), AlertDialogActivity.class);
        intent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.main_tutorials_requested_dialog_sent_error_title));
        intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.main_tutorials_requested_dialog_sent_error_message));
        intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.main_tutorials_requested_dialog_sent_error_button));
        intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        startActivity(intent);
    }
    // END show message Tutorial requested error


    // START AsyncTask Send Family Tutorial
    private WsSendTutorialFamilyAsyncTask wsSendTutorialFamilyAsyncTask;

    /**
     * The family branch of finalizing. tutorialsVoSelected already carries the assistance value
     * set by finalizeTutorialWs. On success the panel reopens read-only.
     */
    private void sendSendFamilyTutorialWs(){
        if (wsSendTutorialFamilyAsyncTask!=null){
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
            public void onTutorialSentErrorListener(String messageError) {
                showMessageErrorSendTutorialFamily();
            }

            @Override
            public void onExpiredSession() {
                Intent intent = new Intent(getContext(), MainActivity.class);
                intent.putExtra("extra_value_expired_session", getString(R.string.main_session_expired));
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        StateStorage stateStorage = StateStorage.getInstance(getContext());
        wsSendTutorialFamilyAsyncTask.execute(stateStorage.getToken(), tutorialsVoSelected);
    }
    // END AsyncTask Send Family Tutorial


    // START show message Tutorial sent
    public void showMessageSendTutorialFamily(){
        // Uses the same title, message and button as showMessageSendTutorialStudent, so finalizing
        // a family tutorial and updating a tutorial show the same confirmation.
        Intent intent = new Intent(getContext(), AlertDialogActivity.class);
        intent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.main_tutorials_update_dialog_sent_title));
        intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.main_tutorials_update_dialog_sent_message));
        intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.main_tutorials_update_dialog_sent_button));
        intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        startActivity(intent);
    }
    // END show message Tutorial sent


    // START show message Tutorial sent error
    public void showMessageErrorSendTutorialFamily(){
        Intent intent = new Intent(getContext(), AlertDialogActivity.class);
        intent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.main_tutorials_update_dialog_sent_error_title));
        intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.main_tutorials_update_dialog_sent_error_message));
        intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.main_tutorials_update_dialog_sent_error_button));
        intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        startActivity(intent);
    }
    // END show message Tutorial sent error


    // START AsyncTask Update Tutorial
    private WsUpdateTutorialAsyncTask wsUpdateTutorialAsyncTask;

    /**
     * Called directly by the update button, with no dialog. On success the panel reopens in update
     * mode and the update dialog is shown. On error only the error dialog appears, and the panel
     * keeps its edits.
     */
    private void updateTutorialWs(){
        if (wsUpdateTutorialAsyncTask!=null){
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
            public void onTutorialUpdatedErrorListener(String messageError) {
                showMessageErrorSendTutorialStudent();
            }

            @Override
            public void onExpiredSession() {
                Intent intent = new Intent(getContext(), MainActivity.class);
                intent.putExtra("extra_value_expired_session", getString(R.string.main_session_expired));
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        StateStorage stateStorage = StateStorage.getInstance(getContext());
        wsUpdateTutorialAsyncTask.execute(stateStorage.getToken(), tutorialsVoSelected);
    }
    // END AsyncTask Update Tutorial


    // START show message Tutorial sent
    public void showMessageSendTutorialStudent(){
        Intent intent = new Intent(getContext(), AlertDialogActivity.class);
        intent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.main_tutorials_update_dialog_sent_title));
        intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.main_tutorials_update_dialog_sent_message));
        intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.main_tutorials_update_dialog_sent_button));
        intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        startActivity(intent);
    }
    // END show message Tutorial sent


    // START show message Tutorial sent error
    public void showMessageErrorSendTutorialStudent(){
        Intent intent = new Intent(getContext(), AlertDialogActivity.class);
        intent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.main_tutorials_update_dialog_sent_error_title));
        intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.main_tutorials_update_dialog_sent_error_message));
        intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.main_tutorials_update_dialog_sent_error_button));
        intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        startActivity(intent);
    }
    // END show message Tutorial sent error


    // START show dialog message finalize Tutorial
    public void showMessageFinalizeTutorial(){
        // Unlike the other dialogs here, this one can be cancelled, so it may close without an
        // answer. The result goes to the activity under REQUEST_CODE_FINALIZE_TUTORIAL, and
        // getActivity() must be non-null because it is not checked.
        Intent intent = new Intent(getContext(), AlertDialogActivity.class);
        intent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.main_tutorials_finalize_dialog_title));
        intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.main_tutorials_finalize_dialog_message));
        intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.main_tutorials_finalize_dialog_button));
        intent.putExtra("ExtraNameAlertDialogButtonNeg", getString(R.string.main_tutorials_finalize_dialog_button_neg));
        intent.putExtra("ExtraNameAlertDialogButtonNeutral", getString(R.string.main_tutorials_finalize_dialog_button_neutral));
        intent.putExtra("ExtraNameAlertDialogIsCancelable", true);
        getActivity().startActivityForResult(intent, REQUEST_CODE_FINALIZE_TUTORIAL);
    }
    // END show dialog message finalize Tutorial


    // START show dialog message set assistance to Tutorial
    public void showMessageAssistanceTutorial(){
        // Uses its own dialog activity with no extras. The answer goes to the activity under
        // REQUEST_CODE_ASSISTANCE_TUTORIAL, and getActivity() must be non-null.
        Intent intent = new Intent(getContext(), AlertDialogAssistanceTutorialActivity.class);
        getActivity().startActivityForResult(intent, REQUEST_CODE_ASSISTANCE_TUTORIAL);
    }
    // END show dialog message set assistance to Tutorial


    // START API Finalize tutorial
    public void finalizeTutorialWs(String assistance){
        // Chooses one of three sends. If isTutorialDone is set, the assistance value is stored and
        // the tutorial is sent as done. A student tutorial is sent with sendStudentTutorialWs, and
        // the assistance argument is not stored. Any other tutorial stores the assistance and goes
        // to sendSendFamilyTutorialWs. tutorialsVoSelected must be non-null.
        if (isTutorialDone){
            tutorialsVoSelected.setAssistance(assistance);
            sendTutorialDoneWs();
        }else {
            if (tutorialsVoSelected.getIsTutorialsStudent()!=null && tutorialsVoSelected.getIsTutorialsStudent()) {
                sendStudentTutorialWs();
            } else {
                tutorialsVoSelected.setAssistance(assistance);
                sendSendFamilyTutorialWs();
            }
        }
    }
    // END API Finalize tutorial


    // START AsyncTask Finalize tutorial student
    private WsSendTutorialStudentAsyncTask wsSendTutorialStudentAsyncTask;

    /**
     * The only send whose success returns a tutorial. That tutorial replaces tutorialsVoSelected
     * before the panel reopens read-only, so later actions work on the server's copy.
     */
    private void sendStudentTutorialWs(){
        if (wsSendTutorialStudentAsyncTask!=null){
            wsSendTutorialStudentAsyncTask.cancel(true);
            wsSendTutorialStudentAsyncTask = null;
        }

        wsSendTutorialStudentAsyncTask = new WsSendTutorialStudentAsyncTask();
        wsSendTutorialStudentAsyncTask.setListener(new WsSendTutorialStudentAsyncTask.OnTutorialSentListener() {
            @Override
            public void onTutorialSentListener(TutorialsVo tutorialsVo) {
                tutorialsVoSelected = tutorialsVo;
                showTutorialDetailFragment(tutorialsVoSelected, getStudent(tutorialsVoSelected.getIdStudent()), "type_detail_show");
                showMessageFinalizedTutorialStudent();
            }

            @Override
            public void onTutorialSentErrorListener(String messageError) {
                showMessageErrorFinalizedTutorialStudent();
            }

            @Override
            public void onExpiredSession() {
                Intent intent = new Intent(getContext(), MainActivity.class);
                intent.putExtra("extra_value_expired_session", getString(R.string.main_session_expired));
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        StateStorage stateStorage = StateStorage.getInstance(getContext());
        wsSendTutorialStudentAsyncTask.execute(stateStorage.getToken(), tutorialsVoSelected);
    }
    // END AsyncTask Finalize tutorial student


    // START show show message Tutorial sent
    public void showMessageFinalizedTutorialStudent(){
        Intent intent = new Intent(getContext(), AlertDialogActivity.class);
        intent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.main_tutorials_finalize_dialog_sent_title));
        intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.main_tutorials_finalize_dialog_sent_message));
        intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.main_tutorials_finalize_dialog_sent_button));
        intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        startActivity(intent);
    }
    // END show show message Tutorial sent


    // START show show message Tutorial sent error
    public void showMessageErrorFinalizedTutorialStudent(){
        Intent intent = new Intent(getContext(), AlertDialogActivity.class);
        intent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.main_tutorials_finalize_dialog_sent_error_title));
        intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.main_tutorials_finalize_dialog_sent_error_message));
        intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.main_tutorials_finalize_dialog_sent_error_button));
        intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        startActivity(intent);
    }
    // END show show message Tutorial sent error


    // START AsyncTask Marcar ausente Tutorial student
    private WsSendTutorialAbsentAsyncTask wsSendTutorialAbsentAsyncTask;

    /**
     * Public entry point that marks tutorialsVoSelected absent. On success the panel reopens
     * read-only and a dialog confirms. On error only the error dialog is shown.
     */
    public void sendAbsentTutorialWs(){
        if (wsSendTutorialAbsentAsyncTask!=null){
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
            public void onTutorialSentErrorListener(String messageError) {
                showMessageErrorAbsentTutorial();
            }

            @Override
            public void onExpiredSession() {
                Intent intent = new Intent(getContext(), MainActivity.class);
                intent.putExtra("extra_value_expired_session", getString(R.string.main_session_expired));
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        StateStorage stateStorage = StateStorage.getInstance(getContext());
        wsSendTutorialAbsentAsyncTask.execute(stateStorage.getToken(), tutorialsVoSelected);
    }
    // END AsyncTask Marcar ausente Tutorial student


    // START show show message Absent Tutorial sent
    public void showMessageAbsentTutorial(){
        Intent intent = new Intent(getContext(), AlertDialogActivity.class);
        intent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.main_tutorials_absent_dialog_sent_title));
        intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.main_tutorials_absent_dialog_sent_message));
        intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.main_tutorials_absent_dialog_sent_button));
        intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        startActivity(intent);
    }
    // END show show message Absent Tutorial sent


    // START show show message Absent Tutorial sent error
    public void showMessageErrorAbsentTutorial(){
        Intent intent = new Intent(getContext(), AlertDialogActivity.class);
        intent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.main_tutorials_absent_dialog_sent_error_title));
        intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.main_tutorials_absent_dialog_sent_error_message));
        intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.main_tutorials_absent_dialog_sent_error_button));
        intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        startActivity(intent);
    }
    // END show show message Absent Tutorial sent error


    // START API confirm tutorial family pending
    public void sendAcceptTutorialFamily(){
        // Accepts the tutorial kept by the confirm click on a PDTE_FAMILIA row.
        // tutorialsVoSelected must still be that tutorial when this runs.
        acceptTutorialWs(tutorialsVoSelected);
    }
    // END API confirm tutorial family pending


    // START AsyncTask Accept Tutorial
    private WsAcceptTutorialAsyncTask wsAcceptTutorialAsyncTask;

    /**
     * Sends only the tutorial id as a string, so getIdTutorial() must be non-null. The callbacks
     * only show a result dialog, and the list is not reloaded here.
     */
    private void acceptTutorialWs(final TutorialsVo vo){
        if (wsAcceptTutorialAsyncTask!=null){
            wsAcceptTutorialAsyncTask.cancel(true);
            wsAcceptTutorialAsyncTask = null;
        }

        wsAcceptTutorialAsyncTask = new WsAcceptTutorialAsyncTask();
        wsAcceptTutorialAsyncTask.setListener(new WsAcceptTutorialAsyncTask.OnTutorialAcceptedListener() {
            @Override
            public void onTutorialAcceptedListener() {
                // Starting the dialog activity pauses this screen, and onResume then loads the
                // list again once the dialog closes.
                showMessageAcceptTutorial();
            }

            @Override
            public void onTutorialAcceptedErrorListener(String messageError) {
                showMessageErrorAcceptTutorial();
            }

            @Override
            public void onExpiredSession() {
                Intent intent = new Intent(getContext(), MainActivity.class);
                intent.putExtra("extra_value_expired_session", getString(R.string.main_session_expired));
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        StateStorage stateStorage = StateStorage.getInstance(getContext());
        wsAcceptTutorialAsyncTask.execute(stateStorage.getToken(), vo.getIdTutorial().toString());
    }
    // END AsyncTask Accept Tutorial


    // START show dialog message accept tutorial family
    public void showMessageAcceptTutorialFamily(){
        // A two-button confirmation that cannot be cancelled, shown before a family-pending
        // tutorial is accepted. The answer goes to the activity under
        // REQUEST_CODE_ACCEPT_TUTORIAL_PENDING_FAMILY, and nothing is shown when the fragment is
        // detached.
        Intent intent = new Intent(getContext(), AlertDialogActivity.class);
        intent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.main_tutorials_accept_family_dialog_sent_title));
        intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.main_tutorials_accept_family_dialog_sent_message));
        intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.main_tutorials_accept_family_dialog_sent_button_pos));
        intent.putExtra("ExtraNameAlertDialogButtonNeg", getString(R.string.main_tutorials_accept_family_dialog_sent_button_neg));
        intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        if (getActivity()!=null) {
            getActivity().startActivityForResult(intent, REQUEST_CODE_ACCEPT_TUTORIAL_PENDING_FAMILY);
        }
    }
    // END show dialog message accept tutorial family


    // START show show message Tutorial accepted
    public void showMessageAcceptTutorial(){
        Intent intent = new Intent(getContext(), AlertDialogActivity.class);
        intent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.main_tutorials_accept_dialog_sent_title));
        intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.main_tutorials_accept_dialog_sent_message));
        intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.main_tutorials_accept_dialog_sent_button));
        intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        startActivity(intent);
    }
    // END show show message Tutorial accepted


    // START show show message Tutorial accepted error
    public void showMessageErrorAcceptTutorial(){
        Intent intent = new Intent(getContext(), AlertDialogActivity.class);
        intent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.main_tutorials_accept_dialog_sent_error_title));
        intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.main_tutorials_accept_dialog_sent_error_message));
        intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.main_tutorials_accept_dialog_sent_error_button));
        intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        startActivity(intent);
    }
    // END show show message Tutorial accepted error


    // START AsyncTask Cancel Tutorial
    private WsCancelTutorialAsyncTask wsCancelTutorialAsyncTask;

    /**
     * Cancels by id, in the same way acceptTutorialWs accepts. Its callbacks only show a dialog
     * and leave the panel and the list as they are.
     */
    private void cancelTutorialWs(final TutorialsVo vo){
        if (wsCancelTutorialAsyncTask!=null){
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
            public void onTutorialCanceledErrorListener(String messageError) {
                showMessageErrorCancelTutorial();
            }

            @Override
            public void onExpiredSession() {
                Intent intent = new Intent(getContext(), MainActivity.class);
                intent.putExtra("extra_value_expired_session", getString(R.string.main_session_expired));
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        StateStorage stateStorage = StateStorage.getInstance(getContext());
        wsCancelTutorialAsyncTask.execute(stateStorage.getToken(), vo.getIdTutorial().toString());
    }
    // END AsyncTask Cancel Tutorial


    // START show show message Tutorial cancelled
    public void showMessageCancelTutorial(){
        Intent intent = new Intent(getContext(), AlertDialogActivity.class);
        intent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.main_tutorials_cancel_dialog_sent_title));
        intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.main_tutorials_cancel_dialog_sent_message));
        intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.main_tutorials_cancel_dialog_sent_button));
        intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        startActivity(intent);
    }
    // END show show message Tutorial cancelled


    // START show show message Tutorial cancelled error
    public void showMessageErrorCancelTutorial(){
        Intent intent = new Intent(getContext(), AlertDialogActivity.class);
        intent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.main_tutorials_cancel_dialog_sent_error_title));
        intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.main_tutorials_cancel_dialog_sent_error_message));
        intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.main_tutorials_cancel_dialog_sent_error_button));
        intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        startActivity(intent);
    }
    // END show show message Tutorial cancelled error


    // START AsyncTask delete Tutorial
    private WsDeleteTutorialAsyncTask wsDeleteTutorialAsyncTask;

    /**
     * Deletes a free slot by id. Its callbacks only show a dialog, so the removed row disappears
     * only when the list is next loaded.
     */
    private void deleteTutorialWs(final TutorialsVo vo){
        if (wsDeleteTutorialAsyncTask!=null){
            wsDeleteTutorialAsyncTask.cancel(true);
            wsDeleteTutorialAsyncTask = null;
        }

        wsDeleteTutorialAsyncTask = new WsDeleteTutorialAsyncTask();
        wsDeleteTutorialAsyncTask.setListener(new WsDeleteTutorialAsyncTask.OnTutorialDeletedListener() {
            @Override
            public void onTutorialDeletedListener() {
                showMessageDeleteTutorial();
            }

            @Override
            public void onTutorialDeletedErrorListener(String messageError) {
                showMessageErrorDeleteTutorial();
            }

            @Override
            public void onExpiredSession() {
                Intent intent = new Intent(getContext(), MainActivity.class);
                intent.putExtra("extra_value_expired_session", getString(R.string.main_session_expired));
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        StateStorage stateStorage = StateStorage.getInstance(getContext());
        wsDeleteTutorialAsyncTask.execute(stateStorage.getToken(), vo.getIdTutorial().toString());
    }
    // END AsyncTask delete Tutorial


    // START show show message Tutorial deleted
    public void showMessageDeleteTutorial(){
        Intent intent = new Intent(getContext(), AlertDialogActivity.class);
        intent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.main_tutorials_delete_dialog_sent_title));
        intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.main_tutorials_delete_dialog_sent_message));
        intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.main_tutorials_delete_dialog_sent_button));
        intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        startActivity(intent);
    }
    // END show show message Tutorial deleted


    // START show show message Tutorial deleted error
    public void showMessageErrorDeleteTutorial(){
        Intent intent = new Intent(getContext(), AlertDialogActivity.class);
        intent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.main_tutorials_delete_dialog_sent_error_title));
        intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.main_tutorials_delete_dialog_sent_error_message));
        intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.main_tutorials_delete_dialog_sent_error_button));
        intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        startActivity(intent);
    }
    // END show show message Tutorial deleted error


    // START api keyboard close
    public void closeSoftKeyBoard(){
        // Hides the keyboard from the focused view's window. With no focused view or no activity,
        // the NullPointerException is caught and nothing else happens.
        try {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    // END api keyboard close


    // START AsyncTask Mark notification read
    private void notificationMarkRead(){
        // For each stored inbox notification about this student whose push type is one of the
        // three tutorial notices, starts its own mark-read task. Notifications without a student
        // id or a push type are skipped, and a matched one must have a non-null inbox id. For
        // example, two matching notifications start two tasks, and each success runs
        // loadNotifications, so the badges refresh twice. These tasks are local variables and are
        // never cancelled.
        StateStorage stateStorage = StateStorage.getInstance(getContext());
        List<NotificationsVo> notificationsVoList = NotificationsVo.fromJson(stateStorage.getNotificationInbox());
        if (notificationsVoList!=null && notificationsVoList.size()>0){
            for (NotificationsVo notificationsVo : notificationsVoList){
                if (this.studentVo.getIdStudent()!=null && notificationsVo.getIdStudent()!=null && this.studentVo.getIdStudent().equals(notificationsVo.getIdStudent()) && notificationsVo.getPushType()!=null){
                    // Push types are compared ignoring case, and only these three types are marked
                    // read here.
                    if (notificationsVo.getPushType().equalsIgnoreCase("PADRES_A_PROF_CONVOCATORIA_TUTORIA") ||
                            notificationsVo.getPushType().equalsIgnoreCase("PADRES_A_PROF_TUTORIA_ACEPTADA") ||
                            notificationsVo.getPushType().equalsIgnoreCase("PADRES_A_PROF_TUTORIA_RECHAZADA")){
                        WsNotificationMarkReadAsyncTask wsNotificationMarkReadAsyncTask = new WsNotificationMarkReadAsyncTask(getContext());
                        wsNotificationMarkReadAsyncTask.setListener(new WsNotificationMarkReadAsyncTask.OnNotificationMarkReadListener() {
                            @Override
                            public void onNotificationMarkReadListener() {
                                loadNotifications();
                            }

                            // A failed mark-read is ignored. No reload runs, so the badges stay as
                            // they were.
                            @Override
                            public void onNotificationMarkReadErrorListener(String messageError) {

                            }

                            @Override
                            public void onExpiredSession() {
                                Intent intent = new Intent(getContext(), MainActivity.class);
                                intent.putExtra("extra_value_expired_session", getString(R.string.main_session_expired));
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        });
                        String token = stateStorage.getToken();
                        wsNotificationMarkReadAsyncTask.execute(new String[]{token, notificationsVo.getIdNotificationInbox().toString()});
                    }
                }
            }
        }
    }
    // END AsyncTask Mark notification read


    // START AsyncTask Load notifications
    private void loadNotifications() {
        // Reloads the employee's notifications using only the token. The returned list is not read
        // here; only updateBadgeActivity runs, and errors are ignored.
        StateStorage stateStorage = StateStorage.getInstance(getContext());
        String token = stateStorage.getToken();

        WsLoadNotificationsByEmployedAsyncTask wsLoadNotificationsByEmployedAsyncTask = new WsLoadNotificationsByEmployedAsyncTask(getContext());
        wsLoadNotificationsByEmployedAsyncTask.setListener(new WsLoadNotificationsByEmployedAsyncTask.OnNotificationsLoadedListener() {
            @Override
            public void onNotificationsLoadedListener(List<NotificationsVo> notificationsIncomeVoList) {
                updateBadgeActivity();
            }

            @Override
            public void onNotificationsLoadedErrorListener(String messageError) {

            }

            @Override
            public void onExpiredSession() {
                Intent intent = new Intent(getContext(), MainActivity.class);
                intent.putExtra("extra_value_expired_session", getString(R.string.main_session_expired));
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        wsLoadNotificationsByEmployedAsyncTask.execute(new String[]{token});
    }
    // END AsyncTask Load notifications


    // START update activity badges
    private void updateBadgeActivity(){
        // Asks the host to redraw its badges. Only a StudentsActivity can do this, and any other
        // or missing activity raises an exception that is printed and ignored.
        try {
            ((StudentsActivity)getActivity()).updateBadges();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    // END update activity badges
}
