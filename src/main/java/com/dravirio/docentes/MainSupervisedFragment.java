/*
 * Shows the students a teacher supervises, either as tutor or as PEC, in a grid that loads from a
 * web service for the center stored in StateStorage. A load starts in onCreateView and is tied to
 * the fragment's lifecycle: onPause cancels running tasks, and onResume restarts any supervised
 * load that had not finished. On success, the fields studentItemsList, updateBadges and updateList
 * work together: the list is replaced, unread notification counts are summed into per-student
 * badges, and the adapter is refreshed after a short delay. An optional student id and next-screen
 * code, passed as arguments, make the first successful load forward that student to the host
 * through OnStudentListFragmentInteractionListener. Tablets get a two-column adapter with
 * whole-row clicks and a report button, and phones get a one-column adapter with per-row tutorial
 * buttons.
 */
package com.dravirio.docentes;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravirio.docentes.comunication.WsLoadSupervisedByPecAsyncTask;
import com.dravirio.docentes.comunication.WsLoadSupervisedByTutorAsyncTask;
import com.dravirio.docentes.comunication.WsLoadUrlReportStudentsAsyncTask;
import com.dravirio.docentes.models.CentersVo;
import com.dravirio.docentes.models.NotificationsVo;
import com.dravirio.docentes.models.StudentVo;
import com.dravirio.docentes.storage.StateStorage;
import com.dravirio.docentes.util.DownloadImageService;
import com.dravirio.docentes.util.FileUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Fragment whose host activity must implement OnStudentListFragmentInteractionListener.
 * Session-expiry callbacks also cast the host to MainActivity.
 */
public class MainSupervisedFragment extends Fragment {
    /**
     * Argument key for the role string. The code acts only on "extra_supervised_is_tutor" and
     * "extra_supervised_is_pec", compared without regard to case, and any other value loads
     * nothing.
     */
    private static final String ARG_SUPERVISOR = "arg_supervisor";

    private static final String ARG_ID_STUDENT = "arg_id_student";
    /**
     * Argument key for the screen to open once the list has loaded. Its value is compared against
     * GO_TO_ANNOTATION, GO_TO_TUTORIAL and GO_TO_ABSENCES.
     */
    private static final String ARG_GO_TO_NEXT_SCREEN = "arg_go_to_id_annotation";
    public static final String GO_TO_ANNOTATION = "arg_go_to_anotation";
    public static final String GO_TO_TUTORIAL = "arg_go_to_tutorial";
    public static final String GO_TO_ABSENCES = "arg_go_to_absence";

    /**
     * Role read from the arguments. It decides which web service is called, which notifications
     * count toward badges and which row actions react.
     */
    private String supervisor = null;
    /**
     * Screen code read from the arguments, or null when there is nothing to open after loading.
     */
    private String nextScreen = null;
    /**
     * Student to forward to after loading, or null. It is set to null after the first forwarding
     * attempt so later reloads do not navigate again.
     */
    private Long idStudentSelected = null;

    /**
     * Current students. At first this is the same list object the adapter holds, and after a load
     * it is the list returned by the service.
     */
    private List<StudentVo> studentItemsList;
    private StudentRecyclerViewAdapter studentRecyclerViewAdapter;
    private StudentMobileRecyclerViewAdapter studentMobileRecyclerViewAdapter;
    private RecyclerView recyclerView;
    private ProgressBar progressBarView;
    private TextView noStudentTextView;

    /**
     * Pending report-URL request. onPause cancels it and does not schedule a retry.
     */
    private WsLoadUrlReportStudentsAsyncTask WsLoadUrlReportStudentsAsyncTask;

    private WsLoadSupervisedByPecAsyncTask wsLoadSupervisedByPecAsyncTask;
    private WsLoadSupervisedByTutorAsyncTask wsLoadSupervisedByTutorAsyncTask;
    /**
     * Set in onPause when a tutor load was cut off, and consumed in onResume.
     */
    private boolean reloadTutorOnResume = false;
    private boolean reloadPecOnResume = false;

    /**
     * Host callback set in onAttach and cleared in onDetach. The adapters keep the reference they
     * received at construction.
     */
    private OnStudentListFragmentInteractionListener mListener;



    public MainSupervisedFragment() {
    }

    /**
     * Builds the fragment with only a role. Because no student id is stored, getLong in onCreate
     * yields 0, which is then mapped to null.
     */
    @SuppressWarnings("unused")
    public static MainSupervisedFragment newInstance(String typeSupervisedAlumnoResponsible) {
        MainSupervisedFragment fragment = new MainSupervisedFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SUPERVISOR, typeSupervisedAlumnoResponsible);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the fragment with a role plus a student to open after loading. The id is unboxed into
     * putLong, so it must be non-null, and an id of 0 is read back as no selection.
     */
    @SuppressWarnings("unused")
    public static MainSupervisedFragment newInstance(Long idStudentSelected, String nextScreen, String typeSupervisedAlumnoResponsible) {
        MainSupervisedFragment fragment = new MainSupervisedFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_ID_STUDENT, idStudentSelected);
        args.putString(ARG_GO_TO_NEXT_SCREEN, nextScreen);
        args.putString(ARG_SUPERVISOR, typeSupervisedAlumnoResponsible);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Requires the host to implement the listener interface and fails fast with a RuntimeException
     * otherwise.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnStudentListFragmentInteractionListener) {
            mListener = (OnStudentListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnStudentListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Reads the arguments into fields. getLong returns 0 for a missing key, so the check below
     * turns that 0 into null, which every later test treats as no student selected.
     */
    @SuppressWarnings("WeakerAccess")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            idStudentSelected = getArguments().getLong(ARG_ID_STUDENT);
            nextScreen = getArguments().getString(ARG_GO_TO_NEXT_SCREEN);
            supervisor = getArguments().getString(ARG_SUPERVISOR);
        }
        if (idStudentSelected != null && idStudentSelected == 0) {
            idStudentSelected = null;
        }
    }

    /**
     * Inflates the list, picks the column count and adapter type from the isTablet resource, wires
     * the report button, and starts the load that matches the role.
     */
    @SuppressWarnings({"WeakerAccess", "unused"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_supervised_list, container, false);

        progressBarView = view.findViewById(R.id.id_progress_bar_supervised);
        noStudentTextView = view.findViewById(R.id.id_text_view_supervised_no_students);

        // Tablets use two columns and phones use one. The same flag also picks the adapter below,
        // so exactly one adapter field is non-null.
        int hNumColumn;
        if(getResources().getBoolean(R.bool.isTablet)) {
            hNumColumn = 2;
        } else {
            hNumColumn = 1;
        }
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), hNumColumn);

        recyclerView = view.findViewById(R.id.id_recycler_view_supervised);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter is created with this empty list. The adapter's update method later copies
        // into it whatever list the loaders put in studentItemsList.
        studentItemsList = new ArrayList<>();
        if(getResources().getBoolean(R.bool.isTablet)) {
            studentRecyclerViewAdapter = new StudentRecyclerViewAdapter(studentItemsList, mListener);
            recyclerView.setAdapter(studentRecyclerViewAdapter);
        } else {
            studentMobileRecyclerViewAdapter = new StudentMobileRecyclerViewAdapter(studentItemsList, mListener);
            recyclerView.setAdapter(studentMobileRecyclerViewAdapter);
        }

        // The report button opens the date dialog. It is shown only for the tutor role on tablets
        // and hidden in every other case.
        Button tutorReportButton = view.findViewById(R.id.id_button_supervised_report);
        tutorReportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReportOptions();
            }
        });

        // Role strings are compared without regard to case. A role that matches neither branch
        // leaves the progress bar hidden and starts no load.
        if (supervisor.equalsIgnoreCase("extra_supervised_is_tutor")) {
            if(getResources().getBoolean(R.bool.isTablet)) {
                tutorReportButton.setVisibility(View.VISIBLE);
            } else {
                tutorReportButton.setVisibility(View.GONE);
            }
            loadStudentsTutorWs();
        } else if (supervisor.equalsIgnoreCase("extra_supervised_is_pec")) {
            tutorReportButton.setVisibility(View.GONE);
            loadStudentsPECWs();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recomputes badges from the notification inbox on every resume. Before the first load the
        // student list is empty, so nothing changes.
        updateBadges();
        // A supervised load cut off by onPause before it finished is started again.
        if (reloadTutorOnResume) {
            reloadTutorOnResume = false;
            loadStudentsTutorWs();
        }
        if (reloadPecOnResume) {
            reloadPecOnResume = false;
            loadStudentsPECWs();
        }
    }

    @Override
    public void onPause() {
        // An unfinished supervised load cancelled here is restarted in onResume. The report
        // request is not restarted.
        if (wsLoadSupervisedByTutorAsyncTask != null) {
            // AsyncTask reports FINISHED only after its result has been delivered. A task that was
            // created but never executed, because no center was stored, is still PENDING, so it is
            // also flagged here and retried on resume.
            reloadTutorOnResume = wsLoadSupervisedByTutorAsyncTask.getStatus() != AsyncTask.Status.FINISHED;
            wsLoadSupervisedByTutorAsyncTask.cancel(true);
            wsLoadSupervisedByTutorAsyncTask = null;
        }
        if (wsLoadSupervisedByPecAsyncTask != null) {
            reloadPecOnResume = wsLoadSupervisedByPecAsyncTask.getStatus() != AsyncTask.Status.FINISHED;
            wsLoadSupervisedByPecAsyncTask.cancel(true);
            wsLoadSupervisedByPecAsyncTask = null;
        }
        if (WsLoadUrlReportStudentsAsyncTask != null) {
            WsLoadUrlReportStudentsAsyncTask.cancel(true);
            WsLoadUrlReportStudentsAsyncTask = null;
        }
        super.onPause();
    }

    /**
     * Starts the tutor load. It replaces any earlier tutor task, shows the progress bar, installs
     * the result callbacks, and executes with the token and center id. If no center with an id is
     * stored, the task is never executed and the progress bar stays visible.
     */
    @SuppressWarnings("WeakerAccess")
    private void loadStudentsTutorWs() {
        // Cancelling first means results from an older request cannot overwrite those of the new
        // one through the old listener.
        if (wsLoadSupervisedByTutorAsyncTask != null) {
            wsLoadSupervisedByTutorAsyncTask.cancel(true);
            wsLoadSupervisedByTutorAsyncTask = null;
        }

        progressBarView.setVisibility(View.VISIBLE);
        wsLoadSupervisedByTutorAsyncTask = new WsLoadSupervisedByTutorAsyncTask(getContext());
        wsLoadSupervisedByTutorAsyncTask.setListener(new WsLoadSupervisedByTutorAsyncTask.OnSupervisedLoadedListener() {
            @Override
            public void onSupervisedLoadedListener(List<StudentVo> studentVoList) {
                // The service's list becomes the fragment's list. updateList hands it to the
                // adapter, which sorts it in place and copies it.
                studentItemsList = studentVoList;
                updateList();
                // Badges are recomputed for the new StudentVo objects, because the freshly loaded
                // items carry no counts from the inbox.
                updateBadges();
                if (getActivity() != null) {
                    try {
                        // Starts DownloadImageService after each successful load. Failures to
                        // start it are only logged, so the list still displays.
                        Intent intent = new Intent(getContext(), DownloadImageService.class);
                        getActivity().startService(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // An empty result shows the no-students text and skips any pending navigation,
                // which keeps idStudentSelected for a later load.
                if (studentVoList.size() > 0) {
                    noStudentTextView.setVisibility(View.GONE);
                    // Forwarding to another screen needs both a known screen code and a positive
                    // student id. Each go-to method clears the id, so this happens at most once
                    // per selection.
                    if (nextScreen != null) {
                        if (nextScreen.equalsIgnoreCase(GO_TO_ANNOTATION)) {
                            if (idStudentSelected != null && idStudentSelected > 0) {
                                goToStudentAnnotation(studentVoList);
                            }
                        } else if (nextScreen.equalsIgnoreCase(GO_TO_TUTORIAL)) {
                            if (idStudentSelected != null && idStudentSelected > 0) {
                                goToStudentTutorial(studentVoList);
                            }
                        } else if (nextScreen.equalsIgnoreCase(GO_TO_ABSENCES)) {
                            if (idStudentSelected != null && idStudentSelected > 0) {
                                goToStudentAbsences(studentVoList);
                            }
                        }
                    }
                } else {
                    noStudentTextView.setVisibility(View.VISIBLE);
                }
                // The progress bar is hidden only after the list, the badges and any navigation
                // have been handled.
                progressBarView.setVisibility(View.GONE);
            }

            @Override
            public void onSupervisedLoadedErrorListener(String message) {
                progressBarView.setVisibility(View.GONE);
                noStudentTextView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onExpiredSession() {
                Toast.makeText(getContext(), getString(R.string.main_session_expired), Toast.LENGTH_LONG).show();
                ((MainActivity) getActivity()).goToLogoutExpiredSession();
            }
        });
        // The selected center is stored as JSON. The request is sent only when it parses and
        // carries an id, with arguments in the order token, then center id.
        StateStorage stateStorage = StateStorage.getInstance(getContext());
        CentersVo centerVo = CentersVo.fromJson(stateStorage.getCenterSelected());
        if(centerVo != null && centerVo.getIdCenter() != null) {
            String idCenter = centerVo.getIdCenter().toString();
            wsLoadSupervisedByTutorAsyncTask.execute(stateStorage.getToken(), idCenter);
        }
    }

    /**
     * Loads the students supervised in the PEC role. It follows the same steps as the tutor load,
     * including cancelling any earlier PEC task and executing only when a center with an id is
     * stored.
     */
    @SuppressWarnings("WeakerAccess")
    private void loadStudentsPECWs() {
        if (wsLoadSupervisedByPecAsyncTask != null) {
            wsLoadSupervisedByPecAsyncTask.cancel(true);
            wsLoadSupervisedByPecAsyncTask = null;
        }

        progressBarView.setVisibility(View.VISIBLE);
        wsLoadSupervisedByPecAsyncTask = new WsLoadSupervisedByPecAsyncTask(getContext());
        wsLoadSupervisedByPecAsyncTask.setListener(new WsLoadSupervisedByPecAsyncTask.OnSupervisedLoadedListener() {
            @Override
            public void onSupervisedLoadedListener(List<StudentVo> studentVoList) {
                // Success takes the same path as the tutor load: replace the list, refresh,
                // recompute badges, start the image service, then handle the empty case and
                // pending navigation.
                studentItemsList = studentVoList;
                updateList();
                updateBadges();
                if (getActivity() != null) {
                    Intent intent = new Intent(getContext(), DownloadImageService.class);
                    getActivity().startService(intent);
                }
                if (studentVoList.size() > 0) {
                    noStudentTextView.setVisibility(View.GONE);
                    if (nextScreen != null) {
                        if (nextScreen.equalsIgnoreCase(GO_TO_ANNOTATION)) {
                            if (idStudentSelected != null && idStudentSelected > 0) {
                                goToStudentAnnotation(studentVoList);
                            }
                        } else if (nextScreen.equalsIgnoreCase(GO_TO_TUTORIAL)) {
                            if (idStudentSelected != null && idStudentSelected > 0) {
                                goToStudentTutorial(studentVoList);
                            }
                        } else if (nextScreen.equalsIgnoreCase(GO_TO_ABSENCES)) {
                            if (idStudentSelected != null && idStudentSelected > 0) {
                                goToStudentAbsences(studentVoList);
                            }
                        }
                    }
                } else {
                    noStudentTextView.setVisibility(View.VISIBLE);
                }
                progressBarView.setVisibility(View.GONE);
            }

            @Override
            public void onSupervisedLoadedErrorListener(String message) {
                progressBarView.setVisibility(View.GONE);
                noStudentTextView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onExpiredSession() {
                Toast.makeText(getContext(), getString(R.string.main_session_expired), Toast.LENGTH_LONG).show();
                ((MainActivity) getActivity()).goToLogoutExpiredSession();
            }
        });
        StateStorage stateStorage = StateStorage.getInstance(getContext());
        CentersVo centerVo = CentersVo.fromJson(stateStorage.getCenterSelected());
        if(centerVo != null && centerVo.getIdCenter() != null) {
            String idCenter = centerVo.getIdCenter().toString();
            wsLoadSupervisedByPecAsyncTask.execute(stateStorage.getToken(), idCenter);
        }
    }


    /**
     * Opens AlertDialogDatesActivity to let the user pick a report date, passing the title,
     * message and button texts as extras.
     */
    private void showReportOptions() {
        Intent intent = new Intent(getContext(), AlertDialogDatesActivity.class);
        intent.putExtra("ExtraNameAlertDialogTitle",
                getString(R.string.supervised_student_report_dialog_dates_title));
        intent.putExtra("ExtraNameAlertDialogMessage",
                getString(R.string.supervised_student_report_dialog_dates_message));
        intent.putExtra("ExtraNameAlertDialogButtonPos",
                getString(R.string.supervised_student_report_dialog_dates_button_pos));
        intent.putExtra("ExtraNameAlertDialogButtonNeg",
                getString(R.string.supervised_student_report_dialog_dates_button_neg));
        // The dialog is marked non-cancelable through this extra, so the user must answer with one
        // of its buttons.
        intent.putExtra("ExtraNameAlertDialogIsCancelable",
                false);
        if (getActivity() != null) {
            // Started from the host activity with request code 3311, so the result arrives in the
            // activity's onActivityResult rather than this fragment's.
            getActivity().startActivityForResult(intent, 3311);
        }
    }

    /**
     * Requests a report URL for a student and a date. It is public so code outside the fragment
     * can call it, and the URL it receives is passed to showReport.
     */
    @SuppressWarnings("WeakerAccess")
    public void getReportWs(Long idStudentSelected, Long millisecondsDate) {
        // Only one report request is kept alive. A new call cancels the previous one so its URL is
        // never opened.
        if (WsLoadUrlReportStudentsAsyncTask != null) {
            WsLoadUrlReportStudentsAsyncTask.cancel(true);
            WsLoadUrlReportStudentsAsyncTask = null;
        }
        // A null student id becomes 0 and a null date becomes the current time in milliseconds.
        // For example, getReportWs(null, null) sends "0" and the current epoch millis as the last
        // two arguments.
        if (idStudentSelected == null) {
            idStudentSelected = 0L;
        }
        if (millisecondsDate == null) {
            millisecondsDate = System.currentTimeMillis();
        }

        WsLoadUrlReportStudentsAsyncTask = new WsLoadUrlReportStudentsAsyncTask();
        WsLoadUrlReportStudentsAsyncTask.setListener(new WsLoadUrlReportStudentsAsyncTask.OnLoadedUrlReportListener() {
            @Override
            public void onLoadedUrlReportListener(String url) {
                showReport(url);
            }

            @Override
            public void onLoadedUrlReportErrorListener(String message) {
                progressBarView.setVisibility(View.GONE);
            }

            @Override
            public void onExpiredSession() {
                Toast.makeText(getContext(), getString(R.string.main_session_expired), Toast.LENGTH_LONG).show();
                ((MainActivity) getActivity()).goToLogoutExpiredSession();
            }
        });
        StateStorage stateStorage = StateStorage.getInstance(getContext());
        CentersVo centerVo = CentersVo.fromJson(stateStorage.getCenterSelected());
        if(centerVo != null && centerVo.getIdCenter() != null) {
            String idCenter = centerVo.getIdCenter().toString();
            // Argument order is token, center id, student id, then date in milliseconds, all as
            // strings.
            String[] args = new String[]{
                    stateStorage.getToken(),
                    idCenter,
                    idStudentSelected.toString(),
                    millisecondsDate.toString()};
            WsLoadUrlReportStudentsAsyncTask.execute(args);
        }
    }

    /**
     * Opens the report URL with ACTION_VIEW in whatever app handles it.
     */
    @SuppressWarnings("WeakerAccess")
    private void showReport(String url) {
        // A null URL is ignored. If no app can handle the link, a toast about the missing browser
        // is shown instead.
        if (url != null) {
            try {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            } catch (ActivityNotFoundException anf) {
                Toast.makeText(getContext(), getString(R.string.error_no_browser), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Rebuilds every student's badge from the unread notifications in the stored inbox, keeping
     * only those aimed at this fragment's role, and refreshes the list only when some badge was
     * changed.
     */
    private void updateBadges() {
        StateStorage stateStorage = StateStorage.getInstance(getContext());
        List<NotificationsVo> notificationInbox = NotificationsVo.fromJson(stateStorage.getNotificationInbox());

        // Set whenever a badge is cleared from a non-zero value or increased. It stays false when
        // every badge was already 0 and nothing matched, which avoids a needless refresh.
        Boolean bNewData = false;
        // All badges are first reset to 0 so counts from an earlier pass are not added twice.
        for (StudentVo student : studentItemsList) {
            if (student.getNumBadge() != 0) {
                student.setNumBadge(0);
                bNewData = true;
            }
        }
        // A null or empty inbox leaves every badge at 0 after the reset above.
        if (notificationInbox != null && notificationInbox.size() > 0) {
            for (NotificationsVo notification : notificationInbox) {
                // Only unread notifications count. Each one adds its num to every student whose id
                // equals the notification's student id.
                if (!notification.getReaded()) {
                    for (StudentVo student : studentItemsList) {
                        if (student.getIdStudent().equals(notification.getIdStudent())) {
                            if (supervisor.equalsIgnoreCase("extra_supervised_is_tutor")) {
                                // For the tutor role, a notification counts when its destination
                                // is null or equals "TUTOR" in any case. Example: two unread
                                // notifications for one student, with num 2 and destination null
                                // and num 3 and destination "TUTOR", give that student a badge of
                                // 5.
                                if (notification.getDestination() == null || notification.getDestination().equalsIgnoreCase("TUTOR")) {
                                    student.setNumBadge(student.getNumBadge() + notification.getNum());
                                    bNewData = true;
                                }
                            } else if (supervisor.equalsIgnoreCase("extra_supervised_is_pec")) {
                                // For the PEC role, only a null destination or "PEC" counts. With
                                // the same two notifications, the badge would be 2.
                                if (notification.getDestination() == null || notification.getDestination().equalsIgnoreCase("PEC")) {
                                    student.setNumBadge(student.getNumBadge() + notification.getNum());
                                    bNewData = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        // Badge changes are made on the StudentVo objects themselves, so a refresh is enough for
        // the adapter to show them.
        if (bNewData) {
            updateList();
        }
    }


    /**
     * Forwards the preselected student to the annotation screen. Both roles make the same listener
     * call, and any other role makes none.
     */
    @SuppressWarnings("WeakerAccess")
    private void goToStudentAnnotation(List<StudentVo> studentVoList) {
        if (studentVoList != null && studentVoList.size() > 0) {
            if (idStudentSelected != null && idStudentSelected > 0) {
                if (mListener != null) {
                    for (StudentVo studentSelected : studentVoList) {
                        // The loop does not stop at the first match, so a list holding the same id
                        // twice would trigger the callback twice.
                        if (studentSelected.getIdStudent().equals(idStudentSelected)) {
                            if (supervisor.equalsIgnoreCase("extra_supervised_is_tutor")) {
                                mListener.onStudentListFragmentGoToAnnotation(studentSelected, supervisor);
                            } else if (supervisor.equalsIgnoreCase("extra_supervised_is_pec")) {
                                mListener.onStudentListFragmentGoToAnnotation(studentSelected, supervisor);
                            }
                        }
                    }
                    // Cleared whether or not a matching student was found, so a later reload never
                    // repeats the navigation. The id is kept only when mListener is null.
                    idStudentSelected = null;
                }
            }
        }
    }


    /**
     * Forwards the preselected student to the tutorials screen, but only for the tutor role. For
     * PEC the id is still cleared without navigating.
     */
    @SuppressWarnings("WeakerAccess")
    private void goToStudentTutorial(List<StudentVo> studentVoList) {
        if (studentVoList != null && studentVoList.size() > 0) {
            if (idStudentSelected != null && idStudentSelected > 0) {
                if (mListener != null) {
                    for (StudentVo studentSelected : studentVoList) {
                        if (studentSelected.getIdStudent().equals(idStudentSelected)) {
                            if (supervisor.equalsIgnoreCase("extra_supervised_is_tutor")) {
                                mListener.onStudentListFragmentGoToTutorials(studentSelected, supervisor);
                            }
                        }
                    }
                    // Clearing the id here prevents repeat navigation on later successful loads.
                    idStudentSelected = null;
                }
            }
        }
    }


    /**
     * Forwards the preselected student to the absences screen for either known role.
     */
    @SuppressWarnings("WeakerAccess")
    private void goToStudentAbsences(List<StudentVo> studentVoList) {
        if (studentVoList != null && studentVoList.size() > 0) {
            if (idStudentSelected != null && idStudentSelected > 0) {
                if (mListener != null) {
                    for (StudentVo studentSelected : studentVoList) {
                        if (studentSelected.getIdStudent().equals(idStudentSelected)) {
                            if (supervisor.equalsIgnoreCase("extra_supervised_is_tutor")
                                    || supervisor.equalsIgnoreCase("extra_supervised_is_pec")) {
                                mListener.onStudentListFragmentGoToAbsences(studentSelected, supervisor);
                            }
                        }
                    }
                    // As in the other go-to methods, the selection is used once and then dropped.
                    idStudentSelected = null;
                }
            }
        }
    }


    /**
     * Schedules the adapter refresh and a scroll back to the top after 200 ms on the thread that
     * created the Handler. Only the adapter that onCreateView created is non-null, so only one
     * branch runs.
     */
    private void updateList() {
        if (studentRecyclerViewAdapter != null) {
            // Each call posts its own runnable. Two calls in a row, as made by a successful load
            // followed by updateBadges, refresh the adapter twice with the current
            // studentItemsList.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    recyclerView.getLayoutManager().scrollToPosition(0);
                    studentRecyclerViewAdapter.update(studentItemsList);
                }
            }, 200);
        }
        if (studentMobileRecyclerViewAdapter != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    recyclerView.getLayoutManager().scrollToPosition(0);
                    studentMobileRecyclerViewAdapter.update(studentItemsList);
                }
            }, 200);
        }
    }





    /**
     * Phone adapter with one row per student, whose Register and Historic buttons report the bound
     * student to the host listener.
     */
    public class StudentMobileRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final static int ITEM_VIEW_TYPE_HEADER = 1;
        private final static int ITEM_VIEW_TYPE_ITEM = 2;

        private final OnStudentListFragmentInteractionListener mListener;
        private List<StudentVo> dataList;

        /**
         * Sorts the given list in place using StudentVo's natural ordering and keeps a reference
         * to that same list as its data.
         */
        public StudentMobileRecyclerViewAdapter(List<StudentVo> items, OnStudentListFragmentInteractionListener listener) {
            dataList = items;
            Collections.sort(dataList);
            mListener = listener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.student_supervised_mobile_item_list, parent, false);
            return new StudentViewHolder(view);
        }

        /**
         * Binds the row, then attaches the click handlers again on every bind, because recycled
         * holders may now show another student.
         */
        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            StudentVo studentVo = dataList.get(position);
            final StudentViewHolder studentViewHolder = (StudentViewHolder) holder;
            studentViewHolder.bindStudentVo(studentVo);

            // Both buttons act only for the tutor role and pass the holder's studentItem, which is
            // the student most recently bound to that row.
            studentViewHolder.registerTutorialButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mListener) {
                        if (supervisor.equalsIgnoreCase("extra_supervised_is_tutor")) {
                            mListener.onStudentListFragmentInteractionRegisterTutorial(((StudentViewHolder) holder).studentItem, supervisor);
                        }
                    }
                }
            });
            studentViewHolder.historicTutorialButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mListener) {
                        if (supervisor.equalsIgnoreCase("extra_supervised_is_tutor")) {
                            mListener.onStudentListFragmentInteractionHistoricTutorial(((StudentViewHolder) holder).studentItem, supervisor);
                        }
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        /**
         * Sorts the incoming list in place, which also reorders the caller's studentItemsList, and
         * then copies it into dataList. The clear happens first, so the list passed in must not be
         * dataList itself or nothing would remain.
         */
        void update(List<StudentVo> data) {
            dataList.clear();
            Collections.sort(data);
            dataList.addAll(data);
            notifyDataSetChanged();
        }


        /**
         * Holds the row views for one student. studentItem records the bound student so the click
         * handlers can reach it.
         */
        private class StudentViewHolder extends RecyclerView.ViewHolder {
            private View holderView;

            private StudentVo studentItem;

            private ImageView photoImageView;
            private TextView nameTextView;
            private TextView courseTextView;
            private TextView fatherTextView;
            private TextView lastDateFamilyTextView;
            private TextView lastDateStudentTextView;
            private TextView numBadgeTextView;
            private ImageView iconTutorial1ImageView;
            private ImageView iconTutorial2ImageView;
            private ImageView iconTutorial3ImageView;
            private View tutorialDoneView;
            private Button registerTutorialButton;
            private Button historicTutorialButton;


            private StudentViewHolder(View view) {
                super(view);
                holderView = view;

                photoImageView = view.findViewById(R.id.id_image_view_item_student_photo);
                nameTextView = view.findViewById(R.id.id_text_view_item_student_name);
                courseTextView = view.findViewById(R.id.id_text_view_item_student_course);
                fatherTextView = view.findViewById(R.id.id_text_view_item_student_father);
                lastDateFamilyTextView = view.findViewById(R.id.id_text_view_item_student_last_date_family);
                lastDateStudentTextView = view.findViewById(R.id.id_text_view_item_student_last_date_student);
                numBadgeTextView = view.findViewById(R.id.id_text_view_item_student_num_badge);
                iconTutorial1ImageView = view.findViewById(R.id.id_image_view_item_student_tutorial_1);
                iconTutorial2ImageView = view.findViewById(R.id.id_image_view_item_student_tutorial_2);
                iconTutorial3ImageView = view.findViewById(R.id.id_image_view_item_student_tutorial_3);
                tutorialDoneView = view.findViewById(R.id.id_view_item_student_course_tutorial_done);

                registerTutorialButton = view.findViewById(R.id.id_button_item_supervised_register);
                historicTutorialButton = view.findViewById(R.id.id_button_item_supervised_historic);
            }

            /**
             * Fills every row view from one student. Each view is set on every bind, so no state
             * from a recycled row can show through.
             */
            private void bindStudentVo(StudentVo studentVo) {
                studentItem = studentVo;

                // The photo URL, when present, is first mapped to a local file name. A non-empty
                // cached file is loaded from disk, and otherwise the URL is loaded remotely.
                boolean bImageNotAvailable = true;
                if (studentVo.getPhoto() != null) {
                    bImageNotAvailable = false;
                    String imageName = FileUtil.getFileName(studentVo.getPhoto());
                    File photoFile = FileUtil.getFileImage(imageName);
                    // Both Glide loads center-crop the bitmap and draw it as a circular drawable
                    // instead of setting the raw bitmap.
                    if (photoFile != null && photoFile.exists() && photoFile.length() > 0) {
                        Glide.with(getActivity()).load(new File(photoFile.getPath())).asBitmap().centerCrop().into(new BitmapImageViewTarget(photoImageView) {

                            @Override
                            protected void setResource(Bitmap resource) {
                                RoundedBitmapDrawable circularBitmapDrawable =
                                        RoundedBitmapDrawableFactory.create(getResources(), resource);
                                circularBitmapDrawable.setCircular(true);
                                photoImageView.setImageDrawable(circularBitmapDrawable);
                            }
                        });
                    } else {
                        // The remote load shows the _foto_nino drawable while it loads and if it
                        // fails.
                        Glide.with(getActivity()).load(studentVo.getPhoto()).asBitmap().centerCrop()
                                .placeholder(R.drawable._foto_nino)
                                .error(R.drawable._foto_nino)
                                .into(new BitmapImageViewTarget(photoImageView) {

                                    @Override
                                    protected void setResource(Bitmap resource) {
                                        RoundedBitmapDrawable circularBitmapDrawable =
                                                RoundedBitmapDrawableFactory.create(getResources(), resource);
                                        circularBitmapDrawable.setCircular(true);
                                        photoImageView.setImageDrawable(circularBitmapDrawable);
                                    }
                                });
                    }
                }

                // Without a photo URL, the placeholder is chosen by sex: "H" and any other value
                // use _foto_nino, and "M" uses _foto_nina. getSex must not be null here.
                if (bImageNotAvailable) {
                    if (studentVo.getSex().equalsIgnoreCase("H")) {
                        photoImageView.setImageResource(R.drawable._foto_nino);
                    } else if (studentVo.getSex().equalsIgnoreCase("M")) {
                        photoImageView.setImageResource(R.drawable._foto_nina);
                    } else {
                        photoImageView.setImageResource(R.drawable._foto_nino);
                    }
                }

                nameTextView.setText(studentVo.getCompleteName());

                courseTextView.setText(studentVo.getNameGroup());

                // The second line combines both surnames through a string resource, which sets
                // their order and separator.
                String secondName = String.format(getString(R.string.students_group_class_student_description_father), studentVo.getSurname1(), studentVo.getSurname2());
                fatherTextView.setText(secondName);

                // The badge is shown only for a positive count and is formatted with the default
                // locale's digits. A count of 0 or null hides it.
                if (studentVo.getNumBadge() != null && studentVo.getNumBadge() > 0) {
                    numBadgeTextView.setVisibility(View.VISIBLE);
                    numBadgeTextView.setText(String.format(Locale.getDefault(), "%d", studentVo.getNumBadge()));
                } else {
                    numBadgeTextView.setVisibility(View.GONE);
                }

                // The tutorial marker has three states: green when done, red when not done, and
                // white when the service gave no value.
                if (studentVo.getTutoriaDone() != null) {
                    if (studentVo.getTutoriaDone()) {
                        tutorialDoneView.setBackgroundColor(getResources().getColor(R.color.colorGreen));
                    } else {
                        tutorialDoneView.setBackgroundColor(getResources().getColor(R.color.colorRed));
                    }
                } else {
                    tutorialDoneView.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                }

                // All three tutorial icons are reset to gray on each bind, so they never keep a
                // color from a recycled row.
                iconTutorial1ImageView.setImageResource(R.drawable.circle_gray);
                iconTutorial2ImageView.setImageResource(R.drawable.circle_gray);
                iconTutorial3ImageView.setImageResource(R.drawable.circle_gray);


            }
        }
    }



    /**
     * Tablet adapter, where tapping anywhere on a row reports the student through
     * onStudentListFragmentInteraction.
     */
    public class StudentRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final static int ITEM_VIEW_TYPE_HEADER = 1;
        private final static int ITEM_VIEW_TYPE_ITEM = 2;

        private final OnStudentListFragmentInteractionListener mListener;
        private List<StudentVo> dataList;

        public StudentRecyclerViewAdapter(List<StudentVo> items, OnStudentListFragmentInteractionListener listener) {
            dataList = items;
            Collections.sort(dataList);
            mListener = listener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.student_supervised_item_list, parent, false);
            return new StudentViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            StudentVo studentVo = dataList.get(position);
            final StudentViewHolder studentViewHolder = (StudentViewHolder) holder;
            studentViewHolder.bindStudentVo(studentVo);

            // The whole row is clickable. Both known roles make the same callback, and any other
            // role does nothing.
            studentViewHolder.holderView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mListener) {
                        if (supervisor.equalsIgnoreCase("extra_supervised_is_tutor")) {
                            mListener.onStudentListFragmentInteraction(((StudentViewHolder) holder).studentItem, supervisor);
                        } else if (supervisor.equalsIgnoreCase("extra_supervised_is_pec")) {
                            mListener.onStudentListFragmentInteraction(((StudentViewHolder) holder).studentItem, supervisor);
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        /**
         * Same in-place sort and copy as the phone adapter, so data must be a different list from
         * dataList.
         */
        void update(List<StudentVo> data) {
            dataList.clear();
            Collections.sort(data);
            dataList.addAll(data);
            notifyDataSetChanged();
        }


        /**
         * Tablet row holder. It has the same views as the phone row except the two tutorial
         * buttons.
         */
        private class StudentViewHolder extends RecyclerView.ViewHolder {
            private View holderView;

            private StudentVo studentItem;

            private ImageView photoImageView;
            private TextView nameTextView;
            private TextView courseTextView;
            private TextView fatherTextView;
            private TextView lastDateFamilyTextView;
            private TextView lastDateStudentTextView;
            private TextView numBadgeTextView;
            private ImageView iconTutorial1ImageView;
            private ImageView iconTutorial2ImageView;
            private ImageView iconTutorial3ImageView;
            private View tutorialDoneView;

            private StudentViewHolder(View view) {
                super(view);
                holderView = view;

                photoImageView = view.findViewById(R.id.id_image_view_item_student_photo);
                nameTextView = view.findViewById(R.id.id_text_view_item_student_name);
                courseTextView = view.findViewById(R.id.id_text_view_item_student_course);
                fatherTextView = view.findViewById(R.id.id_text_view_item_student_father);
                lastDateFamilyTextView = view.findViewById(R.id.id_text_view_item_student_last_date_family);
                lastDateStudentTextView = view.findViewById(R.id.id_text_view_item_student_last_date_student);
                numBadgeTextView = view.findViewById(R.id.id_text_view_item_student_num_badge);
                iconTutorial1ImageView = view.findViewById(R.id.id_image_view_item_student_tutorial_1);
                iconTutorial2ImageView = view.findViewById(R.id.id_image_view_item_student_tutorial_2);
                iconTutorial3ImageView = view.findViewById(R.id.id_image_view_item_student_tutorial_3);
                tutorialDoneView = view.findViewById(R.id.id_view_item_student_course_tutorial_done);
            }

            /**
             * Binds one student, with the same photo, placeholder, badge and tutorial-marker rules
             * as the phone row.
             */
            private void bindStudentVo(StudentVo studentVo) {
                studentItem = studentVo;

                // The cached file is preferred over the remote URL, and a missing or empty file
                // falls back to the remote load.
                boolean bImageNotAvailable = true;
                if (studentVo.getPhoto() != null) {
                    bImageNotAvailable = false;
                    String imageName = FileUtil.getFileName(studentVo.getPhoto());
                    File photoFile = FileUtil.getFileImage(imageName);
                    if (photoFile != null && photoFile.exists() && photoFile.length() > 0) {
                        Glide.with(getActivity()).load(new File(photoFile.getPath())).asBitmap().centerCrop().into(new BitmapImageViewTarget(photoImageView) {

                            @Override
                            protected void setResource(Bitmap resource) {
                                RoundedBitmapDrawable circularBitmapDrawable =
                                        RoundedBitmapDrawableFactory.create(getResources(), resource);
                                circularBitmapDrawable.setCircular(true);
                                photoImageView.setImageDrawable(circularBitmapDrawable);
                            }
                        });
                    } else {
                        Glide.with(getActivity()).load(studentVo.getPhoto()).asBitmap().centerCrop()
                                .placeholder(R.drawable._foto_nino)
                                .error(R.drawable._foto_nino)
                                .into(new BitmapImageViewTarget(photoImageView) {

                                    @Override
                                    protected void setResource(Bitmap resource) {
                                        RoundedBitmapDrawable circularBitmapDrawable =
                                                RoundedBitmapDrawableFactory.create(getResources(), resource);
                                        circularBitmapDrawable.setCircular(true);
                                        photoImageView.setImageDrawable(circularBitmapDrawable);
                                    }
                                });
                    }
                }

                // Used only when the student has no photo URL. The remote load handles its own
                // errors with the placeholder.
                if (bImageNotAvailable) {
                    if (studentVo.getSex().equalsIgnoreCase("H")) {
                        photoImageView.setImageResource(R.drawable._foto_nino);
                    } else if (studentVo.getSex().equalsIgnoreCase("M")) {
                        photoImageView.setImageResource(R.drawable._foto_nina);
                    } else {
                        photoImageView.setImageResource(R.drawable._foto_nino);
                    }
                }

                nameTextView.setText(studentVo.getCompleteName());

                courseTextView.setText(studentVo.getNameGroup());

                String secondName = String.format(getString(R.string.students_group_class_student_description_father), studentVo.getSurname1(), studentVo.getSurname2());
                fatherTextView.setText(secondName);

                if (studentVo.getNumBadge() != null && studentVo.getNumBadge() > 0) {
                    numBadgeTextView.setVisibility(View.VISIBLE);
                    numBadgeTextView.setText(String.format(Locale.getDefault(), "%d", studentVo.getNumBadge()));
                } else {
                    numBadgeTextView.setVisibility(View.GONE);
                }

                // A null tutorial flag is shown as white so it can be told apart from a false
                // flag, which is shown as red.
                if (studentVo.getTutoriaDone() != null) {
                    if (studentVo.getTutoriaDone()) {
                        tutorialDoneView.setBackgroundColor(getResources().getColor(R.color.colorGreen));
                    } else {
                        tutorialDoneView.setBackgroundColor(getResources().getColor(R.color.colorRed));
                    }
                } else {
                    tutorialDoneView.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                }

                // The gray reset keeps recycled rows from showing icons set for another student.
                iconTutorial1ImageView.setImageResource(R.drawable.circle_gray);
                iconTutorial2ImageView.setImageResource(R.drawable.circle_gray);
                iconTutorial3ImageView.setImageResource(R.drawable.circle_gray);
            }
        }
    }



    /**
     * Callbacks the host activity must implement. Each receives the chosen student and the role
     * string, so the host can tell tutor and PEC use apart.
     */
    public interface OnStudentListFragmentInteractionListener {
        void onStudentListFragmentInteraction(StudentVo item, String typeSupervised);
        void onStudentListFragmentGoToAnnotation(StudentVo item, String typeSupervised);
        void onStudentListFragmentGoToTutorials(StudentVo item, String typeSupervised);
        void onStudentListFragmentGoToAbsences(StudentVo item, String typeSupervised);
        void onStudentListFragmentInteractionRegisterTutorial(StudentVo item, String typeSupervised);
        void onStudentListFragmentInteractionHistoricTutorial(StudentVo item, String typeSupervised);
    }


}
