/*
 * Shows the teacher's open tutorials and runs each action on them through web-service tasks,
 * confirmation dialogs and a side pane. On every resume it loads all tutorials, drops the closed
 * states and hands the rest to a date-sorted adapter. Tapping a row opens a detail pane, and the
 * pane's mode decides which action buttons show. Confirmation dialogs are started on the host
 * activity with the public request codes, and the public follow-up methods here all work on
 * tutorialsVoSelected, which a check method or a row click must set first. After a tutorial
 * request succeeds, the family's addresses are fetched and a mail is sent from the signed-in
 * Google account through the Gmail API.
 */
package com.dravirio.docentes;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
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

import com.dravirio.docentes.comunication.CommunicationWsConfiguration;
import com.dravirio.docentes.comunication.WsAcceptTutorialAsyncTask;
import com.dravirio.docentes.comunication.WsCancelTutorialAsyncTask;
import com.dravirio.docentes.comunication.WsDeleteTutorialAsyncTask;
import com.dravirio.docentes.comunication.WsLoadEmailFamilyAsyncTask;
import com.dravirio.docentes.comunication.WsLoadNotificationsByEmployedAsyncTask;
import com.dravirio.docentes.comunication.WsLoadSupervisedByTutorAsyncTask;
import com.dravirio.docentes.comunication.WsLoadTutorialsAllAsyncTask;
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
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.Base64;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.gmail.Gmail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Fragment whose layout holds the tutorial list, one container shared by the detail pane and the
 * timetable pane, and five pane buttons whose visibility follows the pane on show. Each
 * web-service task lives in its own field. Before a task is started again, the old one is
 * cancelled, and onPause cancels all of them.
 */
public class MainManagementTutorialsFragment extends Fragment {

    /**
     * Request codes for dialogs started through getActivity().startActivityForResult, so their
     * results reach the host activity's onActivityResult and not this fragment's. Being public,
     * they can be matched there. Each value must stay distinct from the others and from
     * REQUEST_AUTHORIZATION_GMAIL, or one result would be taken for another.
     */
    public static final int REQUEST_CODE_NEW_TUTORIAL_OPTIONS = 2121;
    public static final int REQUEST_CODE_TUTORIAL_REQUEST_CONFIRMATION = 2122;
    public static final int REQUEST_CODE_FINALIZE_TUTORIAL = 2222;
    public static final int REQUEST_CODE_ASSISTANCE_TUTORIAL = 2322;
    public static final int REQUEST_CODE_ACCEPT_TUTORIAL_PENDING_FAMILY = 2421;
    /**
     * Tags under which the detail pane and the timetable pane are committed. The check methods
     * look the panes up by these same tags, so a renamed tag must change on both sides or the
     * checks stop finding their pane.
     */
    private static final String TAG_FRAGMENT_TRANSACTION_TUTORIAL_DETAIL = "tag_fragment_tutorial_detail";
    private static final String TAG_FRAGMENT_TRANSACTION_TUTORIAL_TIMETABLE = "tag_fragment_tutorial_timetable";

    /**
     * Tutorials left after the closed states are filtered out. The adapter was built on the first
     * instance of this list, and each load assigns a new list here, which the adapter's update
     * then copies into its own list.
     */
    private List<TutorialsVo> tutorialsItemsList;
    private TutorialsRecyclerViewAdapter tutorialsRecyclerViewAdapter;
    private RecyclerView recyclerView;

    private WsLoadTutorialsAllAsyncTask wsLoadTutorialsAllAsyncTask;

    private ProgressBar progressBarView;
    private TextView noTutorialsTextView;

    private WsLoadSupervisedByTutorAsyncTask wsLoadSupervisedByTutorAsyncTask;
    /**
     * Students used to name rows and to hand the matching student to the detail pane. It starts as
     * the copy kept in StateStorage and is replaced when the supervised-students task answers.
     */
    private List<StudentVo> studentVoList;

    private Button sentTutorialTimetableButton;
    private Button createTutorialButton;
    private Button createDoneTutorialButton;
    private Button finalizeTutorialButton;
    private Button updateTutorialButton;
    private WsSendTimetableTutorialsAsyncTask wsSendTimetableTutorialsAsyncTask;
    /**
     * Slots read from the timetable pane by getAndCheckTutorialTimetable and consumed by
     * sendTutorialTimetableWs, which clears the field right after starting the send.
     */
    private List<TutorialsVo> tutorialsTimetableList;

    /**
     * The tutorial that every follow-up action works on. getAndCheckTutorial sets it from the
     * detail pane, the confirm click of a PDTE_FAMILIA row sets it, and a successful student
     * finalize replaces it with the server's copy.
     */
    private TutorialsVo tutorialsVoSelected;

    private WsRequestTutorialAsyncTask wsRequestTutorialAsyncTask;

    private WsSendTutorialDoneAsyncTask wsSendTutorialDoneAsyncTask;

    private WsSendTutorialFamilyAsyncTask wsSendTutorialFamilyAsyncTask;

    private WsUpdateTutorialAsyncTask wsUpdateTutorialAsyncTask;

    /**
     * Starts false, so until a pane in the new_done mode has been shown, finalizeTutorialWs takes
     * the student or the family branch.
     */
    private boolean isTutorialDone = false;

    private WsSendTutorialStudentAsyncTask wsSendTutorialStudentAsyncTask;

    private WsSendTutorialAbsentAsyncTask wsSendTutorialAbsentAsyncTask;

    private WsAcceptTutorialAsyncTask wsAcceptTutorialAsyncTask;
    private WsCancelTutorialAsyncTask wsCancelTutorialAsyncTask;
    private WsDeleteTutorialAsyncTask wsDeleteTutorialAsyncTask;

    private WsLoadEmailFamilyAsyncTask wsLoadEmailFamilyAsyncTask;

    /**
     * Built lazily on the background thread of SendGmailAsyncTask and reused by later sends. It
     * stays null while no Google account has signed in on the device.
     */
    private Gmail clientGmail;

    private SendGmailAsyncTask sendGmailAsyncTask;
    /**
     * Holds a send that stopped to wait for the user's consent. onActivityResult reads its
     * recipients, student and tutorial from it and then clears it.
     */
    private SendGmailAsyncTask pendingGmailAsyncTask;
    /**
     * Account name read from storage. It serves both as the From address of each mail and as the
     * userId of the send call.
     */
    private String emailFrom;
    private GoogleAccountCredential googleAccountCredential;

    /**
     * HTTP transport and JSON factory for the Gmail client, created once per fragment instance and
     * shared by every client built here.
     */
    private final HttpTransport transport = AndroidHttp.newCompatibleTransport();
    private final JsonFactory jsonFactory = GsonFactory.getDefaultInstance();

    /**
     * Request code of the consent screen. Unlike the public codes, it is started from the fragment
     * itself, so its result comes back to this fragment's onActivityResult.
     */
    private static final int REQUEST_AUTHORIZATION_GMAIL = 118;
    /**
     * OAuth scopes handed to the credential in initializeSingOAuth2. The consent the account may
     * need covers all of them at once.
     */
    private static final String[] SCOPES = {"https://www.googleapis.com/auth/gmail.labels",
            "https://www.googleapis.com/auth/gmail.compose", "https://www.googleapis.com/auth/gmail.insert",
            "https://www.googleapis.com/auth/gmail.modify", "https://www.googleapis.com/auth/gmail.readonly",
            "https://mail.google.com/"};

    /**
     * Creates the fragment with an empty argument bundle. No arguments are read anywhere here: all
     * starting state comes from StateStorage.
     */
    public static MainManagementTutorialsFragment newInstance() {
        MainManagementTutorialsFragment fragment = new MainManagementTutorialsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The student list starts from the stored copy, so rows can be named before the server
        // answers. loadStudentsWs then runs and replaces the field when its listener fires.
        StateStorage orbitaStorage = StateStorage.getInstance(getContext());
        studentVoList = StudentVo.fromJson(orbitaStorage.getStudentList());
        emailFrom = orbitaStorage.getAccountName();

        loadStudentsWs();

        // Sorts studentVoList by StudentVo's natural order, so StudentVo must be Comparable. A
        // list assigned later by the supervised-students listener is kept in the order the server
        // sends it.
        Collections.sort(studentVoList);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_tutorials, container, false);
        this.progressBarView = (ProgressBar) view.findViewById(R.id.id_progress_bar_managements_tutorials);
        this.noTutorialsTextView = (TextView) view.findViewById(R.id.id_text_view_managements_tutorials_no_tutorial);
        // These two buttons stay locals because their visibility is never changed here. The other
        // five are fields, set by the methods that show or hide a pane.
        Button newTutorialButton = (Button) view.findViewById(R.id.id_button_managements_tutorials_new);
        Button configurationTimetableTutorialButton = (Button) view.findViewById(R.id.id_button_managements_tutorials_configure_timetable);
        this.createTutorialButton = (Button) view.findViewById(R.id.id_button_managements_tutorials_create);
        this.createDoneTutorialButton = (Button) view.findViewById(R.id.id_button_managements_tutorials_create_done);
        this.finalizeTutorialButton = (Button) view.findViewById(R.id.id_button_managements_tutorial_finalize);
        this.updateTutorialButton = (Button) view.findViewById(R.id.id_button_managements_tutorial_update);
        this.sentTutorialTimetableButton = (Button) view.findViewById(R.id.id_button_managements_tutorial_send_timetable);

        newTutorialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMessageNewTutorial();
            }
        });

        configurationTimetableTutorialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragmentTutorialConfigurationTimetable();
            }
        });

        // Create, create-done and finalize read the pane with isUpdate false and only open a
        // confirmation dialog. The server call comes later, from a public method here, once the
        // dialog's result has been handled. Nothing happens when the check returns false.
        createTutorialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getAndCheckTutorial(false)){
                    showMessageRequestTutorial();
                    closeSoftKeyBoard();
                }
            }
        });

        createDoneTutorialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getAndCheckTutorial(false)){
                    showMessageAssistanceTutorial();
                    closeSoftKeyBoard();
                }
            }
        });

        finalizeTutorialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getAndCheckTutorial(false)){
                    showMessageFinalizeTutorial();
                    closeSoftKeyBoard();
                }
            }
        });

        updateTutorialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Update reads the pane with isUpdate true and calls the server at once, with no
                // confirmation dialog in between.
                if (getAndCheckTutorial(true)){
                    updateTutorialWs();
                    closeSoftKeyBoard();
                }
            }
        });

        sentTutorialTimetableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timetable send goes out only when the timetable pane yields a non-empty slot
                // list.
                if (getAndCheckTutorialTimetable()){
                    sendTutorialTimetableWs();
                    closeSoftKeyBoard();
                }
            }
        });

        recyclerView = (RecyclerView) view.findViewById(R.id.id_recycler_view_managements_tutorials);

        // Set the adapter
        tutorialsItemsList = new ArrayList<>();
        Collections.sort(tutorialsItemsList, new Comparator<TutorialsVo>() {
            public int compare(TutorialsVo tutorialsVo1, TutorialsVo tutorialsVo2) {
                if (tutorialsVo1.getDate() == null || tutorialsVo2.getDate() == null) {
                    return tutorialsVo1.getDate() == null ? -1 : 1;
                } else {
                    return tutorialsVo1.getDate().compareTo(tutorialsVo2.getDate());
                }
            }
        });
        // The adapter wraps this first list by reference. Its update method later clears and
        // refills that same list object.
        tutorialsRecyclerViewAdapter = new TutorialsRecyclerViewAdapter(tutorialsItemsList);
        recyclerView.setAdapter(tutorialsRecyclerViewAdapter);

        // Opening the screen marks the tutorial-related inbox notifications as read on the server.
        notificationMarkRead();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads on every resume. That includes returning from any dialog activity this fragment
        // opens, so changes made by accept, cancel or delete reach the list this way.
        loadTutorialsWs();

    }

    @Override
    public void onPause() {
        // Every web-service task held in a field is cancelled and its reference dropped. Opening
        // one of the dialog activities also pauses the fragment, so a task still running at that
        // moment is cancelled here. The Gmail send, the pending send and the notification tasks
        // are not held in these fields and keep running.
        if (wsLoadTutorialsAllAsyncTask != null){
            wsLoadTutorialsAllAsyncTask.cancel(true);
            wsLoadTutorialsAllAsyncTask = null;
        }

        if (wsLoadSupervisedByTutorAsyncTask != null){
            wsLoadSupervisedByTutorAsyncTask.cancel(true);
            wsLoadSupervisedByTutorAsyncTask = null;
        }

        if (wsLoadEmailFamilyAsyncTask != null){
            wsLoadEmailFamilyAsyncTask.cancel(true);
            wsLoadEmailFamilyAsyncTask = null;
        }

        if (wsSendTimetableTutorialsAsyncTask != null){
            wsSendTimetableTutorialsAsyncTask.cancel(true);
            wsSendTimetableTutorialsAsyncTask = null;
        }

        if (wsRequestTutorialAsyncTask != null){
            wsRequestTutorialAsyncTask.cancel(true);
            wsRequestTutorialAsyncTask = null;
        }

        if (wsSendTutorialDoneAsyncTask != null){
            wsSendTutorialDoneAsyncTask.cancel(true);
            wsSendTutorialDoneAsyncTask = null;
        }

        if (wsSendTutorialFamilyAsyncTask != null){
            wsSendTutorialFamilyAsyncTask.cancel(true);
            wsSendTutorialFamilyAsyncTask = null;
        }

        if (wsSendTutorialStudentAsyncTask != null){
            wsSendTutorialStudentAsyncTask.cancel(true);
            wsSendTutorialStudentAsyncTask = null;
        }

        if (wsUpdateTutorialAsyncTask != null){
            wsUpdateTutorialAsyncTask.cancel(true);
            wsUpdateTutorialAsyncTask = null;
        }

        if (wsSendTutorialAbsentAsyncTask != null){
            wsSendTutorialAbsentAsyncTask.cancel(true);
            wsSendTutorialAbsentAsyncTask = null;
        }

        if (wsAcceptTutorialAsyncTask != null){
            wsAcceptTutorialAsyncTask.cancel(true);
            wsAcceptTutorialAsyncTask = null;
        }

        if (wsCancelTutorialAsyncTask != null){
            wsCancelTutorialAsyncTask.cancel(true);
            wsCancelTutorialAsyncTask = null;
        }

        if (wsDeleteTutorialAsyncTask != null){
            wsDeleteTutorialAsyncTask.cancel(true);
            wsDeleteTutorialAsyncTask = null;
        }


        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the consent result is handled here. A new task is built from the pending one's data
        // because an AsyncTask instance can run only once. If the user refuses, the pending send
        // stays stored and nothing is sent.
        if (requestCode == REQUEST_AUTHORIZATION_GMAIL && resultCode == Activity.RESULT_OK && pendingGmailAsyncTask != null) {
            SendGmailAsyncTask pending = pendingGmailAsyncTask;
            pendingGmailAsyncTask = null;
            sendGmailAsyncTask = new SendGmailAsyncTask(pending.emailList, pending.studentSelected, pending.tutorialSelected);
            sendGmailAsyncTask.execute();
        }
    }

    private void loadStudentsWs() {
        // Any earlier student load is cancelled first, so only one listener can overwrite
        // studentVoList.
        if (wsLoadSupervisedByTutorAsyncTask != null){
            wsLoadSupervisedByTutorAsyncTask.cancel(true);
            wsLoadSupervisedByTutorAsyncTask = null;
        }

        wsLoadSupervisedByTutorAsyncTask = new WsLoadSupervisedByTutorAsyncTask(getContext());
        wsLoadSupervisedByTutorAsyncTask.setListener(new WsLoadSupervisedByTutorAsyncTask.OnSupervisedLoadedListener() {
            @Override
            public void onSupervisedLoadedListener(List<StudentVo> supervisedVoList) {
                // The server list replaces the stored copy as it arrives, without the sort
                // onCreate applied.
                studentVoList = supervisedVoList;
            }

            // On error the field keeps whatever list it held before, at first the stored copy.
            @Override
            public void onSupervisedLoadedErrorListener(String error) {

            }

            @Override
            public void onExpiredSession() {
                // Each expired-session callback in this class casts the host to MainActivity, so
                // the fragment must be hosted by that activity. The toast is shown before the
                // logout is started.
                Toast.makeText(getContext(), getString(R.string.main_session_expired), Toast.LENGTH_LONG).show();
                ((MainActivity)getActivity()).goToLogoutExpiredSession();
            }
        });

        StateStorage orbitaStorage = StateStorage.getInstance(getContext());
        CentersVo centersVo = CentersVo.fromJson(orbitaStorage.getCenterSelected());
        // The task runs only when a center with an id is stored. Otherwise it is built but never
        // executed, and the stored student list stays in use.
        if (centersVo != null &&
                centersVo.getIdCenter() != null){
            String idCenter = centersVo.getIdCenter().toString();

            wsLoadSupervisedByTutorAsyncTask.execute(orbitaStorage.getToken(),idCenter);
        }

    }

    private void loadTutorialsWs() {
        if (wsLoadTutorialsAllAsyncTask != null){
            wsLoadTutorialsAllAsyncTask.cancel(true);
            wsLoadTutorialsAllAsyncTask = null;
        }

        // The progress bar stays visible until the success or the error callback hides it.
        progressBarView.setVisibility(View.VISIBLE);

        wsLoadTutorialsAllAsyncTask = new WsLoadTutorialsAllAsyncTask();
        wsLoadTutorialsAllAsyncTask.setListener(new WsLoadTutorialsAllAsyncTask.OnTutorialsLoadedListener() {
            @Override
            public void onTutorialsLoadedListener(List<TutorialsVo> tutorialsVoList) {

                // Copies the server list, then removes the closed tutorials while iterating the
                // original list, so the list being changed is never the one being iterated.
                // Example: 5 tutorials with 1 REALIZADA and 1 AUSENTE leave 3 rows. Every tutorial
                // must have a non-null state, since equalsIgnoreCase is called on it.
                tutorialsItemsList = new ArrayList<>(tutorialsVoList);
                for (TutorialsVo tutorialsVo : tutorialsVoList){
                    if (            tutorialsVo.getState().equalsIgnoreCase("AUSENTE") ||
                            tutorialsVo.getState().equalsIgnoreCase("CANCELADO_PADRES") ||
                            tutorialsVo.getState().equalsIgnoreCase("CANCELADO_PROFESOR") ||
                            tutorialsVo.getState().equalsIgnoreCase("REALIZADA")){
                        tutorialsItemsList.remove(tutorialsVo);
                    }
                }

                updateList();

                // Visibility of the empty text is decided now from the filtered list, while the
                // rows themselves change 200 ms later in updateList.
                if (tutorialsItemsList.size() > 0){
                    noTutorialsTextView.setVisibility(View.GONE);
                }else {
                    noTutorialsTextView.setVisibility(View.VISIBLE);
                }

                progressBarView.setVisibility(View.GONE);
            }

            @Override
            public void onTutorialsLoadedErrorListener(String error) {
                // On failure the adapter keeps whatever rows it showed last, while the empty text
                // appears on top.
                progressBarView.setVisibility(View.GONE);
                noTutorialsTextView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onExpiredSession() {
                Toast.makeText(getContext(), getString(R.string.main_session_expired), Toast.LENGTH_LONG).show();
                ((MainActivity)getActivity()).goToLogoutExpiredSession();
            }
        });

        StateStorage orbitaStorage = StateStorage.getInstance(getContext());

        wsLoadTutorialsAllAsyncTask.execute(orbitaStorage.getToken());
    }

    /**
     * Does nothing until onCreateView has built the adapter. The refresh is posted with a 200 ms
     * delay through a Handler bound to the calling thread's looper. It scrolls to the top before
     * the adapter takes the new list.
     */
    private void updateList() {
        if (tutorialsRecyclerViewAdapter != null){
            Handler handlerTimer = new Handler();
            Runnable runnableTimer = new Runnable() {

                @Override
                public void run() {
                    recyclerView.getLayoutManager().scrollToPosition(0);
                    tutorialsRecyclerViewAdapter.update(tutorialsItemsList);
                }
            };
            handlerTimer.postDelayed(runnableTimer, 200);
        }
    }

    private void showTutorialDetailFragment(TutorialsVo tutorialsVo, StudentVo studentVo, String typeDetailTutorial){
        // The replace is posted to the main looper, so it runs after the current callback ends, by
        // which time the button visibility below has already been set. The pane goes into the
        // shared container under the detail tag and displaces the timetable pane if that one is
        // showing.
        Handler handlerExecuteTransactions = new Handler(Looper.getMainLooper());
        handlerExecuteTransactions.post(new Runnable() {
            @Override
            public void run() {
                try {
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    TutorialDetailFragment prevDetailFragment = null;
                    prevDetailFragment = (TutorialDetailFragment)fragmentManager.findFragmentByTag(TAG_FRAGMENT_TRANSACTION_TUTORIAL_DETAIL);

                    // studentVoList is cast to ArrayList. Any other List type throws inside this
                    // try, which only logs the error, and the pane is then not replaced.
                    TutorialDetailFragment detailFragment = TutorialDetailFragment.newInstance(tutorialsVo, studentVo, (ArrayList<StudentVo>)studentVoList, typeDetailTutorial);


                    FragmentTransaction mFragTransaction = fragmentManager.beginTransaction();
                    mFragTransaction.replace(R.id.id_frame_managements_tutorials_content_details, detailFragment, TAG_FRAGMENT_TRANSACTION_TUTORIAL_DETAIL);
                    mFragTransaction.commit();

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        // Both log lines read from tutorialsVo, so the tutorial passed in must not be null.
        Log.i("MainManagmentTutorial", "typeDetailTutorial=" + typeDetailTutorial);
        Log.i("MainManagmentTutorial", "tutorialsVo.getState()=" + tutorialsVo.getState());
        // Button sets by mode. "new_create" shows only create, and "new_done" shows only
        // create-done. "update" shows update, plus finalize when the tutorial is ACEPTADO
        // (accepted). "show" and any other value hide all five. finalizeTutorialWs checks
        // isTutorialDone before anything else, so it holds only while the "new_done" pane shows.
        isTutorialDone = typeDetailTutorial.equalsIgnoreCase("type_detail_new_done");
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
        }else if(typeDetailTutorial.equalsIgnoreCase("type_detail_show")){
            createTutorialButton.setVisibility(View.GONE);
            createDoneTutorialButton.setVisibility(View.GONE);
            finalizeTutorialButton.setVisibility(View.GONE);
            updateTutorialButton.setVisibility(View.GONE);
            sentTutorialTimetableButton.setVisibility(View.GONE);
        }else {
            createTutorialButton.setVisibility(View.GONE);
            createDoneTutorialButton.setVisibility(View.GONE);
            finalizeTutorialButton.setVisibility(View.GONE);
            updateTutorialButton.setVisibility(View.GONE);
            sentTutorialTimetableButton.setVisibility(View.GONE);
        }
    }
    /**
     * Puts a fresh timetable pane into the same container as the detail pane, replacing it, and
     * leaves only the send-timetable button visible. Each call builds a new pane, so slots entered
     * in an earlier pane are not carried over.
     */
    private void showFragmentTutorialConfigurationTimetable(){
        Handler handlerExecuteTransactions = new Handler(Looper.getMainLooper());
        handlerExecuteTransactions.post(new Runnable() {
            @Override
            public void run() {
                try {
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    TutorialConfigurationTimetableFragment prevDetailFragment = null;
                    prevDetailFragment = (TutorialConfigurationTimetableFragment)fragmentManager.findFragmentByTag(TAG_FRAGMENT_TRANSACTION_TUTORIAL_TIMETABLE);

                    TutorialConfigurationTimetableFragment detailFragment = TutorialConfigurationTimetableFragment.newInstance();


                    FragmentTransaction mFragTransaction = fragmentManager.beginTransaction();
                    mFragTransaction.replace(R.id.id_frame_managements_tutorials_content_details, detailFragment, TAG_FRAGMENT_TRANSACTION_TUTORIAL_TIMETABLE);
                    mFragTransaction.commit();

                }catch (Exception e){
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

    /**
     * Hides the timetable pane rather than removing it, so it can still be found by its tag. All
     * five pane buttons are hidden, send-timetable included.
     */
    private void hideTutorialConfigurationTimetableFragment(){
        Handler handlerExecuteTransactions = new Handler(Looper.getMainLooper());
        handlerExecuteTransactions.post(new Runnable() {
            @Override
            public void run() {
                try {
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    TutorialConfigurationTimetableFragment prevDetailFragment = null;
                    prevDetailFragment = (TutorialConfigurationTimetableFragment)fragmentManager.findFragmentByTag(TAG_FRAGMENT_TRANSACTION_TUTORIAL_TIMETABLE);

                    if (prevDetailFragment != null) {
                        FragmentTransaction mFragTransaction = fragmentManager.beginTransaction();
                        mFragTransaction.hide(prevDetailFragment);
                        mFragTransaction.commit();
                    }

                }catch (Exception e){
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

    /**
     * Linear search by id. It returns an empty string when the list is null, empty or has no
     * match. Each StudentVo must carry a non-null id, since equals is called on it.
     */
    private String getNameStudent(Long idStudent) {
        if (studentVoList != null &&
                studentVoList.size() >0){
            for (StudentVo studentVo : studentVoList){
                if (studentVo.getIdStudent().equals(idStudent)) {
                    return studentVo.getCompleteName();
                }
            }
        }

        return "";
    }

    /**
     * Same search, but it returns the StudentVo itself, or null when nothing matches. Callers pass
     * that null straight on to the detail pane.
     */
    private StudentVo getStudent(Long idStudent) {
        if (studentVoList != null &&
                studentVoList.size() >0){
            for (StudentVo studentVo : studentVoList){
                if (studentVo.getIdStudent().equals(idStudent)) {
                    return studentVo;
                }
            }
        }

        return null;
    }


    /**
     * Returns true only when the timetable pane gives a non-empty list. When the pane is missing,
     * the field keeps its last value, which sendTutorialTimetableWs clears after each send, so the
     * result is then false. Any exception shows an error toast and returns false.
     */
    private boolean getAndCheckTutorialTimetable(){
        try {
            TutorialConfigurationTimetableFragment prevDetailFragment = null;
            prevDetailFragment = (TutorialConfigurationTimetableFragment)getActivity().getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT_TRANSACTION_TUTORIAL_TIMETABLE);
            if (prevDetailFragment != null){
                tutorialsTimetableList = prevDetailFragment.getTutorialsVoList();
            }

            if (tutorialsTimetableList != null && tutorialsTimetableList.size() > 0){
                return true;
            }
        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(getContext(), getText(R.string.plank_error_send_error), Toast.LENGTH_SHORT).show();
            return false;
        }
        return false;
    }

    private void sendTutorialTimetableWs() {
        if (wsSendTimetableTutorialsAsyncTask != null){
            wsSendTimetableTutorialsAsyncTask.cancel(true);
            wsSendTimetableTutorialsAsyncTask = null;
        }

        wsSendTimetableTutorialsAsyncTask = new WsSendTimetableTutorialsAsyncTask();
        // Both success callbacks hide the timetable pane; the overlap variant only changes the
        // dialog's message. On error the pane stays up, and another press re-reads its slots
        // through the check.
        wsSendTimetableTutorialsAsyncTask.setListener(new WsSendTimetableTutorialsAsyncTask.OnTimetableTutorialsSentListener() {
            @Override
            public void onTimetableTutorialsSentListener() {
                hideTutorialConfigurationTimetableFragment();
                showMessageTimetableSend(false);
            }

            @Override
            public void onTimetableTutorialsSentWithOverlapListener() {
                hideTutorialConfigurationTimetableFragment();
                showMessageTimetableSend(true);
            }

            @Override
            public void onTimetableTutorialsSentErrorListener(String error) {
                showMessageTimetableErrorSend();
            }

            @Override
            public void onExpiredSession() {
                Toast.makeText(getContext(), getString(R.string.main_session_expired), Toast.LENGTH_LONG).show();
                ((MainActivity)getActivity()).goToLogoutExpiredSession();
            }
        });

        StateStorage orbitaStorage = StateStorage.getInstance(getContext());
        // The list is handed to the task and then cleared here, so the next send needs a fresh
        // check first.
        wsSendTimetableTutorialsAsyncTask.execute(orbitaStorage.getToken(), tutorialsTimetableList);
        tutorialsTimetableList = null;
    }

    /**
     * Both variants open the same non-cancelable dialog with the same title and button; only the
     * message depends on isOverlap.
     */
    public void showMessageTimetableSend(boolean isOverlap) {
        if (isOverlap){
            Intent alertDialogIntent = new Intent(getContext(), AlertDialogActivity.class);
            alertDialogIntent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.main_tutorials_timetable_dialog_sent_title));
            alertDialogIntent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.main_tutorials_timetable_dialog_sent_message_overlap));
            alertDialogIntent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.main_tutorials_timetable_dialog_sent_button));
            alertDialogIntent.putExtra("ExtraNameAlertDialogIsCancelable", false);
            startActivity(alertDialogIntent);
        }else {
            Intent alertDialogIntent = new Intent(getContext(), AlertDialogActivity.class);
            alertDialogIntent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.main_tutorials_timetable_dialog_sent_title));
            alertDialogIntent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.main_tutorials_timetable_dialog_sent_message));
            alertDialogIntent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.main_tutorials_timetable_dialog_sent_button));
            alertDialogIntent.putExtra("ExtraNameAlertDialogIsCancelable", false);
            startActivity(alertDialogIntent);
        }
    }

    /**
     * Result dialogs like this one are started with startActivity and return nothing. Only the
     * confirmation dialogs use request codes.
     */
    public void showMessageTimetableErrorSend() {
        Intent alertDialogIntent = new Intent(getContext(), AlertDialogActivity.class);
        alertDialogIntent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.main_tutorials_timetable_dialog_sent_error_title));
        alertDialogIntent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.main_tutorials_timetable_dialog_sent_error_message));
        alertDialogIntent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.main_tutorials_timetable_dialog_sent_error_button));
        alertDialogIntent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        startActivity(alertDialogIntent);
    }


    /**
     * Two-button choice dialog. Its result arrives at the host activity under
     * REQUEST_CODE_NEW_TUTORIAL_OPTIONS. Nothing is opened when the fragment is detached.
     */
    private void showMessageNewTutorial() {
        Intent alertDialogIntent = new Intent(getContext(), AlertDialogActivity.class);
        alertDialogIntent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.main_tutorials_timetable_dialog_new_tutorial_options_title));
        alertDialogIntent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.main_tutorials_timetable_dialog_new_tutorial_options_message));
        alertDialogIntent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.main_tutorials_timetable_dialog_new_tutorial_options_button_ok));
        alertDialogIntent.putExtra("ExtraNameAlertDialogButtonNeg", getString(R.string.main_tutorials_timetable_dialog_new_tutorial_options_button_cancel));
        alertDialogIntent.putExtra("ExtraNameAlertDialogIsCancelable", false);

        if (getActivity() != null){
            getActivity().startActivityForResult(alertDialogIntent, REQUEST_CODE_NEW_TUTORIAL_OPTIONS);
        }
    }

    /**
     * Opens the pane in create mode on a blank tutorial that carries only the logged-in employee's
     * id and no student.
     */
    public void showCreateNewTutorial() {
        StateStorage orbitaStorage = StateStorage.getInstance(getContext());
        TutorialsVo tutorialsVo = new TutorialsVo();
        tutorialsVo.setIdEmployed(orbitaStorage.getIdEmployee());

        showTutorialDetailFragment(tutorialsVo,null,"type_detail_new_create");
    }

    /**
     * Same blank tutorial, but in the new_done mode, which shows the create-done button and routes
     * a later finalize to the done send.
     */
    public void showCreateTutorialDone() {
        StateStorage orbitaStorage = StateStorage.getInstance(getContext());
        TutorialsVo tutorialsVo = new TutorialsVo();
        tutorialsVo.setIdEmployed(orbitaStorage.getIdEmployee());

        showTutorialDetailFragment(tutorialsVo,null,"type_detail_new_done");
    }

    /**
     * Reads the tutorial as edited in the detail pane, passing isUpdate on to the pane, and stores
     * it in tutorialsVoSelected for the follow-up call. Returns true when the field is non-null
     * afterwards, which also holds when the pane is missing but an earlier selection remains. An
     * exception shows an error toast and returns false.
     */
    private boolean getAndCheckTutorial(Boolean isUpdate){
        try {
            if (getActivity() != null) {
                TutorialDetailFragment prevDetailFragment = null;
                prevDetailFragment = (TutorialDetailFragment) getActivity().getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT_TRANSACTION_TUTORIAL_DETAIL);
                if (prevDetailFragment != null) {
                    tutorialsVoSelected = prevDetailFragment.getTutorialVo(isUpdate);
                }
            }

            if (tutorialsVoSelected != null){
                return true;
            }
        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(getContext(), getText(R.string.main_tutorial_request_error_send_error), Toast.LENGTH_SHORT).show();
            return false;
        }
        return false;
    }

    /**
     * Sends tutorialsVoSelected with a third argument of true. On success the pane switches to
     * show mode, which hides every pane button.
     */
    private void sendTutorialDoneWs() {
        if (wsSendTutorialDoneAsyncTask != null){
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
                Toast.makeText(getContext(), getString(R.string.main_session_expired), Toast.LENGTH_LONG).show();
                ((MainActivity)getActivity()).goToLogoutExpiredSession();
            }
        });

        StateStorage orbitaStorage = StateStorage.getInstance(getContext());
        wsSendTutorialDoneAsyncTask.execute(orbitaStorage.getToken(), tutorialsVoSelected, true);
    }

    public void showMessageSentTutorial() {
        Intent alertDialogIntent = new Intent(getContext(), AlertDialogActivity.class);
        alertDialogIntent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.main_tutorials_dialog_sent_title));
        alertDialogIntent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.main_tutorials_dialog_sent_message));
        alertDialogIntent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.main_tutorials_dialog_sent_button));
        alertDialogIntent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        startActivity(alertDialogIntent);
    }

    public void showMessageErrorSentTutorial() {
        Intent alertDialogIntent = new Intent(getContext(), AlertDialogActivity.class);
        alertDialogIntent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.main_tutorials_dialog_sent_error_title));
        alertDialogIntent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.main_tutorials_dialog_sent_error_message));
        alertDialogIntent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.main_tutorials_dialog_sent_error_button));
        alertDialogIntent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        startActivity(alertDialogIntent);
    }


    /**
     * Three-button confirmation dialog with positive, negative and neutral choices. Its result
     * goes to the host activity under REQUEST_CODE_TUTORIAL_REQUEST_CONFIRMATION. Nothing is shown
     * when the fragment is detached.
     */
    public void showMessageRequestTutorial() {
        Intent alertDialogIntent = new Intent(getContext(), AlertDialogActivity.class);
        alertDialogIntent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.main_tutorials_request_dialog_sent_title));
        alertDialogIntent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.main_tutorials_request_dialog_sent_message));
        alertDialogIntent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.main_tutorials_request_dialog_sent_button_pos));
        alertDialogIntent.putExtra("ExtraNameAlertDialogButtonNeg", getString(R.string.main_tutorials_request_dialog_sent_button_neg));
        alertDialogIntent.putExtra("ExtraNameAlertDialogButtonNeutral", getString(R.string.main_tutorials_request_dialog_sent_button_neutral));
        alertDialogIntent.putExtra("ExtraNameAlertDialogIsCancelable", false);

        if (getActivity() != null){
            getActivity().startActivityForResult(alertDialogIntent, REQUEST_CODE_TUTORIAL_REQUEST_CONFIRMATION);
        }
    }

    /**
     * Sends tutorialsVoSelected, passing firstInvitation through unchanged. The selection must
     * have been set by getAndCheckTutorial before this is called.
     */
    public void sendRequestTutorialWs(Boolean firstInvitation) {
        if (wsRequestTutorialAsyncTask != null){
            wsRequestTutorialAsyncTask.cancel(true);
            wsRequestTutorialAsyncTask = null;
        }

        wsRequestTutorialAsyncTask = new WsRequestTutorialAsyncTask();
        wsRequestTutorialAsyncTask.setListener(new WsRequestTutorialAsyncTask.OnTutorialRequestedListener() {
            @Override
            public void onTutorialRequestedListener() {
                // On success the pane reopens in update mode and a dialog opens. 200 ms later the
                // family mail starts. The student is looked up in studentVoList, and
                // sendEmailRequestTutorial needs that student to be found, because it reads the
                // family code from it.
                showTutorialDetailFragment(tutorialsVoSelected, getStudent(tutorialsVoSelected.getIdStudent()), "type_detail_update");
                showMessageRequestedTutorial();

                Handler handlerTimer = new Handler();
                Runnable runnableTimer = new Runnable() {

                    @Override
                    public void run() {
                        sendEmailRequestTutorial(getStudent(tutorialsVoSelected.getIdStudent()),tutorialsVoSelected);
                    }
                };
                handlerTimer.postDelayed(runnableTimer, 200);


            }

            @Override
            public void onTutorialRequestedErrorListener(String error) {
                showMessageErrorRequestedTutorial();
            }

            @Override
            public void onExpiredSession() {
                Toast.makeText(getContext(), getString(R.string.main_session_expired), Toast.LENGTH_LONG).show();
                ((MainActivity)getActivity()).goToLogoutExpiredSession();
            }
        });

        StateStorage orbitaStorage = StateStorage.getInstance(getContext());
        wsRequestTutorialAsyncTask.execute(orbitaStorage.getToken(), tutorialsVoSelected, firstInvitation);
    }

    public void showMessageRequestedTutorial() {
        Intent alertDialogIntent = new Intent(getContext(), AlertDialogActivity.class);
        alertDialogIntent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.main_tutorials_requested_dialog_sent_title));
        alertDialogIntent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.main_tutorials_requested_dialog_sent_message));
        alertDialogIntent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.main_tutorials_requested_dialog_sent_button));
        alertDialogIntent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        startActivity(alertDialogIntent);
    }

    public void showMessageErrorRequestedTutorial() {
        Intent alertDialogIntent = new Intent(getContext(), AlertDialogActivity.class);
        alertDialogIntent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.main_tutorials_requested_dialog_sent_error_title));
        alertDialogIntent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.main_tutorials_requested_dialog_sent_error_message));
        alertDialogIntent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.main_tutorials_requested_dialog_sent_error_button));
        alertDialogIntent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        startActivity(alertDialogIntent);
    }

    /**
     * Family branch of finalizeTutorialWs. On success the pane is shown in show mode and the
     * dialog uses the same texts as the update dialog.
     */
    private void sendFamilyTutorialWs() {
        if (wsSendTutorialFamilyAsyncTask != null){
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
                Toast.makeText(getContext(), getString(R.string.main_session_expired), Toast.LENGTH_LONG).show();
                ((MainActivity)getActivity()).goToLogoutExpiredSession();
            }
        });

        StateStorage orbitaStorage = StateStorage.getInstance(getContext());
        wsSendTutorialFamilyAsyncTask.execute(orbitaStorage.getToken(), tutorialsVoSelected);
    }

    public void showMessageSendTutorialFamily() {
        Intent alertDialogIntent = new Intent(getContext(), AlertDialogActivity.class);
        alertDialogIntent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.main_tutorials_update_dialog_sent_title));
        alertDialogIntent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.main_tutorials_update_dialog_sent_message));
        alertDialogIntent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.main_tutorials_update_dialog_sent_button));
        alertDialogIntent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        startActivity(alertDialogIntent);
    }

    public void showMessageErrorSendTutorialFamily() {
        Intent alertDialogIntent = new Intent(getContext(), AlertDialogActivity.class);
        alertDialogIntent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.main_tutorials_update_dialog_sent_error_title));
        alertDialogIntent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.main_tutorials_update_dialog_sent_error_message));
        alertDialogIntent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.main_tutorials_update_dialog_sent_error_button));
        alertDialogIntent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        startActivity(alertDialogIntent);
    }

    /**
     * Called straight from the update button. On success the pane reopens in update mode, so the
     * update button stays available for further edits.
     */
    private void updateTutorialWs() {
        if (wsUpdateTutorialAsyncTask != null){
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
                Toast.makeText(getContext(), getString(R.string.main_session_expired), Toast.LENGTH_LONG).show();
                ((MainActivity)getActivity()).goToLogoutExpiredSession();
            }
        });

        StateStorage orbitaStorage = StateStorage.getInstance(getContext());
        wsUpdateTutorialAsyncTask.execute(orbitaStorage.getToken(), tutorialsVoSelected);
    }

    /**
     * Shown after a successful update; its texts are the same ones the family-finalize dialog
     * uses.
     */
    public void showMessageSendTutorialStudent() {
        Intent alertDialogIntent = new Intent(getContext(), AlertDialogActivity.class);
        alertDialogIntent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.main_tutorials_update_dialog_sent_title));
        alertDialogIntent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.main_tutorials_update_dialog_sent_message));
        alertDialogIntent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.main_tutorials_update_dialog_sent_button));
        alertDialogIntent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        startActivity(alertDialogIntent);
    }

    public void showMessageErrorSendTutorialStudent() {
        Intent alertDialogIntent = new Intent(getContext(), AlertDialogActivity.class);
        alertDialogIntent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.main_tutorials_update_dialog_sent_error_title));
        alertDialogIntent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.main_tutorials_update_dialog_sent_error_message));
        alertDialogIntent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.main_tutorials_update_dialog_sent_error_button));
        alertDialogIntent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        startActivity(alertDialogIntent);
    }


    /**
     * Unlike the other dialogs, this one is cancelable. Its three-button result goes to the host
     * activity under REQUEST_CODE_FINALIZE_TUTORIAL.
     */
    public void showMessageFinalizeTutorial() {
        Intent alertDialogIntent = new Intent(getContext(), AlertDialogActivity.class);
        alertDialogIntent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.main_tutorials_finalize_dialog_title));
        alertDialogIntent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.main_tutorials_finalize_dialog_message));
        alertDialogIntent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.main_tutorials_finalize_dialog_button));
        alertDialogIntent.putExtra("ExtraNameAlertDialogButtonNeg", getString(R.string.main_tutorials_finalize_dialog_button_neg));
        alertDialogIntent.putExtra("ExtraNameAlertDialogButtonNeutral", getString(R.string.main_tutorials_finalize_dialog_button_neutral));
        alertDialogIntent.putExtra("ExtraNameAlertDialogIsCancelable", true);

        getActivity().startActivityForResult(alertDialogIntent, REQUEST_CODE_FINALIZE_TUTORIAL);
    }

    /**
     * Opens AlertDialogAssistanceTutorialActivity with no extras. Its result comes back to the
     * host activity under REQUEST_CODE_ASSISTANCE_TUTORIAL.
     */
    public void showMessageAssistanceTutorial() {

        Intent alertDialogIntent = new Intent(getContext(), AlertDialogAssistanceTutorialActivity.class);

        getActivity().startActivityForResult(alertDialogIntent, REQUEST_CODE_ASSISTANCE_TUTORIAL);
    }

    /**
     * Stores the given assistance value on tutorialsVoSelected and then picks one of three sends.
     * Example: with isTutorialDone false and getIsTutorialsStudent() null, the null check fails
     * and the family send runs; with that flag true, the student send runs. tutorialsVoSelected
     * must be set first.
     */
    public void finalizeTutorialWs(String assistance) {
        if (isTutorialDone){
            tutorialsVoSelected.setAssistance(assistance);
            sendTutorialDoneWs();
        }else if (tutorialsVoSelected.getIsTutorialsStudent() != null && tutorialsVoSelected.getIsTutorialsStudent()){
            tutorialsVoSelected.setAssistance(assistance);
            sendStudentTutorialWs();
        }else {
            tutorialsVoSelected.setAssistance(assistance);
            sendFamilyTutorialWs();
        }
    }

    private void sendStudentTutorialWs() {
        if (wsSendTutorialStudentAsyncTask != null){
            wsSendTutorialStudentAsyncTask.cancel(true);
            wsSendTutorialStudentAsyncTask = null;
        }

        wsSendTutorialStudentAsyncTask = new WsSendTutorialStudentAsyncTask();
        wsSendTutorialStudentAsyncTask.setListener(new WsSendTutorialStudentAsyncTask.OnTutorialSentListener() {
            @Override
            public void onTutorialSentListener(TutorialsVo tutorialsVo) {
                // Unlike the other sends, success returns a tutorial, and it replaces
                // tutorialsVoSelected before the pane is shown, so later actions work on the
                // server's version.
                tutorialsVoSelected = tutorialsVo;
                showTutorialDetailFragment(tutorialsVoSelected, getStudent(tutorialsVoSelected.getIdStudent()), "type_detail_show");
                showMessageFinalizedTutorialStudent();
            }

            @Override
            public void onTutorialSentErrorListener(String error) {
                showMessageErrorFinalizedTutorialStudent();
            }

            @Override
            public void onExpiredSession() {
                Toast.makeText(getContext(), getString(R.string.main_session_expired), Toast.LENGTH_LONG).show();
                ((MainActivity)getActivity()).goToLogoutExpiredSession();
            }
        });

        StateStorage orbitaStorage = StateStorage.getInstance(getContext());
        wsSendTutorialStudentAsyncTask.execute(orbitaStorage.getToken(), tutorialsVoSelected);
    }

    public void showMessageFinalizedTutorialStudent() {
        Intent alertDialogIntent = new Intent(getContext(), AlertDialogActivity.class);
        alertDialogIntent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.main_tutorials_finalize_dialog_sent_title));
        alertDialogIntent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.main_tutorials_finalize_dialog_sent_message));
        alertDialogIntent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.main_tutorials_finalize_dialog_sent_button));
        alertDialogIntent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        startActivity(alertDialogIntent);
    }

    public void showMessageErrorFinalizedTutorialStudent() {
        Intent alertDialogIntent = new Intent(getContext(), AlertDialogActivity.class);
        alertDialogIntent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.main_tutorials_finalize_dialog_sent_error_title));
        alertDialogIntent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.main_tutorials_finalize_dialog_sent_error_message));
        alertDialogIntent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.main_tutorials_finalize_dialog_sent_error_button));
        alertDialogIntent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        startActivity(alertDialogIntent);
    }

    /**
     * Sends tutorialsVoSelected through the absent task and, on success, shows it in show mode
     * with its dialog.
     */
    public void sendAbsentTutorialWs() {
        if (wsSendTutorialAbsentAsyncTask != null){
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
                Toast.makeText(getContext(), getString(R.string.main_session_expired), Toast.LENGTH_LONG).show();
                ((MainActivity)getActivity()).goToLogoutExpiredSession();
            }
        });

        StateStorage orbitaStorage = StateStorage.getInstance(getContext());
        wsSendTutorialAbsentAsyncTask.execute(orbitaStorage.getToken(), tutorialsVoSelected);
    }

    public void showMessageAbsentTutorial() {
        Intent alertDialogIntent = new Intent(getContext(), AlertDialogActivity.class);
        alertDialogIntent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.main_tutorials_absent_dialog_sent_title));
        alertDialogIntent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.main_tutorials_absent_dialog_sent_message));
        alertDialogIntent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.main_tutorials_absent_dialog_sent_button));
        alertDialogIntent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        startActivity(alertDialogIntent);
    }

    public void showMessageErrorAbsentTutorial() {
        Intent alertDialogIntent = new Intent(getContext(), AlertDialogActivity.class);
        alertDialogIntent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.main_tutorials_absent_dialog_sent_error_title));
        alertDialogIntent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.main_tutorials_absent_dialog_sent_error_message));
        alertDialogIntent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.main_tutorials_absent_dialog_sent_error_button));
        alertDialogIntent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        startActivity(alertDialogIntent);
    }

    /**
     * Accepts tutorialsVoSelected, which the confirm click of a PDTE_FAMILIA row stores before it
     * opens the confirmation dialog.
     */
    public void sendAcceptTutorialFamily() {
        acceptTutorialWs(tutorialsVoSelected);
    }

    /**
     * Sends only the tutorial id as text, so the tutorial must have a non-null id. Success only
     * opens a dialog; the list itself refreshes through onResume once the dialog closes.
     */
    private void acceptTutorialWs(TutorialsVo tutorialsVo) {
        if (wsAcceptTutorialAsyncTask != null){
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
                Toast.makeText(getContext(), getString(R.string.main_session_expired), Toast.LENGTH_LONG).show();
                ((MainActivity)getActivity()).goToLogoutExpiredSession();
            }
        });

        StateStorage orbitaStorage = StateStorage.getInstance(getContext());
        wsAcceptTutorialAsyncTask.execute(orbitaStorage.getToken(), tutorialsVo.getIdTutorial().toString());
    }

    /**
     * Two-button confirmation dialog. Its result goes to the host activity under
     * REQUEST_CODE_ACCEPT_TUTORIAL_PENDING_FAMILY. Nothing is shown when the fragment is detached.
     */
    public void showMessageAcceptTutorialFamily() {
        Intent alertDialogIntent = new Intent(getContext(), AlertDialogActivity.class);
        alertDialogIntent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.main_tutorials_accept_family_dialog_sent_title));
        alertDialogIntent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.main_tutorials_accept_family_dialog_sent_message));
        alertDialogIntent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.main_tutorials_accept_family_dialog_sent_button_pos));
        alertDialogIntent.putExtra("ExtraNameAlertDialogButtonNeg", getString(R.string.main_tutorials_accept_family_dialog_sent_button_neg));
        alertDialogIntent.putExtra("ExtraNameAlertDialogIsCancelable", false);

        if (getActivity() != null) {
            getActivity().startActivityForResult(alertDialogIntent, REQUEST_CODE_ACCEPT_TUTORIAL_PENDING_FAMILY);
        }
    }

    public void showMessageAcceptTutorial() {
        Intent alertDialogIntent = new Intent(getContext(), AlertDialogActivity.class);
        alertDialogIntent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.main_tutorials_accept_dialog_sent_title));
        alertDialogIntent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.main_tutorials_accept_dialog_sent_message));
        alertDialogIntent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.main_tutorials_accept_dialog_sent_button));
        alertDialogIntent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        startActivity(alertDialogIntent);
    }

    public void showMessageErrorAcceptTutorial() {
        Intent alertDialogIntent = new Intent(getContext(), AlertDialogActivity.class);
        alertDialogIntent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.main_tutorials_accept_dialog_sent_error_title));
        alertDialogIntent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.main_tutorials_accept_dialog_sent_error_message));
        alertDialogIntent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.main_tutorials_accept_dialog_sent_error_button));
        alertDialogIntent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        startActivity(alertDialogIntent);
    }

    /**
     * Same pattern as acceptTutorialWs and the same need for a non-null id. Both the cancel and
     * the reject row buttons call it.
     */
    private void cancelTutorialWs(TutorialsVo tutorialsVo) {
        if (wsCancelTutorialAsyncTask != null){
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
                Toast.makeText(getContext(), getString(R.string.main_session_expired), Toast.LENGTH_LONG).show();
                ((MainActivity)getActivity()).goToLogoutExpiredSession();
            }
        });

        StateStorage orbitaStorage = StateStorage.getInstance(getContext());
        wsCancelTutorialAsyncTask.execute(orbitaStorage.getToken(), tutorialsVo.getIdTutorial().toString());
    }

    public void showMessageCancelTutorial() {
        Intent alertDialogIntent = new Intent(getContext(), AlertDialogActivity.class);
        alertDialogIntent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.main_tutorials_cancel_dialog_sent_title));
        alertDialogIntent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.main_tutorials_cancel_dialog_sent_message));
        alertDialogIntent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.main_tutorials_cancel_dialog_sent_button));
        alertDialogIntent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        startActivity(alertDialogIntent);
    }

    public void showMessageErrorCancelTutorial() {
        Intent alertDialogIntent = new Intent(getContext(), AlertDialogActivity.class);
        alertDialogIntent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.main_tutorials_cancel_dialog_sent_error_title));
        alertDialogIntent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.main_tutorials_cancel_dialog_sent_error_message));
        alertDialogIntent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.main_tutorials_cancel_dialog_sent_error_button));
        alertDialogIntent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        startActivity(alertDialogIntent);
    }

    /**
     * Same pattern again; only the delete button of LIBRE rows calls it.
     */
    private void deleteTutorialWs(TutorialsVo tutorialsVo) {
        if (wsDeleteTutorialAsyncTask != null){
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
            public void onTutorialDeletedErrorListener(String error) {
                showMessageErrorDeleteTutorial();
            }

            @Override
            public void onExpiredSession() {
                Toast.makeText(getContext(), getString(R.string.main_session_expired), Toast.LENGTH_LONG).show();
                ((MainActivity)getActivity()).goToLogoutExpiredSession();
            }
        });

        StateStorage orbitaStorage = StateStorage.getInstance(getContext());
        wsDeleteTutorialAsyncTask.execute(orbitaStorage.getToken(), tutorialsVo.getIdTutorial().toString());
    }

    public void showMessageDeleteTutorial() {
        Intent alertDialogIntent = new Intent(getContext(), AlertDialogActivity.class);
        alertDialogIntent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.main_tutorials_delete_dialog_sent_title));
        alertDialogIntent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.main_tutorials_delete_dialog_sent_message));
        alertDialogIntent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.main_tutorials_delete_dialog_sent_button));
        alertDialogIntent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        startActivity(alertDialogIntent);
    }

    public void showMessageErrorDeleteTutorial() {
        Intent alertDialogIntent = new Intent(getContext(), AlertDialogActivity.class);
        alertDialogIntent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.main_tutorials_delete_dialog_sent_error_title));
        alertDialogIntent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.main_tutorials_delete_dialog_sent_error_message));
        alertDialogIntent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.main_tutorials_delete_dialog_sent_error_button));
        alertDialogIntent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        startActivity(alertDialogIntent);
    }

    public void closeSoftKeyBoard(){
        try {
            // The string is the input-method service name. Any failure, such as a null result from
            // getCurrentFocus when no view has focus, is logged and ignored.
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(
                    "input_method");
            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Scans the stored inbox and starts one mark-read task for each notification of the three
     * tutorial push types. Notifications without a type are skipped, and each match must have a
     * non-null inbox id. Every success reloads notifications, so 3 matches lead to up to 3
     * reloads. A failure is ignored.
     */
    private void notificationMarkRead() {
        StateStorage orbitaStorage = StateStorage.getInstance(getContext());
        List<NotificationsVo> notificationsVoList = NotificationsVo.fromJson(orbitaStorage.getNotificationInbox());
        if (notificationsVoList != null &&
                notificationsVoList.size() >0){
            for (NotificationsVo notificationsVo : notificationsVoList){
                if (notificationsVo.getPushType() != null) {
                    if (notificationsVo.getPushType().equalsIgnoreCase("PADRES_A_PROF_CONVOCATORIA_TUTORIA") ||
                            notificationsVo.getPushType().equalsIgnoreCase("PADRES_A_PROF_TUTORIA_ACEPTADA") ||
                            notificationsVo.getPushType().equalsIgnoreCase("PADRES_A_PROF_TUTORIA_RECHAZADA")) {
                        String token = orbitaStorage.getToken();
                        WsNotificationMarkReadAsyncTask wsTasck = new WsNotificationMarkReadAsyncTask(getContext());
                        wsTasck.setListener(new WsNotificationMarkReadAsyncTask.OnNotificationMarkReadListener() {
                            @Override
                            public void onNotificationMarkReadListener() {
                                loadNotifications();
                            }

                            @Override
                            public void onNotificationMarkReadErrorListener(String error) {

                            }

                            @Override
                            public void onExpiredSession() {
                                Toast.makeText(getContext(), getString(R.string.main_session_expired), Toast.LENGTH_LONG).show();
                                ((MainActivity) getActivity()).goToLogoutExpiredSession();
                            }

                        });
                        wsTasck.execute(new String[]{token, notificationsVo.getIdNotificationInbox().toString()});
                    }

                }
            }
        }
    }

    /**
     * Fetches the employee's notifications from the server. Only an expired session leads to any
     * action in this listener.
     */
    private void loadNotifications() {
        StateStorage orbitaStorage = StateStorage.getInstance(getContext());
        String token = orbitaStorage.getToken();
        WsLoadNotificationsByEmployedAsyncTask wsTasck = new WsLoadNotificationsByEmployedAsyncTask(getContext());
        wsTasck.setListener(new WsLoadNotificationsByEmployedAsyncTask.OnNotificationsLoadedListener() {
            @Override public void onNotificationsLoadedListener(List<NotificationsVo> notificationsVoList) {}

            @Override public void onNotificationsLoadedErrorListener(String error) {}

            @Override public void onExpiredSession() {
                Toast.makeText(getContext(), getString(R.string.main_session_expired), Toast.LENGTH_LONG).show();
                ((MainActivity)getActivity()).goToLogoutExpiredSession();
            }
        });
        wsTasck.execute(new String[]{token});
    }

    /**
     * Adapter over a list it holds by reference. update refills that list in place instead of
     * swapping in another one.
     */
    public class TutorialsRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<TutorialsVo> dataList;

        public TutorialsRecyclerViewAdapter(List<TutorialsVo> fileDriveVoList) {
            this.dataList = fileDriveVoList;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.tutorials_item_list, parent, false);
            return new TutorialViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            TutorialsVo singleTutorialsVo = dataList.get(position);
            TutorialViewHolder tutorialViewHolder = (TutorialViewHolder)holder;
            tutorialViewHolder.bindTutorialView(singleTutorialsVo);
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }


        /**
         * Clears before copying, so the argument must never be dataList itself, or the rows would
         * come out empty. Sorts by ascending date with null dates first: a null first date against
         * a set one gives -1, a set one against a null gives 1, and two nulls give 0.
         */
        void update(List<TutorialsVo> fileDriveList) {
            dataList.clear();
            dataList.addAll(fileDriveList);
            Collections.sort(dataList, new Comparator<TutorialsVo>() {
                public int compare(TutorialsVo tutorialsVo1, TutorialsVo tutorialsVo2) {
                    if (tutorialsVo1.getDate() == null || tutorialsVo2.getDate() == null) {
                        return tutorialsVo1.getDate() == null ? (tutorialsVo2.getDate() == null ? 0 : -1) : 1;
                    } else {
                        return tutorialsVo1.getDate().compareTo(tutorialsVo2.getDate());
                    }
                }
            });
            notifyDataSetChanged();
        }

        private class TutorialViewHolder extends RecyclerView.ViewHolder{

            private View holderView;

            private TextView studentTextView;
            private TextView dateTextView;
            private TextView stateTextView;

            private Button confirmButton;
            private Button cancelButton;
            private Button rejectButton;
            private Button deleteButton;
            private Button editButton;


            private TutorialViewHolder(View view) {
                super(view);
                this.holderView = view;
                studentTextView = (TextView) view.findViewById(R.id.id_text_view_item_tutorials_student);
                dateTextView = (TextView) view.findViewById(R.id.id_text_view_item_tutorials_date);
                stateTextView = (TextView) view.findViewById(R.id.id_text_view_item_tutorials_state);
                confirmButton = (Button) view.findViewById(R.id.id_button_tutorials_confirm);
                cancelButton = (Button) view.findViewById(R.id.id_button_tutorials_cancel);
                rejectButton = (Button) view.findViewById(R.id.id_button_tutorials_reject);
                deleteButton = (Button) view.findViewById(R.id.id_button_tutorials_delete);
                editButton = (Button) view.findViewById(R.id.id_button_tutorials_change);
            }

            private void bindTutorialView(final TutorialsVo tutorialsVo) {
                // The row view carries its tutorial as its tag; the row click listeners and the
                // confirm, cancel, delete and reject buttons read it from there.
                holderView.setTag(tutorialsVo);

                // A row with a student shows the student's name. When the tutorial is not flagged
                // as a student tutorial, the name is wrapped in the "family of" text. A row with
                // no student is labelled only when the slot is LIBRE (free); otherwise the text is
                // cleared.
                if (tutorialsVo.getIdStudent() != null){
                    if (tutorialsVo.getIsTutorialsStudent() != null && tutorialsVo.getIsTutorialsStudent()){
                        studentTextView.setText(getNameStudent(tutorialsVo.getIdStudent()));
                    }else {
                        studentTextView.setText(getString(R.string.main_tutorials_family_of, getNameStudent(tutorialsVo.getIdStudent())));
                    }
                }else {
                    if (tutorialsVo.getState().equalsIgnoreCase("LIBRE")){
                        studentTextView.setText(getString(R.string.main_tutorials_time_available));
                    }else {
                        studentTextView.setText("");
                    }
                }
                dateTextView.setText(getString(R.string.main_tutorials_date_time, tutorialsVo.getDateString(), tutorialsVo.getTimeInitialString(), tutorialsVo.getTimeFinalString()));

                confirmButton.setTag(null);
                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The button must sit exactly three parent levels below the row view,
                        // because the tutorial is read from that ancestor's tag. If the nesting in
                        // tutorials_item_list changes, this lookup gets the wrong view.
                        TutorialsVo tutorialsVo = (TutorialsVo) ((View)v.getParent().getParent().getParent()).getTag();
                        // A PDTE_FAMILIA tutorial is stored and confirmed through a dialog first;
                        // a tutorial in any other state is accepted at once.
                        if (tutorialsVo.getState().equalsIgnoreCase("PDTE_FAMILIA")){
                            tutorialsVoSelected = tutorialsVo;
                            showMessageAcceptTutorialFamily();
                        }else {
                            acceptTutorialWs((TutorialsVo) ((View)v.getParent().getParent().getParent()).getTag());
                        }
                    }
                });

                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelTutorialWs((TutorialsVo)((View)v.getParent().getParent().getParent()).getTag());
                    }
                });

                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteTutorialWs((TutorialsVo)((View)v.getParent().getParent().getParent()).getTag());
                    }
                });

                rejectButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reject uses the same cancel call as the cancel button; only the row
                        // state decides which of the two buttons is shown.
                        cancelTutorialWs((TutorialsVo)((View)v.getParent().getParent().getParent()).getTag());
                    }
                });

                // The edit button carries the tutorial itself, so its click needs no parent
                // lookup.
                editButton.setTag(tutorialsVo);
                editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showTutorialDetailFragment((TutorialsVo) v.getTag(), getStudent(((TutorialsVo) v.getTag()).getIdStudent()), "type_detail_update");
                    }
                });


                // Holders are recycled, so each branch sets the state text, the background, all
                // five buttons and the row listener. A state that matches no branch keeps all of
                // these from the row the holder showed before. getState() must be non-null.
                if (tutorialsVo.getState().equalsIgnoreCase("AUSENTE")){
                    stateTextView.setText(getString(R.string.main_tutorials_state_absent));
                    holderView.setBackgroundResource(R.drawable.color_white_selector);
                    cancelButton.setVisibility(View.GONE);
                    deleteButton.setVisibility(View.GONE);
                    rejectButton.setVisibility(View.GONE);
                    confirmButton.setVisibility(View.GONE);
                    editButton.setVisibility(View.GONE);

                    holderView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showTutorialDetailFragment((TutorialsVo) v.getTag(), getStudent(((TutorialsVo) v.getTag()).getIdStudent()), "type_detail_show");
                        }
                    });
                }else if (tutorialsVo.getState().equalsIgnoreCase("ACEPTADO")){
                    stateTextView.setText(getString(R.string.main_tutorials_state_accepted));
                    cancelButton.setVisibility(View.VISIBLE);
                    deleteButton.setVisibility(View.GONE);
                    confirmButton.setVisibility(View.GONE);
                    rejectButton.setVisibility(View.GONE);
                    holderView.setBackgroundResource(R.drawable.color_green_selector);
                    editButton.setVisibility(View.GONE);

                    holderView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showTutorialDetailFragment((TutorialsVo) v.getTag(), getStudent(((TutorialsVo) v.getTag()).getIdStudent()), "type_detail_update");
                        }
                    });
                }else if (tutorialsVo.getState().equalsIgnoreCase("LIBRE")){
                    stateTextView.setText(getString(R.string.main_tutorials_state_available));
                    cancelButton.setVisibility(View.GONE);
                    deleteButton.setVisibility(View.VISIBLE);
                    confirmButton.setVisibility(View.GONE);
                    rejectButton.setVisibility(View.GONE);
                    holderView.setBackgroundResource(R.drawable.color_white_selector);
                    editButton.setVisibility(View.GONE);

                    holderView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showTutorialDetailFragment((TutorialsVo) v.getTag(), null, "type_detail_new_create");
                        }
                    });
                }else if (tutorialsVo.getState().equalsIgnoreCase("REALIZADA")){
                    stateTextView.setText(getString(R.string.main_tutorials_state_done));
                    cancelButton.setVisibility(View.GONE);
                    deleteButton.setVisibility(View.GONE);
                    confirmButton.setVisibility(View.GONE);
                    rejectButton.setVisibility(View.GONE);
                    holderView.setBackgroundResource(R.drawable.color_white_selector);
                    editButton.setVisibility(View.GONE);

                    holderView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showTutorialDetailFragment((TutorialsVo) v.getTag(), getStudent(((TutorialsVo) v.getTag()).getIdStudent()), "type_detail_show");
                        }
                    });
                }else if (tutorialsVo.getState().equalsIgnoreCase("PDTE_FAMILIA")){
                    stateTextView.setText(getString(R.string.main_tutorials_state_pending_family));
                    cancelButton.setVisibility(View.VISIBLE);
                    deleteButton.setVisibility(View.GONE);
                    confirmButton.setVisibility(View.VISIBLE);
                    rejectButton.setVisibility(View.GONE);
                    holderView.setBackgroundResource(R.drawable.color_orange_selector);
                    editButton.setVisibility(View.GONE);

                    holderView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showTutorialDetailFragment((TutorialsVo) v.getTag(), getStudent(((TutorialsVo) v.getTag()).getIdStudent()), "type_detail_update");
                        }
                    });
                }else if (tutorialsVo.getState().equalsIgnoreCase("PDTE_PROFESOR")){
                    stateTextView.setText(getString(R.string.main_tutorials_state_pending_tutor));
                    cancelButton.setVisibility(View.GONE);
                    deleteButton.setVisibility(View.GONE);
                    confirmButton.setVisibility(View.VISIBLE);
                    rejectButton.setVisibility(View.VISIBLE);
                    holderView.setBackgroundResource(R.drawable.color_red_selector);
                    editButton.setVisibility(View.GONE);

                    holderView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showTutorialDetailFragment((TutorialsVo) v.getTag(), getStudent(((TutorialsVo) v.getTag()).getIdStudent()), "type_detail_update");
                        }
                    });
                }else if (tutorialsVo.getState().equalsIgnoreCase("CANCELADO_PADRES")){
                    stateTextView.setText(getString(R.string.main_tutorials_state_cancel_family));
                    cancelButton.setVisibility(View.GONE);
                    deleteButton.setVisibility(View.GONE);
                    confirmButton.setVisibility(View.GONE);
                    rejectButton.setVisibility(View.GONE);
                    holderView.setBackgroundResource(R.drawable.color_white_selector);
                    editButton.setVisibility(View.GONE);

                    holderView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showTutorialDetailFragment((TutorialsVo) v.getTag(), getStudent(((TutorialsVo) v.getTag()).getIdStudent()), "type_detail_show");
                        }
                    });
                }else if (tutorialsVo.getState().equalsIgnoreCase("CANCELADO_PROFESOR")){
                    stateTextView.setText(getString(R.string.main_tutorials_state_cancel_tutor));
                    cancelButton.setVisibility(View.GONE);
                    deleteButton.setVisibility(View.GONE);
                    confirmButton.setVisibility(View.GONE);
                    rejectButton.setVisibility(View.GONE);
                    holderView.setBackgroundResource(R.drawable.color_white_selector);
                    editButton.setVisibility(View.GONE);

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
     * Loads the family's addresses by the student's family code, then replaces any earlier send
     * with a new one for all of them. If loading the addresses fails, nothing is shown and no mail
     * goes out.
     */
    private void sendEmailRequestTutorial(final StudentVo studentSelected, final TutorialsVo tutorialSelected) {
        if (wsLoadEmailFamilyAsyncTask != null){
            wsLoadEmailFamilyAsyncTask.cancel(true);
            wsLoadEmailFamilyAsyncTask = null;
        }

        wsLoadEmailFamilyAsyncTask = new WsLoadEmailFamilyAsyncTask();
        wsLoadEmailFamilyAsyncTask.setListener(new WsLoadEmailFamilyAsyncTask.OnEmailLoadedListener() {
            @Override
            public void onEmailLoadedListener(List<String> emailList) {
                //Send
                if (sendGmailAsyncTask != null) {
                    sendGmailAsyncTask.cancel(true);
                    sendGmailAsyncTask = null;
                }

                sendGmailAsyncTask = new SendGmailAsyncTask(emailList, studentSelected, tutorialSelected);
                sendGmailAsyncTask.execute();
            }

            @Override
            public void onEmailLoadedErrorListener(String error) {

            }

            @Override
            public void onExpiredSession() {
                Toast.makeText(getContext(), getString(R.string.main_session_expired), Toast.LENGTH_LONG).show();
                ((MainActivity)getActivity()).goToLogoutExpiredSession();
            }
        });

        StateStorage orbitaStorage = StateStorage.getInstance(getContext());
        wsLoadEmailFamilyAsyncTask.execute(orbitaStorage.getToken(), studentSelected.getFamilyCode());
    }

    /**
     * A client is built only when a Google account has already signed in on the device. With no
     * such account, clientGmail stays null, the first sendMessage call fails inside the try in
     * doInBackground, and the failure is logged and shown in a toast, so no mail is sent.
     */
    private void initializeSingOAuth2() {
        GoogleSignInAccount lastSignedInAccount = GoogleSignIn.getLastSignedInAccount(getContext());
        if (lastSignedInAccount != null){
            // The credential asks for all SCOPES, retries with exponential back-off and acts for
            // the last signed-in account.
            googleAccountCredential = GoogleAccountCredential
                    .usingOAuth2(getContext(), Arrays.asList(SCOPES))
                    .setBackOff(new ExponentialBackOff());
            googleAccountCredential.setSelectedAccount(lastSignedInAccount.getAccount());
            // The root URL can be overridden through the system property named by
            // CommunicationWsConfiguration.GMAIL_ROOT_URL_PROPERTY; when that property is unset,
            // the library's default root is used.
            clientGmail = new com.google.api.services.gmail.Gmail
                    .Builder(transport, jsonFactory, googleAccountCredential)
                    .setRootUrl(System.getProperty(CommunicationWsConfiguration.GMAIL_ROOT_URL_PROPERTY, Gmail.DEFAULT_ROOT_URL))
                    .setApplicationName("DravirioFamily")
                    .build();
            googleAccountCredential.getSelectedAccountName();
        }
    }

    /**
     * Builds a plain-text message with one To recipient on the shared default mail Session. An
     * address that can't be parsed throws MessagingException.
     */
    public static MimeMessage createEmail(String to, String from, String subject, String bodyText) throws MessagingException {
        Properties props = new Properties();
        Session session = Session.getDefaultInstance(props, null);

        MimeMessage email = new MimeMessage(session);

        email.setFrom(new InternetAddress(from));
        email.addRecipient(Message.RecipientType.TO, new InternetAddress(to));
        email.setSubject(subject);
        email.setText(bodyText);
        return email;
    }

    /**
     * Builds a two-part multipart message: first the plain-text body, then the file, read through
     * a FileDataSource and named after the file itself.
     */
    public static MimeMessage createEmailWithAttachment(String to, String from, String subject, String bodyText, File file) throws MessagingException, IOException {
        Properties props = new Properties();
        Session session = Session.getDefaultInstance(props, null);

        MimeMessage email = new MimeMessage(session);

        email.setFrom(new InternetAddress(from));
        email.addRecipient(Message.RecipientType.TO, new InternetAddress(to));
        email.setSubject(subject);

        MimeBodyPart mimeBodyPart = new MimeBodyPart();
        mimeBodyPart.setContent(bodyText, "text/plain");

        Multipart multipart = new MimeMultipart();
        multipart.addBodyPart(mimeBodyPart);

        mimeBodyPart = new MimeBodyPart();
        FileDataSource source = new FileDataSource(file);

        mimeBodyPart.setDataHandler(new DataHandler(source));
        mimeBodyPart.setFileName(file.getName());

        multipart.addBodyPart(mimeBodyPart);
        email.setContent(multipart);
        return email;
    }

    /**
     * Converts the MIME message and sends it as userId. The reply, which carries the server's
     * message id, is printed to standard output and returned.
     */
    public static com.google.api.services.gmail.model.Message sendMessage(Gmail service, String userId, MimeMessage message) throws MessagingException, IOException {
        com.google.api.services.gmail.model.Message messageFinal = createMessageWithEmail(message);

        messageFinal = service.users().messages().send(userId, messageFinal).execute();

        System.out.println("Message id: " + messageFinal.getId());
        System.out.println(messageFinal.toPrettyString());
        return messageFinal;
    }

    /**
     * Serializes the whole MIME message, headers included, and stores it URL-safe base64 encoded
     * in the raw field, the form the send call accepts.
     */
    public static com.google.api.services.gmail.model.Message createMessageWithEmail(MimeMessage email) throws MessagingException, IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        email.writeTo(buffer);

        byte[] bytes = buffer.toByteArray();
        String encodeEmail = Base64.encodeBase64URLSafeString(bytes);
        com.google.api.services.gmail.model.Message message = new com.google.api.services.gmail.model.Message();
        message.setRaw(encodeEmail);
        return message;
    }

    /**
     * Sends one plain-text mail per address on a background thread and reports a failure on the
     * main thread. An instance runs only once, so a retry after consent builds a new one from its
     * fields.
     */
    private class SendGmailAsyncTask extends AsyncTask<String, String, String> {

        private com.google.api.services.gmail.model.Message messageReturn;
        private static final String FIELDS = "id";
        private static final String FIELDS_EVENTS = "id,summary, description, start";
        private static final String FEED_FIELDS = "items(id)";
        private static final String FEED_FIELDS_EVENTS = "items(id,summary, description, start)";
        private List<String> emailList;
        private StudentVo studentSelected;
        private TutorialsVo tutorialSelected;
        /**
         * Set by any failure other than the consent case, and read in onPostExecute.
         */
        private boolean sendFailed = false;

        public SendGmailAsyncTask(List<String> emailList, final StudentVo studentSelected, final TutorialsVo tutorialSelected) {
            this.emailList = emailList;
            this.studentSelected = studentSelected;
            this.tutorialSelected = tutorialSelected;
        }

        protected String doInBackground(String... par) {

            // Subject and body come from string resources. The body is filled with the student's
            // name and both surnames joined by single spaces, and with the tutorial's date.
            String subject = getString(R.string.main_tutorials_request_email_subject);
            String body = getString(R.string.main_tutorials_request_email_body, (studentSelected.getName() + " " + studentSelected.getSurname1() + " " + studentSelected.getSurname2()), tutorialSelected.getDateString());

            try {
                if (clientGmail == null) {
                    initializeSingOAuth2();
                }
                // One message per address, all with the same body. The loop stops at the first
                // failure, so later addresses get nothing. messageReturn keeps only the last
                // reply: with two addresses, the second one.
                for (String email : emailList) {
                    MimeMessage message = createEmail(email, emailFrom, subject, body);
                    messageReturn = sendMessage(clientGmail, emailFrom, message);
                }
            }catch (UserRecoverableAuthIOException e) {
                // Raised when the account still needs the user's consent for the Gmail scopes. The
                // consent screen is started from the fragment under REQUEST_AUTHORIZATION_GMAIL,
                // and the send is run again from onActivityResult once consent is given.
                pendingGmailAsyncTask = this;
                startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION_GMAIL);
            }catch (Exception e){
                e.printStackTrace();
                sendFailed = true;
            }
            return null;

        }

        /**
         * Shows the error toast only when a send failed and the fragment still has a context. A
         * stop for consent sets no flag, so it shows no toast.
         */
        protected void onPostExecute(final String response) {
            super.onPostExecute(response);
            if (sendFailed && getContext() != null) {
                Toast.makeText(getContext(), getText(R.string.plank_error_send_error), Toast.LENGTH_LONG).show();
            }
        }
    }
}
