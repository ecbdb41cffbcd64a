/*
 * Lets a supervisor justify a student's absence. The student and a supervisor type arrive as
 * fragment arguments, and the screen collects an absence type, an optional free-text reason and a
 * from/to date range. The send button posts them through one of two web-service tasks. Each date
 * field opens a date picker; the picked string is parsed to milliseconds, stored in
 * dateSelectedFrom or dateSelectedTo, and setDateSelected keeps the end from falling before the
 * start. The spinner decides what msgEditText holds, and that text is what gets sent as the
 * message; replies open an alert activity, or MainActivity when the session has expired.
 */
package com.dravirio.docentes;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.KeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dravirio.docentes.comunication.WsSendAbsenceByPecAsyncTask;
import com.dravirio.docentes.comunication.WsSendAbsenceByTutorAsyncTask;
import com.dravirio.docentes.models.StudentVo;
import com.dravirio.docentes.storage.StateStorage;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class StudentJustifyAbsenceFragment extends Fragment {

    // Fragment initialization parameters
    private static final String ARG_STUDENT_PARAMS = "arg_student";
    /**
     * Bundle keys shared by newInstance, which writes them, and onCreate, which reads them back.
     */
    private static final String ARG_SUPERVISED_TYPE_PARAMS = "arg_supervised";

    /**
     * Pattern the picker's returned string must match for getMillisecondsDate to parse it; the
     * edit texts show only the dd/MM/yyyy part.
     */
    private static final String FORMAT_DATE = "dd/MM/yyyy HH:mm";
    private StudentVo studentVo;
    private ImageView photoImageView;
    private EditText titleEditText;
    private TextView msgLabelTextView;
    private EditText msgEditText;
    private Spinner absenceSpinner;
    private EditText chooseDateFromEditText;
    private EditText chooseDateToEditText;
    /**
     * Compared case-insensitively against "extra_supervised_is_tutor" and
     * "extra_supervised_is_pec" to choose which web service receives the absence; any other value
     * sends nothing.
     */
    private String supervised;
    private Button sendMsgButton;

    //Values datepicker
    private String  dateSelectedFromString;
    /**
     * Start of the range in epoch milliseconds, null until a date is picked; it is sent as is, so
     * a range never picked goes out as null.
     */
    private Long dateSelectedFrom;
    private String dateSelectedToString;
    /**
     * End of the range in epoch milliseconds, null until picked; setDateSelected keeps it not
     * earlier than dateSelectedFrom once both are set.
     */
    private Long dateSelectedTo;

    public StudentJustifyAbsenceFragment() {
        // Required empty public constructor
    }

    /**
     * The method that instantiates this Fragment
     * @param studentVo The object that we want to get the data from
     * @param supervisedType The type of supervised
     * @return A new instance of fragment StudentJustifyAbsenceFragment.
     */
    public static StudentJustifyAbsenceFragment newInstance(StudentVo studentVo, String supervisedType)
    {
        // Arguments go in a Bundle rather than fields so the framework can restore them when it
        // recreates the fragment with the empty constructor.
        StudentJustifyAbsenceFragment fragment = new StudentJustifyAbsenceFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_STUDENT_PARAMS, studentVo);
        args.putString(ARG_SUPERVISED_TYPE_PARAMS, supervisedType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Runs before onCreateView, which relies on studentVo being set here to decide whether
            // to bind any views.
            studentVo = getArguments().getParcelable(ARG_STUDENT_PARAMS);
            supervised = getArguments().getString(ARG_SUPERVISED_TYPE_PARAMS);
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_student_justify_absence, container, false);

        // Without a student the layout is returned with no views bound and no listeners, so none
        // of the send or date paths can run.
        if(studentVo != null) {

            titleEditText = (EditText) view.findViewById(R.id.id_edit_text_send_absence_title);
            msgLabelTextView = (TextView) view.findViewById(R.id.id_text_view_send_absence_msg_label);
            msgEditText = (EditText) view.findViewById(R.id.id_edit_text_send_absence_msg);
            absenceSpinner = (Spinner) view.findViewById(R.id.id_spinner_send_absence_msg_type_absence);
            chooseDateFromEditText = (EditText) view.findViewById(R.id.id_edit_text_send_absence_date_from);
            chooseDateToEditText = (EditText) view.findViewById(R.id.id_edit_text_send_absence_date_to);
            sendMsgButton = (Button) view.findViewById(R.id.id_button_send_absence);

            // The title's original key listener is stored as a tag before it is cleared, so
            // editing can be switched back on later.
            titleEditText.setTag(titleEditText.getKeyListener());
            // msgEditText's tag also receives the title's key listener, and that is the listener
            // the "Otro" branch below restores on msgEditText.
            msgEditText.setTag(titleEditText.getKeyListener());
            titleEditText.setText(getString(R.string.details_student_justify_absence_title_absence));
            // A null key listener makes the title read-only while it still shows its text.
            titleEditText.setKeyListener(null);
            msgLabelTextView.setVisibility(View.GONE);
            msgEditText.setVisibility(View.GONE);

            chooseDateFromEditText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    closeSoftKeyBoard();
                    showDatePickerDialog(view,true);
                }
            });

            chooseDateToEditText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    closeSoftKeyBoard();
                    showDatePickerDialog(view,false);
                }
            });

            sendMsgButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // supervised must be non-null here; with an unrecognised value neither task
                    // runs and only the keyboard is closed.
                    if (supervised.equalsIgnoreCase("extra_supervised_is_tutor")) {
                        sendAbsenceByTutorWs();
                    } else if (supervised.equalsIgnoreCase("extra_supervised_is_pec")) {
                        sendAbsenceByPecWs();
                    }
                    closeSoftKeyBoard();
                }
            });

            absenceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // The selected item view is cast to TextView to read its label; a
                        // different view type throws and is swallowed by the catch below.
                        String type = ((TextView) view).getText().toString();
                        // For these fixed reasons the label itself becomes the message: it is
                        // written into the hidden msgEditText, which is then locked.
                        if(type.equalsIgnoreCase("Enfermedad") || type.equalsIgnoreCase("Médico") || type.equalsIgnoreCase("Viaje")){
                            absenceSpinner.setVisibility(View.VISIBLE);
                            msgLabelTextView.setVisibility(View.GONE);
                            msgEditText.setVisibility(View.GONE);
                            msgEditText.setText(type);
                            msgEditText.setKeyListener(null);
                        } else {
                            // "Otro" shows and clears the message field and makes it editable so a
                            // free-text reason can be typed.
                            if(type.equalsIgnoreCase("Otro")){
                                absenceSpinner.setVisibility(View.VISIBLE);
                                msgLabelTextView.setVisibility(View.VISIBLE);
                                msgEditText.setVisibility(View.VISIBLE);
                                msgEditText.setText("");
                                msgEditText.setKeyListener((KeyListener) msgEditText.getTag());
                            } else {
                                absenceSpinner.setVisibility(View.VISIBLE);
                                msgLabelTextView.setVisibility(View.GONE);
                                msgEditText.setVisibility(View.GONE);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        }

        return  view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    /**
     * Sets the picker's earliest allowed day and its initial day from the stored range. For the
     * start date the minimum is today, and the initial day is the previous start or today. For the
     * end date the minimum is the start if set, else today. The initial day is the previous end,
     * unless the start is later, as with start 5000 ms and end 3000 ms, where it opens on the
     * start.
     */
    public void showDatePickerDialog(View v,final Boolean isFrom) {
        DatePickerFragment datePickerFrgnt = new DatePickerFragment();

        Calendar minDate = Calendar.getInstance();
        Calendar selectedDate = Calendar.getInstance();
        if (isFrom) {
            datePickerFrgnt.setDateMin(minDate);
            if (dateSelectedFrom != null) {
                selectedDate.setTimeInMillis(dateSelectedFrom);
                datePickerFrgnt.setDateSelected(selectedDate);
            } else {
                datePickerFrgnt.setDateSelected(selectedDate);
            }
        } else {
            if (dateSelectedTo != null) {
                if (dateSelectedFrom != null) {
                    if (dateSelectedFrom > dateSelectedTo) {
                        minDate.setTimeInMillis(dateSelectedFrom);
                        datePickerFrgnt.setDateMin(minDate);
                        selectedDate.setTimeInMillis(dateSelectedFrom);
                        datePickerFrgnt.setDateSelected(selectedDate);
                    } else {
                        minDate.setTimeInMillis(dateSelectedFrom);
                        datePickerFrgnt.setDateMin(minDate);
                        selectedDate.setTimeInMillis(dateSelectedTo);
                        datePickerFrgnt.setDateSelected(selectedDate);
                    }
                } else {
                    datePickerFrgnt.setDateMin(minDate);
                    selectedDate.setTimeInMillis(dateSelectedTo);
                    datePickerFrgnt.setDateSelected(selectedDate);
                }
            } else {
                if (dateSelectedFrom != null) {
                    minDate.setTimeInMillis(dateSelectedFrom);
                    datePickerFrgnt.setDateMin(minDate);
                    selectedDate.setTimeInMillis(dateSelectedFrom);
                    datePickerFrgnt.setDateSelected(selectedDate);
                } else {
                    datePickerFrgnt.setDateMin(minDate);
                    datePickerFrgnt.setDateSelected(selectedDate);
                }
            }
        }

        // The picker's string comes back through setDateSelected(String, Boolean), which parses it
        // and keeps both ends consistent.
        datePickerFrgnt.setListener(new DatePickerFragment.DatePickerListener() {
            @Override
            public void returnDateListener(String dateString) {
                setDateSelected(dateString,isFrom);
            }
        });

        // Shown through the activity's platform fragment manager, not this fragment's child
        // manager.
        datePickerFrgnt.show(getActivity().getFragmentManager(), "datePicker");
    }

    /**
     * Writes one side's date into its edit text; if that side is still null, which happens when
     * parsing failed, it first falls back to the current time.
     */
    private void setDateSelected(Boolean isFrom) {
        if(isFrom){
            if(dateSelectedFrom == null){
                dateSelectedFrom = System.currentTimeMillis();
            }
            chooseDateFromEditText.setText(getDateSelectedFormat(isFrom));
        } else {
            if(dateSelectedTo == null){
                dateSelectedTo = System.currentTimeMillis();
            }
            chooseDateToEditText.setText(getDateSelectedFormat(isFrom));
        }
    }

    /**
     * Formats in the device zone, the one parsing uses, so the text shows the day that was picked.
     * Returns null when that side has no date yet.
     */
    public String getDateSelectedFormat(Boolean isFrom){
        String strDate = null;
        if(isFrom) {
            if (dateSelectedFrom != null) {
                try {
                    SimpleDateFormat formatter;
                    formatter = new SimpleDateFormat("dd/MM/yyyy");
                    formatter.setTimeZone(TimeZone.getDefault());
                    Date date = new Date(dateSelectedFrom);
                    strDate = formatter.format(date);

                } catch (NumberFormatException ex) {
                }
            }
        } else {
            if (dateSelectedTo != null) {
                try {
                    SimpleDateFormat formatter;
                    formatter = new SimpleDateFormat("dd/MM/yyyy");
                    formatter.setTimeZone(TimeZone.getDefault());
                    Date date = new Date(dateSelectedTo);
                    strDate = formatter.format(date);

                } catch (NumberFormatException ex) {
                }
            }
        }
        return strDate;
    }

    /**
     * Stores the picked string and its parsed millis, refreshes the field, then pulls the other
     * end along when it is missing or out of order. Picking start 5000 ms with end 3000 ms re-runs
     * this for the end with the same string, giving end 5000 ms; that nested call sees end equal
     * to start and stops.
     */
    public void setDateSelected(String dateString, Boolean isFrom){
        if(isFrom) {
            dateSelectedFromString = dateString;
            dateSelectedFrom = getMillisecondsDate(dateString);
            setDateSelected(isFrom);
            // Both values are non-null here, because setDateSelected(isFrom) above replaces a
            // failed parse with the current time.
            if (dateSelectedTo == null || dateSelectedTo < dateSelectedFrom) {
                setDateSelected(dateSelectedFromString, false);
            }
        } else {
            dateSelectedToString = dateString;
            dateSelectedTo = getMillisecondsDate(dateString);
            setDateSelected(isFrom);
            // The same rule mirrored: a missing start, or a new end before the start, moves the
            // start onto the end's value.
            if (dateSelectedFrom == null || dateSelectedTo < dateSelectedFrom) {
                setDateSelected(dateSelectedToString, true);
            }
        }
    }

    /**
     * Parses with FORMAT_DATE in the Spanish locale and the default time zone; on any parse error
     * it prints the trace and returns null.
     */
    private Long getMillisecondsDate(String dateString){
        Locale spanish = new Locale("es","ES");
        Long dateMilliseconds = null;
        SimpleDateFormat formato = new SimpleDateFormat(FORMAT_DATE, spanish);
        try {
            dateMilliseconds = formato.parse(dateString).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  dateMilliseconds;
    }

    private void sendAbsenceByTutorWs() {
        // Token comes from StateStorage, which is built from getContext() and therefore needs the
        // fragment to be attached.
        StateStorage stateStorage = StateStorage.getInstance(getContext());
        WsSendAbsenceByTutorAsyncTask wsSendAbsenceByTutorAsyncTask = new WsSendAbsenceByTutorAsyncTask();
        wsSendAbsenceByTutorAsyncTask.setListener(new WsSendAbsenceByTutorAsyncTask.OnAbsenceSentListener() {
            @Override
            public void onAbsenceSentListener() {
                // The reply can arrive after the user has left the screen; there is nothing to show then.
                if (getActivity() == null) return;
                showMessageSendAbsence();
            }

            @Override
            public void onAbsenceSentErrorListener(String errorCode) {
                if (getActivity() == null) return;
                showMessageSendErrorAbsence();
            }

            @Override
            public void onExpiredSession() {
                if (getActivity() == null) return;
                // An expired session sends the user back to MainActivity with a message extra;
                // CLEAR_TOP removes activities stacked above an existing MainActivity.
                Intent expiredSession = new Intent(getContext(),MainActivity.class);
                expiredSession.putExtra("extra_value_expired_session", getString(R.string.main_session_expired));
                expiredSession.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(expiredSession);
            }
        });
        // Sends token, student id, the fixed title, msgEditText's text and both millis; studentVo
        // is non-null here because the button only gets this listener when a student was supplied.
        wsSendAbsenceByTutorAsyncTask.execute(stateStorage.getToken(),studentVo.getIdStudent(),getString(R.string.details_student_justify_absence_title_absence),
                msgEditText.getText().toString(),dateSelectedFrom,dateSelectedTo);
    }

    private void sendAbsenceByPecWs() {
        StateStorage stateStorage = StateStorage.getInstance(getContext());
        // Same flow as sendAbsenceByTutorWs, through the other web-service task, with identical
        // arguments and callbacks.
        WsSendAbsenceByPecAsyncTask wsSendAbsenceByPecAsyncTask = new WsSendAbsenceByPecAsyncTask();
        wsSendAbsenceByPecAsyncTask.setListener(new WsSendAbsenceByPecAsyncTask.OnAbsenceSentListener() {
            @Override
            public void onAbsenceSentListener() {
                if (getActivity() == null) return;
                showMessageSendAbsence();
            }

            @Override
            public void onAbsenceSentErrorListener(String errorCode) {
                if (getActivity() == null) return;
                showMessageSendErrorAbsence();
            }

            @Override
            public void onExpiredSession() {
                if (getActivity() == null) return;
                Intent expiredSession = new Intent(getContext(),MainActivity.class);
                expiredSession.putExtra("extra_value_expired_session", getString(R.string.main_session_expired));
                expiredSession.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(expiredSession);
            }
        });
        // Parameters are passed in the same order as the tutor call.
        wsSendAbsenceByPecAsyncTask.execute(stateStorage.getToken(),studentVo.getIdStudent(),getString(R.string.details_student_justify_absence_title_absence),
                msgEditText.getText().toString(),dateSelectedFrom,dateSelectedTo);
    }

    /**
     * Success dialog as its own activity, driven entirely by extras; a false cancelable flag is
     * passed so only the positive button is meant to dismiss it.
     */
    public void showMessageSendAbsence(){
        Intent alertDialogIntent = new Intent(getContext(), AlertDialogActivity.class);
        alertDialogIntent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.details_student_absence_dialog_send_title));
        alertDialogIntent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.details_student_absence_dialog_send_msg));
        alertDialogIntent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.details_student_absence_dialog_send_ok));
        alertDialogIntent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        startActivity(alertDialogIntent);
    }

    /**
     * Error counterpart of showMessageSendAbsence, with different strings; the error code from the
     * callback is not shown.
     */
    public void showMessageSendErrorAbsence(){
        Intent alertDialogIntent = new Intent(getContext(), AlertDialogActivity.class);
        alertDialogIntent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.details_student_absence_dialog_send_error_title));
        alertDialogIntent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.details_student_absence_dialog_send_error_msg));
        alertDialogIntent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.details_student_absence_dialog_send_error_ok));
        alertDialogIntent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        startActivity(alertDialogIntent);
    }

    /**
     * Hides the keyboard for the view that has focus; if nothing has focus or the fragment is
     * detached, the resulting exception is caught and only printed.
     */
    public void closeSoftKeyBoard(){
        try {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
