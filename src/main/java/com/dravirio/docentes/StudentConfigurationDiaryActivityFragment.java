/*
 * Lets a teacher fill in up to four food fields for a subject's diary activity and send them to a
 * web service. The subject arrives through the fragment arguments, and onCreate stamps it with the
 * employee id kept in StateStorage. The send button checks the fields and opens a confirmation
 * dialog activity. sendNoticePlankWs, which is public and not called from this class, builds the
 * payload and runs the async task with the stored token. The task's listener then shows a success
 * or error dialog, or returns to MainActivity when the session has expired.
 */
package com.dravirio.docentes;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dravirio.docentes.comunication.WsSendConfigurationDiaryActivityAsyncTask;
import com.dravirio.docentes.models.ActivityDiaryVo;
import com.dravirio.docentes.models.SubjectVo;
import com.dravirio.docentes.storage.StateStorage;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link StudentConfigurationDiaryActivityFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class StudentConfigurationDiaryActivityFragment extends Fragment {

    /**
     * Bundle key used by newInstance to store the subject and by onCreate to read it back, so both
     * sides must use this same constant.
     */
    private static final String ARG_SUBJECT = "arg_subject";

    /**
     * Request code sent with the confirmation dialog. The dialog is started from the host
     * activity, so the result reaches the activity's onActivityResult, which must match on this
     * value.
     */
    public static final int REQUEST_CODE_CONFIRM_SEND_CONFIGURATION_DIARY_ACTIVITY = 112;

    /**
     * Filled in onCreate from the arguments, with its employee id overwritten. getActivityDiary
     * copies group, reduced group, employee, center and year from it.
     */
    private SubjectVo subjectVo;
    /**
     * Holds the most recently built payload and is replaced on every send.
     */
    private ActivityDiaryVo activityDiaryVo;

    private EditText firstEditText;
    private EditText secondEditText;
    private EditText desertEditText;
    private EditText snackEditText;
    private Button sendButton;

    /**
     * Keeps at most one send in flight: sendNoticePlankWs cancels and replaces it, and onDestroy
     * cancels and clears it.
     */
    private WsSendConfigurationDiaryActivityAsyncTask wsSendConfigurationDiaryActivityAsyncTask;

    public StudentConfigurationDiaryActivityFragment() {
        // Required empty public constructor
    }

    /**
     * Puts the subject into the arguments so it is restored when the framework recreates the
     * fragment through the empty constructor.
     */
    public static StudentConfigurationDiaryActivityFragment newInstance(SubjectVo subjectVo) {
        StudentConfigurationDiaryActivityFragment fragment = new StudentConfigurationDiaryActivityFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_SUBJECT, subjectVo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Instances must come from newInstance: without arguments subjectVo stays null, and
        // getActivityDiary reads from it without a check.
        if (getArguments() != null) {
            subjectVo = getArguments().getParcelable(ARG_SUBJECT);
            StateStorage stateStorage = StateStorage.getInstance(getContext());
            // The employee id on the subject is replaced with the one held in StateStorage, and
            // that value is what getActivityDiary sends as employeeId.
            subjectVo.setIdEmployed(stateStorage.getIdEmployee());
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_student_configuration_diary_activity, container, false);

        sendButton = (Button) view.findViewById(R.id.id_button_configuration_activity_diary_send);
        firstEditText = (EditText) view.findViewById(R.id.id_edit_text_configuration_diary_activity_first);
        secondEditText = (EditText) view.findViewById(R.id.id_edit_text_configuration_diary_activity_second);
        desertEditText = (EditText) view.findViewById(R.id.id_edit_text_configuration_diary_activity_dessert);
        snackEditText = (EditText) view.findViewById(R.id.id_edit_text_configuration_diary_activity_snack);

        // A click only validates and asks for confirmation. The request itself is started
        // separately through sendNoticePlankWs.
        sendButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (checkDataConfigurationDiaryActivity())
                    showMessageConfirmSendWs();
            }
        });

        return view;
    }


    @Override
    public void onDestroy() {
        // A running send keeps going while the screen is paused, so its result is still shown.
        // Cancelling it here stops it from calling back into a destroyed fragment.
        if (wsSendConfigurationDiaryActivityAsyncTask != null) {
            wsSendConfigurationDiaryActivityAsyncTask.cancel(true);
            wsSendConfigurationDiaryActivityAsyncTask = null;
        }
        super.onDestroy();
    }

    /**
     * Comprobamos si se dispone de al menos un dato antes de enviar
     */
    private boolean checkDataConfigurationDiaryActivity() {
        // Rejects only when all four fields are empty. One filled field is enough, and the rest
        // are sent as empty strings. The text is not trimmed, so a field holding only spaces
        // counts as filled.
        if (firstEditText.getText().toString().isEmpty()
            && secondEditText.getText().toString().isEmpty()
            && desertEditText.getText().toString().isEmpty()
            && snackEditText.getText().toString().isEmpty()) {

            String message = getString(R.string.details_student_configuration_diary_activity_error_empty);
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();

            return false;
        }

        return true;
    }


    /**
     * Passes the dialog texts and a non-cancelable flag as string-keyed extras, and these keys
     * must match what AlertDialogActivity reads.
     */
    private void showMessageConfirmSendWs() {
        // launch alertDialog for confirm send report ws activity
        Intent showAlertDialog = new Intent(getContext(), AlertDialogActivity.class);

        showAlertDialog.putExtra("ExtraNameAlertDialogTitle",
                getString(R.string.details_student_configuration_diary_activity_dialog_confirm_title));
        showAlertDialog.putExtra("ExtraNameAlertDialogMessage",
                getString(R.string.details_student_configuration_diary_activity_dialog_confirm_message));
        showAlertDialog.putExtra("ExtraNameAlertDialogButtonPos",
                getString(R.string.details_student_configuration_diary_activity_dialog_confirm_button_ok));
        showAlertDialog.putExtra("ExtraNameAlertDialogButtonNeg",
                getString(R.string.details_student_configuration_diary_activity_dialog_confirm_button_cancel));
        showAlertDialog.putExtra("ExtraNameAlertDialogIsCancelable",
                false);
        // Started through the activity rather than the fragment, so the fragment's own
        // onActivityResult does not receive the answer.
        getActivity().startActivityForResult(showAlertDialog, REQUEST_CODE_CONFIRM_SEND_CONFIGURATION_DIARY_ACTIVITY);
    }


    /**
     * Cancels any earlier task first, so only the newest request can reach the listener and show
     * its dialogs.
     */
    public void sendNoticePlankWs() {

        if (wsSendConfigurationDiaryActivityAsyncTask != null) {
            wsSendConfigurationDiaryActivityAsyncTask.cancel(true);
            wsSendConfigurationDiaryActivityAsyncTask = null;
        }

        wsSendConfigurationDiaryActivityAsyncTask = new WsSendConfigurationDiaryActivityAsyncTask();

        // On success the sent dialog is shown before the host is asked to switch screens. On error
        // a fixed error dialog is shown and msg is not used. On an expired session the user goes
        // back to MainActivity.
        wsSendConfigurationDiaryActivityAsyncTask.setListener(new WsSendConfigurationDiaryActivityAsyncTask.OnSentConfigurationDiaryListener() {
            @Override
            public void onSentConfigurationDiaryListener() {
                // show message app diary Activity successfully sent
                showMessageSend();
                showFragmentDiaryActivity();

            }

            @Override
            public void onSentErrorConfigurationDiaryListener(String msg) {
                // show message app diary Activity sent error
                 showMessageErrorSend();
            }

            @Override
            public void onExpiredSession() {
                goToExpiredSession();
            }

        });

        StateStorage stateStorage = StateStorage.getInstance(getContext());

        // Takes a snapshot of the four fields at call time. execute receives the token first and
        // the payload second.
        activityDiaryVo = getActivityDiary();

        wsSendConfigurationDiaryActivityAsyncTask.execute(stateStorage.getToken(), activityDiaryVo);
    }

    /**
     * End current session because the token is expired or invalid
     */
    private void goToExpiredSession() {
        Intent mainActivity = new Intent(getContext(), MainActivity.class);
        mainActivity.putExtra("extra_value_expired_session", getString(R.string.main_session_expired));
        // With NEW_TASK plus CLEAR_TOP, an existing MainActivity in the task is brought forward
        // and the activities above it are removed. The session-expired text travels as an extra.
        mainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mainActivity);
    }

    private void showFragmentDiaryActivity() {
        // Compares the exact class, so a subclass of StudentsActivity, or any other host, stays on
        // this screen after a successful send.
        if (getActivity().getClass().equals(StudentsActivity.class)) {
            ((StudentsActivity) getActivity()).goToFragmentDiaryActivity();
        }
    }

    /**
     * Non-cancelable dialog with a single button, started from the fragment because no result is
     * read back.
     */
    public void showMessageSend() {
        Intent showAlertDialog = new Intent(getContext(), AlertDialogActivity.class);
        showAlertDialog.putExtra("ExtraNameAlertDialogTitle", getString(R.string.details_student_configuration_diary_activity_dialog_sent_title));
        showAlertDialog.putExtra("ExtraNameAlertDialogMessage", getString(R.string.details_student_configuration_diary_activity_dialog_sent_message));
        showAlertDialog.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.details_student_configuration_diary_activity_dialog_sent_button));
        showAlertDialog.putExtra("ExtraNameAlertDialogIsCancelable", false);
        startActivity(showAlertDialog);
    }


    /**
     * Show message diary Sent Error
     */
    public void showMessageErrorSend() {
        // Same dialog shape as showMessageSend, filled with the error strings.
        Intent showAlertDialog = new Intent(getContext(), AlertDialogActivity.class);
        showAlertDialog.putExtra("ExtraNameAlertDialogTitle", getString(R.string.details_student_configuration_diary_activity_dialog_sent_error_title));
        showAlertDialog.putExtra("ExtraNameAlertDialogMessage", getString(R.string.details_student_configuration_diary_activity_dialog_sent_error_message));
        showAlertDialog.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.details_student_configuration_diary_activity_dialog_sent_error_button));
        showAlertDialog.putExtra("ExtraNameAlertDialogIsCancelable", false);
        startActivity(showAlertDialog);
    }


    /**
     * Creates a new object on every call and also stores it in activityDiaryVo. The date is the
     * current time in epoch milliseconds.
     */
    public ActivityDiaryVo getActivityDiary() {
        activityDiaryVo = new ActivityDiaryVo();
        activityDiaryVo.setDate(System.currentTimeMillis());
        activityDiaryVo.setGroupName(subjectVo.getNameGroup());
        activityDiaryVo.setReducedGroup(subjectVo.getReducedGroup());
        activityDiaryVo.setEmployeeId(subjectVo.getIdEmployed());
        activityDiaryVo.setFoodKey1(firstEditText.getText().toString());
        activityDiaryVo.setFoodKey2(secondEditText.getText().toString());
        activityDiaryVo.setFoodKey3(desertEditText.getText().toString());
        activityDiaryVo.setFoodKey4(snackEditText.getText().toString());
        activityDiaryVo.setIdCenter(subjectVo.getIdCenter());
        activityDiaryVo.setYear(subjectVo.getYear());

        return activityDiaryVo;
    }


}
