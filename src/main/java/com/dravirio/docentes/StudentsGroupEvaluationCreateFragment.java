/*
 * A form fragment that creates an evaluation test for one subject configuration from a title, a
 * description, a date picked in a dialog and a numeric weight. The picker hands back a dd/MM/yyyy
 * HH:mm string, which is parsed into milliseconds in dateSelected and shown as the day only.
 * Pressing create checks the fields into a fresh TestVo, then sends it with the stored session
 * token through WsSendNewEvaluationSubjectAsyncTask. The task's callbacks show a result dialog and
 * move the host activity on, or reopen MainActivity when the session has expired. At most one send
 * task is held: a new send or the fragment's destruction cancels it.
 */
package com.dravirio.docentes;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dravirio.docentes.comunication.WsSendNewEvaluationSubjectAsyncTask;
import com.dravirio.docentes.models.ConfigurationSubjectVo;
import com.dravirio.docentes.models.TestVo;
import com.dravirio.docentes.storage.StateStorage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class StudentsGroupEvaluationCreateFragment extends Fragment {

    private static final String ARG_CONFIGURATION_SUBJECT = "arg_configuration_subject";
    /**
     * Pattern of the string the date picker returns; getMillisecondsDate parses with it, so both
     * sides must agree on it.
     */
    private static final String FORMAT_DATE = "dd/MM/yyyy HH:mm";

    private ConfigurationSubjectVo configurationSubjectVo;
    private WsSendNewEvaluationSubjectAsyncTask wsSendNewEvaluationSubjectAsyncTask;
    /**
     * Rebuilt on every create press by getAndCheckNoticePlank and then passed to the send task, so
     * validation must run before sendTestVoWs.
     */
    private TestVo testVo;

    private Button createButton;
    private EditText titleEditText;
    private EditText descriptionEditText;
    private EditText dateTimeEditText;
    private EditText weightEditText;

    // Date seleccionado
    private String dateSelectedString;
    /**
     * Picked date in epoch milliseconds, null until a date is chosen; the create check rejects the
     * form while it is null.
     */
    private Long dateSelected;


    /**
     * The subject configuration travels in the arguments Bundle rather than a field, so onCreate
     * can read it back from the Bundle.
     */
    public static StudentsGroupEvaluationCreateFragment newInstance(ConfigurationSubjectVo configurationSubjectVoInject) {
        StudentsGroupEvaluationCreateFragment fragment = new StudentsGroupEvaluationCreateFragment();

        Bundle args = new Bundle();
        args.putParcelable(ARG_CONFIGURATION_SUBJECT, configurationSubjectVoInject);
        fragment.setArguments(args);

        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            configurationSubjectVo = getArguments().getParcelable(ARG_CONFIGURATION_SUBJECT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_student_group_evaluation_create, container, false);

        createButton = (Button) view.findViewById(R.id.id_button_evaluation_create);

        titleEditText = (EditText) view.findViewById(R.id.id_edit_text_configuration_subject_create_test_title);
        descriptionEditText = (EditText) view.findViewById(R.id.id_edit_text_configuration_subject_create_test_description);
        dateTimeEditText = (EditText) view.findViewById(R.id.id_edit_text_configuration_subject_create_test_date);
        weightEditText = (EditText) view.findViewById(R.id.id_edit_text_configuration_subject_create_test_weigth);

        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sending happens only after every field passes the check, because the check fills
                // testVo, which the send reads.
                if (getAndCheckNoticePlank()) {
                    sendTestVoWs();
                    closeSoftKeyBoard();
                }
            }
        });

        dateTimeEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden first so it does not cover the date dialog.
                closeSoftKeyBoard();
                showDatePickerDialog();
            }
        });

        return view;
    }

    /**
     * A send still running when the fragment pauses keeps going, so its result is still shown. It
     * is cancelled only when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        // Si hay carga, se cancela.
        if (wsSendNewEvaluationSubjectAsyncTask != null) {
            wsSendNewEvaluationSubjectAsyncTask.cancel(true);
            wsSendNewEvaluationSubjectAsyncTask = null;
        }
        super.onDestroy();
    }

    /**
     * Checks in a fixed order (date, weight, title, description) and stops at the first failure
     * with a toast and false. Each call starts a new TestVo, so values from update() are dropped.
     * On success it also links the test to configurationSubjectVo, which must have come through
     * newInstance.
     */
    private boolean getAndCheckNoticePlank() {

        testVo = new TestVo();

        if (dateSelected != null) {
            testVo.setDate(dateSelected);

            String weightString = weightEditText.getText().toString();
            if (weightString == null || weightString.isEmpty() == true) {
                Toast.makeText(getContext(), getText(R.string.evaluation_test_error_send_no_weight), Toast.LENGTH_SHORT).show();
                return false;
            }

            // An empty or unparsable weight such as "abc" gets the same no-weight message; any
            // text Double.parseDouble accepts, such as "0.25", passes.
            Double weightDouble;
            try {
                weightDouble = Double.parseDouble(weightString);
            } catch (NumberFormatException e) {
                Toast.makeText(getContext(), getText(R.string.evaluation_test_error_send_no_weight), Toast.LENGTH_SHORT).show();
                return false;
            }
            testVo.setWeight(weightDouble);

            String TitleString = titleEditText.getText().toString();
            if (TitleString != null && TitleString.isEmpty() == false) {
                testVo.setTitle(TitleString);
            } else {
                Toast.makeText(getContext(), getText(R.string.evaluation_test_error_send_no_title), Toast.LENGTH_SHORT).show();
                return false;
            }

            String descriptionString = descriptionEditText.getText().toString();
            if (descriptionString != null && descriptionString.isEmpty() == false) {
                // The description field is stored as the test's name, matching how update() reads
                // getName() back into this field.
                testVo.setName(descriptionString);
            } else {
                Toast.makeText(getContext(), getText(R.string.evaluation_test_error_send_no_description), Toast.LENGTH_SHORT).show();
                return false;
            }

            testVo.setIdConfigurationSubject(configurationSubjectVo.getIdConfigurationSubject());
        } else {
            Toast.makeText(getContext(), getText(R.string.evaluation_test_error_send_no_date), Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * Any exception is caught and printed, for example when no view has focus and
     * getCurrentFocus() returns null, so closing the keyboard never stops the click handlers.
     */
    public void closeSoftKeyBoard() {
        InputMethodManager inputManager = null;
        try {
            inputManager = (InputMethodManager) getActivity().
                    getSystemService(Context.INPUT_METHOD_SERVICE);

            inputManager.hideSoftInputFromWindow(getActivity().
                            getCurrentFocus().getWindowToken(),
                    0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showDatePickerDialog() {

        // With no attached activity there is no fragment manager to show the dialog, so the click
        // does nothing.
        if (getActivity() != null) {
            DatePickerFragment datePickerFragment = new DatePickerFragment();
            datePickerFragment.setListener(new DatePickerFragment.DatePickerListener() {
                @Override
                public void returnDateListener(String dateSelected) {
                    setDateSelected(dateSelected);
                }
            });
            // Uses the activity's platform fragment manager, not this fragment's support manager.
            datePickerFragment.show(getActivity().getFragmentManager(), "datePicker");
        }
    }

    /**
     * Replaces testVo and fills the four fields from it, clearing any field whose value is null.
     * It sets only the text, not dateSelected, so the date field's text alone does not satisfy the
     * create check.
     */
    public void update(TestVo testVoInitialize) {
        if (testVoInitialize == null) {
            testVo = new TestVo();
        } else {
            testVo = testVoInitialize;
        }

        // Se muestra la información
        if (testVo.getTitle() != null) {
            titleEditText.setText(testVo.getTitle());
        } else {
            titleEditText.setText("");
        }

        if (testVo.getName() != null) {
            descriptionEditText.setText(testVo.getName());
        } else {
            descriptionEditText.setText("");
        }

        if (testVo.getDate() != null) {
            dateTimeEditText.setText(testVo.getDateString());
        } else {
            dateTimeEditText.setText("");
        }

        if (testVo.getWeight() != null) {
            weightEditText.setText(testVo.getWeight().toString());
        } else {
            weightEditText.setText("");
        }
    }

    /**
     * Falls back to the current time when the picked string could not be parsed, so the field
     * always shows a day once the picker has returned.
     */
    private void setDateSelected() {
        if (dateSelected == null) {
            dateSelected = System.currentTimeMillis();
        }
        dateTimeEditText.setText(getDateSelectedFormat());
    }

    /**
     * Entry point for the picker callback: the raw string is kept, converted to milliseconds, then
     * shown through the no-argument overload.
     */
    public void setDateSelected(String dateSelected) {
        this.dateSelectedString = dateSelected;

        this.dateSelected = getMillisecondsDate(dateSelected);
        setDateSelected();
    }

    /**
     * Parses with a Spanish locale in the device's default time zone. Any failure, including an
     * unparsable or null string, is caught and gives null.
     */
    private Long getMillisecondsDate(String dateSelected) {
        Long dateMilliseconds = null;

        Locale spanLocale = new Locale("es", "ES");
        SimpleDateFormat formatter = new SimpleDateFormat(FORMAT_DATE, spanLocale);

        try {
            // For example, a string missing the HH:mm part does not match the pattern, so parse
            // throws, the method returns null, and the caller falls back to now.
            dateMilliseconds = formatter.parse(dateSelected).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dateMilliseconds;
    }

    /**
     * Shows only the day part, formatted in the device's default time zone. Returns null when no
     * date has been picked.
     */
    public String getDateSelectedFormat() {
        String formatString = null;
        if (dateSelected != null) {
            try {
                Date date = new Date(dateSelected);

                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                sdf.setTimeZone(TimeZone.getDefault());
                formatString = sdf.format(date);
            } catch (NumberFormatException exception) {

            }
        }
        return formatString;
    }


    /**
     * Cancels any earlier send before starting, so only the latest testVo is in flight and a stale
     * callback cannot fire after it.
     */
    private void sendTestVoWs() {
        // Si hay carga, se cancela.
        if (wsSendNewEvaluationSubjectAsyncTask != null) {
            wsSendNewEvaluationSubjectAsyncTask.cancel(true);
            wsSendNewEvaluationSubjectAsyncTask = null;
        }

        //Se establece la llamada al servicio
        wsSendNewEvaluationSubjectAsyncTask = new WsSendNewEvaluationSubjectAsyncTask();
        wsSendNewEvaluationSubjectAsyncTask.setListener(new WsSendNewEvaluationSubjectAsyncTask.OnSentConfigurationSentListener() {
            @Override
            public void onSentConfigurationSentListener() {
                // The success dialog starts first, then the host navigates; the cast means this
                // fragment must be hosted by StudentsGroupActivity.
                showMessageSend();
                ((StudentsGroupActivity) getActivity()).goToFragmentEvaluation();
            }

            @Override
            public void onSentConfigurationSentErrorListener(String str) {
                // The error text from the task is not shown; the user always sees the same fixed
                // error dialog.
                showMessageErrorSend();
            }

            @Override
            public void onExpiredSession() {
                // Returns to MainActivity with the expired-session message. CLEAR_TOP removes the
                // activities above it, and NEW_TASK lets it start from a fragment's context.
                Intent intent = new Intent(getContext(), MainActivity.class);
                intent.putExtra("extra_value_expired_session",       getString(R.string.main_session_expired));
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        StateStorage stateStorage = StateStorage.getInstance(getContext());
        // The token is read at send time, so a session stored after this fragment was created is
        // still used.
        wsSendNewEvaluationSubjectAsyncTask.execute(stateStorage.getToken(), testVo);
    }

    /**
     * Shows the success result as a separate dialog-styled activity configured by its extras. It
     * cannot be cancelled, so the user must press its button.
     */
    public void showMessageSend() {

        Intent intent = new Intent(getContext(), AlertDialogActivity.class);
        intent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.evaluation_test__dialog_sent_title));
        intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.evaluation_test__dialog_sent_message));
        intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.evaluation_test__dialog_sent_button));
        intent.putExtra("ExtraNameAlertDialogIsCancelable", false);

        startActivity(intent);
    }

    /**
     * Same extras as showMessageSend but with the error strings, so both results look alike to
     * AlertDialogActivity.
     */
    public void showMessageErrorSend() {

        Intent intent = new Intent(getContext(), AlertDialogActivity.class);
        intent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.evaluation_test__dialog_sent_error_title));
        intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.evaluation_test__dialog_sent_error_message));
        intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.evaluation_test__dialog_sent_error_button));
        intent.putExtra("ExtraNameAlertDialogIsCancelable", false);

        startActivity(intent);
    }
}
