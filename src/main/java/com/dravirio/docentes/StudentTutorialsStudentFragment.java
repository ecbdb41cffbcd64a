/*
 * Shows one student's past tutorials in a list and lets the user open one, or draft and send a new
 * one, in a side frame that the host activity's FragmentManager owns. Each onResume and each
 * updateYear fetches the list using the stored session token and the student's id. The adapter
 * keeps its own sorted copy, so the fragment's list only reaches the screen through update.
 * Tapping a row puts a detail fragment in the side frame. The done button reads the draft from the
 * create fragment into tutorialsVoSelected, which sendTutorialStudent later posts. Both web tasks
 * share one progress bar.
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

import com.dravirio.docentes.comunication.WsLoadHistoricTutorialSuggestionAsyncTask;
import com.dravirio.docentes.comunication.WsSendTutorialSuggestionAsyncTask;
import com.dravirio.docentes.models.StudentVo;
import com.dravirio.docentes.models.SuggestionsVo;
import com.dravirio.docentes.models.TutorialSuggestionVo;
import com.dravirio.docentes.models.TutorialsVo;
import com.dravirio.docentes.storage.StateStorage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Expects to be built through newInstance. Without arguments studentVo stays null, yet the load
 * started from onResume reads its id.
 */
public class StudentTutorialsStudentFragment extends Fragment {

    /**
     * Bundle keys that newInstance writes and onCreate reads back; a key changed in one place has
     * to change in the other.
     */
    private static final String ARG_STUDENT = "arg_student";
    private static final String ARG_IS_CURRENT_YEAR = "arg_is_current_year";
    private static final String ARG_SUPERVISED = "arg_supervised";

    /**
     * Request codes passed to the host activity's startActivityForResult, so the answers arrive in
     * the activity's onActivityResult, not in this fragment.
     */
    public static final int REQUEST_CODE_NEW_TUTORIAL_OPTIONS = 2521;
    public static final int REQUEST_CODE_TUTORIAL_REQUEST_CONFIRMATION = 2522;
    public static final int REQUEST_CODE_FINALIZE_TUTORIAL = 2523;
    public static final int REQUEST_CODE_ASSISTANCE_TUTORIAL = 2524;
    public static final int REQUEST_CODE_TUTORIAL_REGISTER = 2525;

    /**
     * Tags under which the detail and create fragments are placed, and then found again, in the
     * activity's support FragmentManager.
     */
    private static final String TAG_FRAGMENT_TRANSACTION_TUTORIAL_DETAIL = "tag_fragment_tutorial_student_detail";
    private static final String TAG_FRAGMENT_TRANSACTION_TUTORIAL_CREATE = "tag_fragment_tutorial_create";


    /**
     * Student whose tutorials are loaded and drafted; set from the arguments and replaced by
     * updateYear.
     */
    private StudentVo studentVo;
    private List<TutorialsVo> tutorialsTimetableList;
    /**
     * Last list handed over by the load task. The adapter holds its own copy, so reassigning this
     * field changes nothing on screen until update runs.
     */
    private List<TutorialSuggestionVo> tutorialsItemsList;
    /**
     * Searched by id in getNameStudent and getStudent; while it is null or empty, both return
     * their fallback values.
     */
    private List<StudentVo> studentVoList;

    private RecyclerView recyclerView;
    /**
     * Shared by the load and the send. Whichever callback runs first hides it, even if the other
     * request is still running.
     */
    private ProgressBar progressBarView;
    private TextView noTutorialsTextView;
    private Button newTutorialButton;
    /**
     * Visible only after the create fragment is requested; showing a detail or hiding the pane
     * hides it again.
     */
    private Button createDoneTutorialButton;

    /**
     * Each task field tracks at most one request; starting a new one cancels the previous one
     * first.
     */
    private WsSendTutorialSuggestionAsyncTask wsSendTutorialSuggestionAsyncTask;
    private WsLoadHistoricTutorialSuggestionAsyncTask wsLoadHistoricTutorialSuggestionAsyncTask;

    /**
     * Draft filled by getAndCheckTutorial and sent by sendTutorialStudent. It keeps its old value
     * when no create fragment is found.
     */
    private TutorialSuggestionVo tutorialsVoSelected;

    private TutorialsRecyclerViewAdapter tutorialsRecyclerViewAdapter;

    /**
     * Boxed flag that the branches in onCreateView and updateYear unbox, so it must not be null
     * there.
     */
    private Boolean isCurrentYear = false;

    /**
     * Passed unchanged to each new create fragment.
     */
    private String supervised;

    /**
     * The empty public constructor lets the system recreate the fragment, after which its
     * arguments come back from the saved Bundle.
     */
    public StudentTutorialsStudentFragment() {
    }

    /**
     * putBoolean unboxes isCurrentYear, so passing null throws a NullPointerException. The student
     * goes in as a Parcelable under ARG_STUDENT.
     */
    public static StudentTutorialsStudentFragment newInstance(StudentVo studentVo, Boolean isCurrentYear, String supervised) {
        StudentTutorialsStudentFragment fragment = new StudentTutorialsStudentFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_STUDENT, studentVo);
        args.putBoolean(ARG_IS_CURRENT_YEAR, isCurrentYear);
        args.putString(ARG_SUPERVISED, supervised);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, the fields keep their defaults: a null student, a false year flag and
        // a null supervised value.
        if (getArguments() != null) {
            studentVo = getArguments().getParcelable(ARG_STUDENT);
            isCurrentYear = getArguments().getBoolean(ARG_IS_CURRENT_YEAR);
            supervised = getArguments().getString(ARG_SUPERVISED);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_student_tutorials_student, container, false);

        progressBarView = (ProgressBar) view.findViewById(R.id.id_progress_bar_managements_tutorials);
        noTutorialsTextView = (TextView) view.findViewById(R.id.id_text_view_managements_tutorials_no_tutorial);
        newTutorialButton = (Button) view.findViewById(R.id.id_button_managements_tutorials_new);
        createDoneTutorialButton = (Button) view.findViewById(R.id.id_button_managements_tutorials_create_done);

        newTutorialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCreateTutorialDone();
            }
        });

        // A new tutorial can be started only when isCurrentYear is true. Otherwise the button is
        // GONE, so it takes no space in the layout.
        if (isCurrentYear) {
            newTutorialButton.setVisibility(View.VISIBLE);
        } else {
            newTutorialButton.setVisibility(View.GONE);
        }

        createDoneTutorialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The confirmation dialog opens only when a draft could be read. Its answer goes
                // to the host activity under REQUEST_CODE_TUTORIAL_REGISTER.
                if (getAndCheckTutorial(false)) {
                    showMessageRequestTutorial();
                    closeSoftKeyBoard();
                }
            }
        });

        recyclerView = (RecyclerView) view.findViewById(R.id.id_recycler_view_managements_tutorials);

        // The adapter copies this empty list, so the list has no rows until the first load
        // answers.
        tutorialsItemsList = new ArrayList<>();

        tutorialsRecyclerViewAdapter = new TutorialsRecyclerViewAdapter(tutorialsItemsList);

        // No layout manager is set in this class, and updateList calls getLayoutManager, so the
        // RecyclerView must have one by the time a load finishes.
        recyclerView.setAdapter(tutorialsRecyclerViewAdapter);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the return from any dialog activity started here, so the
        // list is fetched again after, for example, the send result dialog closes.
        loadTutorialsStudentHistoricWs();
    }

    /**
     * Only the load is cancelled and cleared before super.onPause; onResume always starts a fresh
     * one. A send keeps going while the screen is paused, so its result is still shown.
     */
    @Override
    public void onPause() {
        if (wsLoadHistoricTutorialSuggestionAsyncTask != null) {
            wsLoadHistoricTutorialSuggestionAsyncTask.cancel(true);
            wsLoadHistoricTutorialSuggestionAsyncTask = null;
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // An unfinished send is cancelled only when the screen is destroyed.
        if (wsSendTutorialSuggestionAsyncTask != null) {
            wsSendTutorialSuggestionAsyncTask.cancel(true);
            wsSendTutorialSuggestionAsyncTask = null;
        }
        super.onDestroy();
    }

    /**
     * Needs the view to exist, because it touches newTutorialButton directly. It stores the new
     * flag and student, reloads for that student, then hides whatever sits in the side frame so
     * nothing from the previous selection stays visible.
     */
    public void updateYear(StudentVo studentVo, Boolean isCurrentYear) {
        if (isCurrentYear) {
            newTutorialButton.setVisibility(View.VISIBLE);
        } else {
            newTutorialButton.setVisibility(View.GONE);
        }
        this.isCurrentYear = isCurrentYear;
        this.studentVo = studentVo;
        loadTutorialsStudentHistoricWs();
        // The reload has already started; this hide is only posted, so its transaction runs on a
        // later main-looper message.
        hideTutorialDetailFragment();
    }

    /**
     * A load still tracked is cancelled and dropped, so only the newest request is kept in the
     * field.
     */
    private void loadTutorialsStudentHistoricWs() {

        if (wsLoadHistoricTutorialSuggestionAsyncTask != null) {
            wsLoadHistoricTutorialSuggestionAsyncTask.cancel(true);
            wsLoadHistoricTutorialSuggestionAsyncTask = null;
        }

        // Shown before the task starts; the success and error callbacks both hide it again.
        progressBarView.setVisibility(View.VISIBLE);

        wsLoadHistoricTutorialSuggestionAsyncTask = new WsLoadHistoricTutorialSuggestionAsyncTask();

        wsLoadHistoricTutorialSuggestionAsyncTask.setListener(new WsLoadHistoricTutorialSuggestionAsyncTask.OnTutorialLoadedListener() {
            @Override
            public void onTutorialLoadedListener(List<TutorialSuggestionVo> tutorialsItemsListFromWs) {
                // Replaces the reference only. The adapter gets the new rows through updateList,
                // 200 ms later, while the empty text is set right away. With 3 items, the text
                // hides at once and the rows appear after the delay.
                tutorialsItemsList = tutorialsItemsListFromWs;
                updateList();
                if (tutorialsItemsList.size() > 0) {
                    noTutorialsTextView.setVisibility(View.GONE);
                } else {
                    noTutorialsTextView.setVisibility(View.VISIBLE);
                }
                progressBarView.setVisibility(View.GONE);
            }

            @Override
            public void onTutorialLoadedErrorListener(String error) {
                // On error the adapter's rows are cleared, and the no-tutorials text is shown.
                tutorialsItemsList = new ArrayList<>();
                tutorialsRecyclerViewAdapter.update(tutorialsItemsList);
                progressBarView.setVisibility(View.GONE);
                noTutorialsTextView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onExpiredSession() {
                // Returns to MainActivity with the expired-session message. CLEAR_TOP finishes the
                // activities above an existing MainActivity in the task, and NEW_TASK is added
                // alongside it.
                Intent intent = new Intent(getContext(), MainActivity.class);
                intent.putExtra("extra_value_expired_session", getString(R.string.main_session_expired));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        // The token is read from the StateStorage singleton at call time, so each load uses
        // whatever token is stored at that moment.
        StateStorage stateStorage = StateStorage.getInstance(getContext());

        // The arguments are the token and then the student id; studentVo must be non-null here.
        wsLoadHistoricTutorialSuggestionAsyncTask.execute(
                stateStorage.getToken(),
                studentVo.getIdStudent());

    }

    /**
     * The no-argument Handler binds to the calling thread's looper and waits 200 ms before
     * swapping rows. The runnable reads tutorialsItemsList when it runs, not when it was posted,
     * so two loads within 200 ms both end up showing the later list.
     */
    private void updateList() {
        if (tutorialsRecyclerViewAdapter != null) {
            new android.os.Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Scrolls to the first row before swapping the data, so the view starts at the
                    // top of the newly sorted list.
                    recyclerView.getLayoutManager().scrollToPosition(0);
                    tutorialsRecyclerViewAdapter.update(tutorialsItemsList);
                }
            }, 200);
        }
    }

    /**
     * Hides at most one fragment: the detail one if its tag is found, otherwise the create one.
     * Hiding keeps the fragment added, and the next replace in the same frame removes it. The done
     * button is hidden synchronously, before the posted transaction runs.
     */
    private void hideTutorialDetailFragment() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // getActivity is null once the fragment is detached, and commit throws after
                    // the state is saved. Both cases land in the catch, which only prints the
                    // trace.
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    TutorialStudentDetailFragment detailFragment = (TutorialStudentDetailFragment) fragmentManager.findFragmentByTag(TAG_FRAGMENT_TRANSACTION_TUTORIAL_DETAIL);
                    if (detailFragment != null) {
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.hide(detailFragment);
                        fragmentTransaction.commit();
                    } else {
                        TutorialStudentCreateFragment createFragment = (TutorialStudentCreateFragment) fragmentManager.findFragmentByTag(TAG_FRAGMENT_TRANSACTION_TUTORIAL_CREATE);
                        if (createFragment != null) {
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.hide(createFragment);
                            fragmentTransaction.commit();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        createDoneTutorialButton.setVisibility(View.GONE);
    }

    /**
     * Builds a new detail fragment from the theme text each time and replaces everything in the
     * details frame with it, tagged so hideTutorialDetailFragment can find it. A create fragment
     * there is removed by the replace, which is why the done button is hidden too.
     */
    private void showTutorialDetailFragment(final String tutorialString) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    TutorialStudentDetailFragment detailFragment = (TutorialStudentDetailFragment) fragmentManager.findFragmentByTag(TAG_FRAGMENT_TRANSACTION_TUTORIAL_DETAIL);
                    detailFragment = TutorialStudentDetailFragment.newInstance(tutorialString);
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.id_frame_managements_tutorials_content_details, detailFragment, TAG_FRAGMENT_TRANSACTION_TUTORIAL_DETAIL);
                    fragmentTransaction.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        createDoneTutorialButton.setVisibility(View.GONE);
    }

    /**
     * Follows the detail pane's pattern, but the new create fragment gets the current student and
     * supervised value. The done button is shown right away, before the posted transaction has
     * run.
     */
    private void showTutorialStudentCreateFragment() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    TutorialStudentCreateFragment detailFragment = (TutorialStudentCreateFragment) fragmentManager.findFragmentByTag(TAG_FRAGMENT_TRANSACTION_TUTORIAL_CREATE);
                    detailFragment = TutorialStudentCreateFragment.newInstance(studentVo, supervised);
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.id_frame_managements_tutorials_content_details, detailFragment, TAG_FRAGMENT_TRANSACTION_TUTORIAL_CREATE);
                    fragmentTransaction.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        createDoneTutorialButton.setVisibility(View.VISIBLE);
    }

    /**
     * Posts tutorialsVoSelected with the session token. Within this class only getAndCheckTutorial
     * fills that draft, so it must have run first. A send still tracked is cancelled so only the
     * newest one reports back.
     */
    public void sendTutorialStudent() {
        if (wsSendTutorialSuggestionAsyncTask != null) {
            wsSendTutorialSuggestionAsyncTask.cancel(true);
            wsSendTutorialSuggestionAsyncTask = null;
        }

        progressBarView.setVisibility(View.VISIBLE);

        wsSendTutorialSuggestionAsyncTask = new WsSendTutorialSuggestionAsyncTask();

        wsSendTutorialSuggestionAsyncTask.setListener(new WsSendTutorialSuggestionAsyncTask.OnTutorialSentListener() {
            @Override
            public void onTutorialSentListener(TutorialsVo tutorialsVo) {
                // The success dialog also hides the side pane. The list itself is fetched again by
                // onResume once the dialog activity closes and this screen resumes.
                showMessageRegisterTutorial();
                progressBarView.setVisibility(View.GONE);
            }

            @Override
            public void onTutorialSentErrorListener(String error) {
                showMessageErrorRegisterTutorial();
                progressBarView.setVisibility(View.GONE);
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

        wsSendTutorialSuggestionAsyncTask.execute(
                stateStorage.getToken(),
                tutorialsVoSelected);
    }

    /**
     * Started with startActivity, so no result comes back. The pane hide runs right after the
     * start request, not after the dialog is dismissed.
     */
    public void showMessageRegisterTutorial() {
        Intent intent = new Intent(getContext(), AlertDialogActivity.class);
        intent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.student_tutorial_dialog_register_title));
        intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.student_tutorial_dialog_register_message));
        intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.student_tutorial_dialog_register_button));
        intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        startActivity(intent);

        hideTutorialDetailFragment();
    }

    public void showMessageErrorRegisterTutorial() {
        Intent intent = new Intent(getContext(), AlertDialogActivity.class);
        intent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.student_tutorial_dialog_register_error_title));
        intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.student_tutorial_dialog_register_error_message));
        intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.student_tutorial_dialog_register_error_button));
        intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        startActivity(intent);
    }


    /**
     * Linear search by id. It returns the empty string, never null, when the list is null, empty
     * or has no match. Each entry's id must be non-null because equals is called on it.
     * Long.equals compares values, so two separate Long objects holding 5 still match.
     */
    private String getNameStudent(Long idStudent) {
        if (studentVoList != null && studentVoList.size() > 0) {
            for (StudentVo studentVo : studentVoList) {
                if (studentVo.getIdStudent().equals(idStudent)) {
                    return studentVo.getCompleteName();
                }
            }
        }
        return "";
    }

    /**
     * Checks the current student before the list, so a match there wins; returns null when neither
     * matches.
     */
    private StudentVo getStudent(Long idStudent) {
        if (studentVo != null && studentVo.getIdStudent().equals(idStudent)) {
            return studentVo;
        } else {
            if (studentVoList != null && studentVoList.size() > 0) {
                for (StudentVo studentVo : studentVoList) {
                    if (studentVo.getIdStudent().equals(idStudent)) {
                        return studentVo;
                    }
                }
            }
            return null;
        }
    }

    /**
     * Both branches share the title and button text; overlap only chooses the message.
     */
    public void showMessageTimetableSent(boolean overlap) {
        if (overlap) {
            Intent intent = new Intent(getContext(), AlertDialogActivity.class);
            intent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.main_tutorials_timetable_dialog_sent_title));
            intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.main_tutorials_timetable_dialog_sent_message_overlap));
            intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.main_tutorials_timetable_dialog_sent_button));
            intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
            startActivity(intent);
        } else {
            Intent intent = new Intent(getContext(), AlertDialogActivity.class);
            intent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.main_tutorials_timetable_dialog_sent_title));
            intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.main_tutorials_timetable_dialog_sent_message));
            intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.main_tutorials_timetable_dialog_sent_button));
            intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
            startActivity(intent);
        }
    }

    public void showMessageTimetableErrorSend() {
        Intent intent = new Intent(getContext(), AlertDialogActivity.class);
        intent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.main_tutorials_timetable_dialog_sent_error_title));
        intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.main_tutorials_timetable_dialog_sent_error_message));
        intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.main_tutorials_timetable_dialog_sent_error_button));
        intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        startActivity(intent);
    }

    /**
     * Does nothing while detached. Otherwise the host activity gets the two-button answer under
     * REQUEST_CODE_NEW_TUTORIAL_OPTIONS.
     */
    private void showMessageNewTutorial() {
        Intent intent = new Intent(getContext(), AlertDialogActivity.class);
        intent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.main_tutorials_timetable_dialog_new_tutorial_options_title));
        intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.main_tutorials_timetable_dialog_new_tutorial_options_message));
        intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.main_tutorials_timetable_dialog_new_tutorial_options_button_ok));
        intent.putExtra("ExtraNameAlertDialogButtonNeg", getString(R.string.main_tutorials_timetable_dialog_new_tutorial_options_button_cancel));
        intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        if (getActivity() != null) {
            getActivity().startActivityForResult(intent, REQUEST_CODE_NEW_TUTORIAL_OPTIONS);
        }
    }

    public void showMessageFinalizeTutorial() {

    }

    public void showCreateNewTutorial() {
        StateStorage stateStorage = StateStorage.getInstance(getContext());
        TutorialsVo tutorialsVo = new TutorialsVo();
        tutorialsVo.setIdEmployed(stateStorage.getIdEmployee());
    }

    /**
     * Run by the new-tutorial button; opens the create form in the side frame.
     */
    public void showCreateTutorialDone() {
        showTutorialStudentCreateFragment();
    }

    /**
     * Refreshes tutorialsVoSelected from the create fragment found by tag, then reports whether a
     * draft is held. With no create fragment, the previous draft stays and can still give true. If
     * getTutorialVo returns null, the draft is cleared and the result is false. Any exception
     * shows a short toast and returns false.
     */
    private boolean getAndCheckTutorial(Boolean showErrorToast) {

        boolean ret = false;

        try {
            if (getActivity() != null) {
                TutorialStudentCreateFragment tutorialStudentCreateFragment = (TutorialStudentCreateFragment) getActivity().getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT_TRANSACTION_TUTORIAL_CREATE);
                if (tutorialStudentCreateFragment != null) {
                    tutorialsVoSelected = tutorialStudentCreateFragment.getTutorialVo();
                }
            }

            if (tutorialsVoSelected != null) {
                ret = true;
            }
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getContext(), getText(R.string.main_tutorial_request_error_send_error), Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    public void showMessageSentTutorial() {
        Intent intent = new Intent(getContext(), AlertDialogActivity.class);
        intent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.main_tutorials_dialog_sent_title));
        intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.main_tutorials_dialog_sent_message));
        intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.main_tutorials_dialog_sent_button));
        intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        startActivity(intent);
    }

    public void showMessageErrorSentTutorial() {
        Intent intent = new Intent(getContext(), AlertDialogActivity.class);
        intent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.main_tutorials_dialog_sent_error_title));
        intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.main_tutorials_dialog_sent_error_message));
        intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.main_tutorials_dialog_sent_error_button));
        intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        startActivity(intent);
    }

    /**
     * Two-button confirmation; the host activity receives the choice under
     * REQUEST_CODE_TUTORIAL_REGISTER.
     */
    public void showMessageRequestTutorial() {
        Intent intent = new Intent(getContext(), AlertDialogActivity.class);
        intent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.student_tutorial_request_dialog_sent_title));
        intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.student_tutorial_request_dialog_sent_message));
        intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.student_tutorial_request_dialog_sent_button_pos));
        intent.putExtra("ExtraNameAlertDialogButtonNeg", getString(R.string.student_tutorial_request_dialog_sent_button_neg));
        intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        getActivity().startActivityForResult(intent, REQUEST_CODE_TUTORIAL_REGISTER);
    }

    public void showMessageRequestedTutorial() {
        Intent intent = new Intent(getContext(), AlertDialogActivity.class);
        intent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.main_tutorials_requested_dialog_sent_title));
        intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.main_tutorials_requested_dialog_sent_message));
        intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.main_tutorials_requested_dialog_sent_button));
        intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        startActivity(intent);
    }

    public void showMessageErrorRequestedTutorial() {
        Intent intent = new Intent(getContext(), AlertDialogActivity.class);
        intent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.main_tutorials_requested_dialog_sent_error_title));
        intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.main_tutorials_requested_dialog_sent_error_message));
        intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.main_tutorials_requested_dialog_sent_error_button));
        intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        startActivity(intent);
    }


    /**
     * This method and showMessageSendTutorialStudent use the same strings, so they show identical
     * dialogs; their error versions match each other in the same way.
     */
    public void showMessageSendTutorialFamily() {
        Intent intent = new Intent(getContext(), AlertDialogActivity.class);
        intent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.main_tutorials_update_dialog_sent_title));
        intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.main_tutorials_update_dialog_sent_message));
        intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.main_tutorials_update_dialog_sent_button));
        intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        startActivity(intent);
    }

    public void showMessageErrorSendTutorialFamily() {
        Intent intent = new Intent(getContext(), AlertDialogActivity.class);
        intent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.main_tutorials_update_dialog_sent_error_title));
        intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.main_tutorials_update_dialog_sent_error_message));
        intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.main_tutorials_update_dialog_sent_error_button));
        intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        startActivity(intent);
    }

    public void showMessageSendTutorialStudent() {
        Intent intent = new Intent(getContext(), AlertDialogActivity.class);
        intent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.main_tutorials_update_dialog_sent_title));
        intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.main_tutorials_update_dialog_sent_message));
        intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.main_tutorials_update_dialog_sent_button));
        intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        startActivity(intent);
    }

    public void showMessageErrorSendTutorialStudent() {
        Intent intent = new Intent(getContext(), AlertDialogActivity.class);
        intent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.main_tutorials_update_dialog_sent_error_title));
        intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.main_tutorials_update_dialog_sent_error_message));
        intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.main_tutorials_update_dialog_sent_error_button));
        intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        startActivity(intent);
    }

    /**
     * Opens its own dialog activity with no extras; the host activity receives the result under
     * REQUEST_CODE_ASSISTANCE_TUTORIAL.
     */
    public void showMessageAssistanceTutorial() {
        Intent intent = new Intent(getContext(), AlertDialogAssistanceTutorialActivity.class);
        getActivity().startActivityForResult(intent, REQUEST_CODE_ASSISTANCE_TUTORIAL);
    }

    public void showMessageFinalizedTutorialStudent() {
        Intent intent = new Intent(getContext(), AlertDialogActivity.class);
        intent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.main_tutorials_finalize_dialog_save_title));
        intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.main_tutorials_finalize_dialog_save_message));
        intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.main_tutorials_finalize_dialog_save_button));
        intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        startActivity(intent);
    }

    public void showMessageErrorFinalizedTutorialStudent() {
        Intent intent = new Intent(getContext(), AlertDialogActivity.class);
        intent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.main_tutorials_finalize_dialog_save_error_title));
        intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.main_tutorials_finalize_dialog_save_error_message));
        intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.main_tutorials_finalize_dialog_save_error_button));
        intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        startActivity(intent);
    }


    public void showMessageAbsentTutorial() {
        Intent intent = new Intent(getContext(), AlertDialogActivity.class);
        intent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.main_tutorials_absent_dialog_sent_title));
        intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.main_tutorials_absent_dialog_sent_message));
        intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.main_tutorials_absent_dialog_sent_button));
        intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        startActivity(intent);
    }

    public void showMessageErrorAbsentTutorial() {
        Intent intent = new Intent(getContext(), AlertDialogActivity.class);
        intent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.main_tutorials_absent_dialog_sent_error_title));
        intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.main_tutorials_absent_dialog_sent_error_message));
        intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.main_tutorials_absent_dialog_sent_error_button));
        intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        startActivity(intent);
    }

    public void showMessageAcceptTutorial() {
        Intent intent = new Intent(getContext(), AlertDialogActivity.class);
        intent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.main_tutorials_accept_dialog_sent_title));
        intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.main_tutorials_accept_dialog_sent_message));
        intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.main_tutorials_accept_dialog_sent_button));
        intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        startActivity(intent);
    }

    public void showMessageErrorAcceptTutorial() {
        Intent intent = new Intent(getContext(), AlertDialogActivity.class);
        intent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.main_tutorials_accept_dialog_sent_error_title));
        intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.main_tutorials_accept_dialog_sent_error_message));
        intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.main_tutorials_accept_dialog_sent_error_button));
        intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        startActivity(intent);
    }

    public void showMessageCancelTutorial() {
        Intent intent = new Intent(getContext(), AlertDialogActivity.class);
        intent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.main_tutorials_cancel_dialog_sent_title));
        intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.main_tutorials_cancel_dialog_sent_message));
        intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.main_tutorials_cancel_dialog_sent_button));
        intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        startActivity(intent);
    }

    public void showMessageErrorCancelTutorial() {
        Intent intent = new Intent(getContext(), AlertDialogActivity.class);
        intent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.main_tutorials_cancel_dialog_sent_error_title));
        intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.main_tutorials_cancel_dialog_sent_error_message));
        intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.main_tutorials_cancel_dialog_sent_error_button));
        intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        startActivity(intent);
    }

    /**
     * Hides the keyboard for the focused view's window. When no view has focus, getCurrentFocus
     * returns null, the resulting exception is caught, and nothing else happens.
     */
    public void closeSoftKeyBoard() {
        try {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                    InputMethodManager.RESULT_UNCHANGED_SHOWN);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showMessageDeleteTutorial() {
        Intent intent = new Intent(getContext(), AlertDialogActivity.class);
        intent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.main_tutorials_delete_dialog_sent_title));
        intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.main_tutorials_delete_dialog_sent_message));
        intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.main_tutorials_delete_dialog_sent_button));
        intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        startActivity(intent);
    }

    public void showMessageErrorDeleteTutorial() {
        Intent intent = new Intent(getContext(), AlertDialogActivity.class);
        intent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.main_tutorials_delete_dialog_sent_error_title));
        intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.main_tutorials_delete_dialog_sent_error_message));
        intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.main_tutorials_delete_dialog_sent_error_button));
        intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        startActivity(intent);
    }




    /**
     * Holds a private, sorted copy of the rows, which callers change only through update. The
     * order is TutorialSuggestionVo's natural order.
     */
    public class TutorialsRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<TutorialSuggestionVo> dataList = new ArrayList<>();

        public TutorialsRecyclerViewAdapter(List<TutorialSuggestionVo> dataList) {
            // Copies the caller's list instead of keeping it, so later changes to that list do not
            // reach the rows.
            this.dataList.addAll(dataList);
            Collections.sort(this.dataList);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tutorial_student_historic_item_list, parent, false);
            return new TutorialViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // onCreateViewHolder builds only TutorialViewHolder and there is one view type, so
            // this cast holds for every position.
            TutorialSuggestionVo tutorialsVo = dataList.get(position);
            TutorialViewHolder tutorialViewHolder = (TutorialViewHolder) holder;
            tutorialViewHolder.bindTutorialView(tutorialsVo);
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        /**
         * Clears, adds all, sorts, then notifyDataSetChanged redraws every row. dataList is never
         * handed out, so the argument is never this same list, and clearing first loses nothing.
         */
        void update(List<TutorialSuggestionVo> tutorialsItemList) {
            dataList.clear();
            dataList.addAll(tutorialsItemList);
            Collections.sort(dataList);
            notifyDataSetChanged();
        }


        private class TutorialViewHolder extends RecyclerView.ViewHolder {

            /**
             * The row view also carries the bound item as its tag.
             */
            private View holderView;
            private TextView titleTextView;
            /**
             * Rebuilt on every bind and read when the row is clicked, so a recycled row opens the
             * text of the item bound to it last.
             */
            StringBuilder descriptionBuilder;

            private TutorialViewHolder(View itemView) {
                super(itemView);
                this.holderView = itemView;
                titleTextView = (TextView) itemView.findViewById(R.id.id_text_view_item_tutorial_historic_title);
            }

            private void bindTutorialView(TutorialSuggestionVo tutorialsVo) {
                this.holderView.setTag(tutorialsVo);
                // %s turns a null date into the text "null" instead of throwing.
                titleTextView.setText(String.format("%s", tutorialsVo.getDateString()));

                descriptionBuilder = new StringBuilder();

                // getTheme must be non-null; an empty theme list gives an empty description.
                // Themes titled A and B produce " - A", a newline, " - B" and a newline.
                for (SuggestionsVo suggestionsVo : tutorialsVo.getTheme()) {
                    descriptionBuilder.append(" - ").append(suggestionsVo.getTitle()).append("\n");
                }

                // Each bind replaces the previous listener; a click opens the detail pane with the
                // theme list text.
                holderView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String description = descriptionBuilder.toString();
                        showTutorialDetailFragment(description.toString());
                    }
                });
            }
        }
    }
}
