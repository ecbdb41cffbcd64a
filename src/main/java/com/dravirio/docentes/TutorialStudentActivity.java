/*
 * Lets the user request a tutorial for one student, passed in the launching intent, by picking a
 * date, a start and end time and suggested topics. On creation it loads topics from a web service
 * and splits them into a main list and a secondary list, each shown in a single-column
 * RecyclerView with checkboxes. Picked dates and times are kept as Long millisecond tags on their
 * edit texts. The register button validates the form and opens a confirmation dialog activity.
 * Only when that dialog returns RESULT_OK are the tags, the stored employee id and token, the
 * student data and the checked topics sent in one request.
 */
package com.dravirio.docentes;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravirio.docentes.comunication.WsLoadSuggestionAsyncTask;
import com.dravirio.docentes.comunication.WsSendTutorialSuggestionAsyncTask;
import com.dravirio.docentes.models.StudentVo;
import com.dravirio.docentes.models.SuggestionsVo;
import com.dravirio.docentes.models.TutorialSuggestionVo;
import com.dravirio.docentes.models.TutorialsVo;
import com.dravirio.docentes.storage.StateStorage;
import com.tsongkha.spinnerdatepicker.DatePicker;
import com.tsongkha.spinnerdatepicker.SpinnerDatePickerDialogBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TutorialStudentActivity extends AppCompatActivity {

    /**
     * Intent extra keys read in onCreate; SUPERVISOR_IS_TEACHER also serves as the value of
     * supervised when the launching intent carries no EXTRA_SUPERVISOR string.
     */
    public static final String EXTRA_SUPERVISOR = "extra_supervisot";
    public static final String SUPERVISOR_IS_TEACHER = "extra_supervised_is_teacher";
    public static final String EXTRA_STUDENTS = "extra_students";

    private TextView titleTextView;
    private ProgressBar progressBarView;
    /**
     * Read from EXTRA_STUDENTS; loadSuggestionWs and sendTutorialSuggestionWs use it without a
     * null check, so the launching intent is expected to carry it.
     */
    private StudentVo student;
    private String supervised = null;

    private Button registerButton;
    /**
     * Each field shows readable text, while its tag holds the chosen instant as Long milliseconds;
     * sendTutorialSuggestionWs reads only the tags, and checkTutorial reads only the date text.
     */
    private EditText dateEditText, timeInitialEditText, timeFinalEditText;

    /**
     * Topics whose getMain is true; the adapter keeps the list object created in onCreate, and
     * later loads copy their results into it through update.
     */
    private RecyclerView suggestionMainRecyclerView;
    private SuggestionRecyclerViewAdapter suggestionMainRecyclerViewAdapter;
    private List<SuggestionsVo> suggestionsMainVoList;

    /**
     * Topics whose getMain is false, handled the same way as the main list.
     */
    private RecyclerView suggestionRecyclerView;
    private SuggestionRecyclerViewAdapter suggestionRecyclerViewAdapter;
    private List<SuggestionsVo> suggestionsVoList;

    /**
     * Each reference is null when no task of that kind is running; a new call cancels the previous
     * task before replacing it.
     */
    private WsLoadSuggestionAsyncTask wsLoadSuggestionAsyncTask;
    private WsSendTutorialSuggestionAsyncTask wsSendTutorialSuggestionAsyncTask;
    /**
     * True from the start of a load until its success or error callback runs, so onResume can
     * restart a load that onPause cancelled.
     */
    private boolean suggestionsLoadPending = false;

    /**
     * Identifies the confirmation dialog's result in onActivityResult.
     */
    private static final int REQUEST_CODE_TUTORIAL_REGISTER = 123;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial_student);

        titleTextView = findViewById(R.id.id_text_view_tutorial_student_title_top);

        student = getIntent().getParcelableExtra(EXTRA_STUDENTS);
        supervised = getIntent().getStringExtra(EXTRA_SUPERVISOR);
        if (supervised == null) {
            // When the extra is absent, the default is the constant's own string, not a separate
            // value.
            supervised = SUPERVISOR_IS_TEACHER;
        }

        Toolbar toolbar = findViewById(R.id.id_toolbar_tutorial_student_top);
        setSupportActionBar(toolbar);
        // setSupportActionBar has just installed the toolbar, so getSupportActionBar returns it
        // here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (student != null) {
            titleTextView.setText(student.getCompleteName());
        }

        progressBarView = findViewById(R.id.id_progress_bar_tutorial_student_suggestions);

        dateEditText = findViewById(R.id.id_edit_text_student_tutorial_date);
        timeInitialEditText = findViewById(R.id.id_edit_text_student_tutorial_time_initial);
        timeFinalEditText = findViewById(R.id.id_edit_text_student_tutorial_time_final);
        registerButton = findViewById(R.id.id_button_tutorial_student_register);

        // A grid with span 1 lays the items out as a plain one-column list.
        GridLayoutManager suggestionMainLayoutManager = new GridLayoutManager(getApplicationContext(), 1);
        suggestionMainRecyclerView = findViewById(R.id.id_recycler_view_tutorial_student_suggestions_main);
        suggestionMainRecyclerView.setLayoutManager(suggestionMainLayoutManager);
        suggestionsMainVoList = new ArrayList<>();
        // The adapter sorts the list it is given, which is still empty at this point.
        suggestionMainRecyclerViewAdapter = new SuggestionRecyclerViewAdapter(suggestionsMainVoList);
        suggestionMainRecyclerView.setAdapter(suggestionMainRecyclerViewAdapter);

        GridLayoutManager suggestionLayoutManager = new GridLayoutManager(getApplicationContext(), 1);
        suggestionRecyclerView = findViewById(R.id.id_recycler_view_tutorial_student_suggestions);
        suggestionRecyclerView.setLayoutManager(suggestionLayoutManager);
        suggestionsVoList = new ArrayList<>();
        suggestionRecyclerViewAdapter = new SuggestionRecyclerViewAdapter(suggestionsVoList);
        suggestionRecyclerView.setAdapter(suggestionRecyclerViewAdapter);

        dateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The activity is passed in, but onCreateDialog replaces the reference with
                    // getActivity, so the dialog also works after the fragment is recreated
                    // through its no-argument constructor.
                    DatePickerFragment datePickerFragment = new DatePickerFragment(TutorialStudentActivity.this);
                    datePickerFragment.show(getFragmentManager(), "datePicker");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        timeInitialEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar calendar = Calendar.getInstance();
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int minute = calendar.get(Calendar.MINUTE);

                // The picker opens at the current hour and minute in 24-hour mode.
                TimePickerDialog timePickerDialog = new TimePickerDialog(TutorialStudentActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                        timeInitialEditText.setText(getString(R.string.main_tutorials_time_format, hour, minute));
                        // The tag is rebuilt from the previous start tag when one exists, so a
                        // second pick keeps that day; otherwise it starts from the current day.
                        Calendar calendar = Calendar.getInstance();
                        if (timeInitialEditText.getTag() != null) {
                            calendar.setTimeInMillis((Long) timeInitialEditText.getTag());
                        }
                        calendar.set(Calendar.HOUR_OF_DAY, hour);
                        calendar.set(Calendar.MINUTE, minute);
                        timeInitialEditText.setTag(calendar.getTimeInMillis());

                        // Choosing a start time also proposes an end one hour later at the same
                        // minute, e.g. 10:15 gives 11:15. The calendar still holds the start tag,
                        // so the end shares the start's day. Calendar is lenient, so picking 23:30
                        // sets the end tag to 00:30 of the following day.
                        timeFinalEditText.setText(getString(R.string.main_tutorials_time_format, (hour+1) % 24, minute));
                        calendar.set(Calendar.HOUR_OF_DAY, hour+1);
                        calendar.set(Calendar.MINUTE, minute);
                        timeFinalEditText.setTag(calendar.getTimeInMillis());
                    }
                }, hour, minute, true);
                timePickerDialog.setTitle(getString(R.string.main_tutorials_time_initial));
                timePickerDialog.show();
            }
        });

        // Picking an end time changes only the end field and tag; the start stays as it was.
        timeFinalEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar calendar = Calendar.getInstance();
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int minute = calendar.get(Calendar.MINUTE);

                TimePickerDialog timePickerDialog = new TimePickerDialog(TutorialStudentActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                        timeFinalEditText.setText(getString(R.string.main_tutorials_time_format, hour, minute));
                        Calendar calendar = Calendar.getInstance();
                        // As with the start time, an existing end tag keeps its day and only the
                        // hour and minute change.
                        if (timeFinalEditText.getTag() != null) {
                            calendar.setTimeInMillis((Long) timeFinalEditText.getTag());
                        }
                        calendar.set(Calendar.HOUR_OF_DAY, hour);
                        calendar.set(Calendar.MINUTE, minute);
                        timeFinalEditText.setTag(calendar.getTimeInMillis());
                    }
                }, hour, minute, true);
                timePickerDialog.setTitle(getString(R.string.main_tutorials_time_initial));
                timePickerDialog.show();
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passing the check only opens the confirmation; the request itself is sent from
                // onActivityResult.
                if (checkTutorial()) {
                    showMessageRequestTutorial();
                    closeSoftKeyBoard();
                }
            }
        });

        // The first load. The onResume that follows creation sees a non-null task and does not
        // start a second one.
        loadSuggestionWs();
    }

    @Override
    protected void onPause() {
        // The load is cancelled when the screen leaves the foreground, and an unfinished load is
        // started again in onResume. A send keeps going, so its result is still shown.
        if (wsLoadSuggestionAsyncTask != null) {
            wsLoadSuggestionAsyncTask.cancel(true);
            wsLoadSuggestionAsyncTask = null;
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // An unfinished send is cancelled only when the screen is destroyed.
        if (wsSendTutorialSuggestionAsyncTask != null) {
            wsSendTutorialSuggestionAsyncTask.cancel(true);
            wsSendTutorialSuggestionAsyncTask = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts only a load that onPause cancelled before it reported back; a load that ended
        // with success or error leaves the flag false.
        if (suggestionsLoadPending && wsLoadSuggestionAsyncTask == null) {
            loadSuggestionWs();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves like the back button.
        onBackPressed();
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other request code, or a non-OK result from the confirmation (such as its negative
        // button), sends nothing.
        if (requestCode == REQUEST_CODE_TUTORIAL_REGISTER) {
            if (resultCode == Activity.RESULT_OK) {
                sendTutorialSuggestionWs();
            }
        }
    }

    /**     * Tutorials Functions
     */

    private boolean checkTutorial() {
        // Any exception while checking shows the send-error toast and counts as a failed check.
        try {
            boolean isSuggestionSelected = false;

            for (SuggestionsVo suggestionsVo : suggestionsVoList) {
                if (suggestionsVo.getChecked()) {
                    isSuggestionSelected = true;
                    break;
                }
            }
            if (!isSuggestionSelected) {
                for (SuggestionsVo suggestionsVo : suggestionsMainVoList) {
                    if (suggestionsVo.getChecked()) {
                        isSuggestionSelected = true;
                        break;
                    }
                }
            }

            // The date text stays empty until a date is picked, so an empty field blocks the
            // request with a toast.
            if (dateEditText.getText().toString().equalsIgnoreCase("")) {
                Toast.makeText(getApplicationContext(), getText(R.string.student_tutorial_error_no_date_selected), Toast.LENGTH_SHORT).show();
                return false;
            }

            return true;

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), getText(R.string.student_tutorial_error_send_error),  Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    public void showMessageRequestTutorial() {
        // Opens the shared dialog activity with a title, a message and two buttons, not
        // cancelable; the choice returns through onActivityResult with
        // REQUEST_CODE_TUTORIAL_REGISTER.
        Intent intent = new Intent(getApplicationContext(), AlertDialogActivity.class);
        intent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.student_tutorial_request_dialog_sent_title));
        intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.student_tutorial_request_dialog_sent_message));
        intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.student_tutorial_request_dialog_sent_button_pos));
        intent.putExtra("ExtraNameAlertDialogButtonNeg", getString(R.string.student_tutorial_request_dialog_sent_button_neg));
        intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        startActivityForResult(intent, REQUEST_CODE_TUTORIAL_REGISTER);
    }

    public void closeSoftKeyBoard() {
        try {
            // If no view has focus, getCurrentFocus returns null, and the resulting exception is
            // caught and only logged.
            InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadSuggestionWs() {
        // Cancelling an earlier load keeps only one listener writing the topic lists.
        if (wsLoadSuggestionAsyncTask != null) {
            wsLoadSuggestionAsyncTask.cancel(true);
            wsLoadSuggestionAsyncTask = null;
        }
        progressBarView.setVisibility(View.VISIBLE);

        suggestionsLoadPending = true;
        wsLoadSuggestionAsyncTask = new WsLoadSuggestionAsyncTask();
        wsLoadSuggestionAsyncTask.setListener(new WsLoadSuggestionAsyncTask.OnSuggestionsLoadedListener() {
            @Override
            public void onSuggestionsLoadedListener(List<SuggestionsVo> suggestionsVoListLoaded) {
                // Fresh lists are assigned to the fields. The adapters still hold their own lists,
                // and updateList copies these into them, so both sides share the same item objects
                // and their checked state.
                suggestionsVoList = new ArrayList<>();
                suggestionsMainVoList = new ArrayList<>();

                List<SuggestionsVo> studentTutorialsList;

                for (SuggestionsVo item: suggestionsVoListLoaded) {
                    // Each topic's number counts the entries in the student's topic array that
                    // have the same title. For example, two student entries titled like this topic
                    // give 2, and a null array leaves 0.
                    studentTutorialsList = student.getTemasArray();
                    item.setNum(0);

                    if (studentTutorialsList != null) {
                        for (SuggestionsVo itemStudent: studentTutorialsList) {
                            if (item.getTitle().equals(itemStudent.getTitle())) {
                                item.setNum(item.getNum() + 1);
                            }
                        }
                    }

                    // Every loaded topic goes into exactly one of the two lists, according to
                    // getMain.
                    if (item.getMain()) {
                        suggestionsMainVoList.add(item);
                    } else {
                        suggestionsVoList.add(item);
                    }
                }

                // updateList applies the lists 200 ms later, while the flag is cleared and the
                // progress bar hidden right away.
                updateList();
                suggestionsLoadPending = false;
                progressBarView.setVisibility(View.GONE);
            }

            @Override
            public void onSuggestionsLoadedErrorListener(String textError) {
                // On error the lists keep their previous contents, and clearing the flag stops
                // onResume from retrying.
                suggestionsLoadPending = false;
                progressBarView.setVisibility(View.GONE);
            }

            @Override
            public void onExpiredSession() {
                // An expired session opens MainActivity with a message extra; CLEAR_TOP removes
                // the activities above an existing MainActivity in the task, and NEW_TASK is set
                // because the intent is built with the application context.
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.putExtra("extra_value_expired_session", getString(R.string.main_session_expired));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        StateStorage stateStorage = StateStorage.getInstance(getApplicationContext());
        // The task is started with the stored token and the student's reduced group.
        wsLoadSuggestionAsyncTask.execute(stateStorage.getToken(), student.getReducedGroup());
    }

    private void sendTutorialSuggestionWs() {
        // Only one send runs at a time; a new confirmation cancels an unfinished earlier send.
        if (wsSendTutorialSuggestionAsyncTask != null) {
            wsSendTutorialSuggestionAsyncTask.cancel(true);
            wsSendTutorialSuggestionAsyncTask = null;
        }
        progressBarView.setVisibility(View.VISIBLE);

        wsSendTutorialSuggestionAsyncTask = new WsSendTutorialSuggestionAsyncTask();
        wsSendTutorialSuggestionAsyncTask.setListener(new WsSendTutorialSuggestionAsyncTask.OnTutorialSentListener() {
            @Override
            public void onTutorialSentListener(TutorialsVo tutorialsVoSent) {
                // Success shows a confirmation dialog and closes this screen.
                showMessageRegisterTutorial();
                progressBarView.setVisibility(View.GONE);
            }

            @Override
            public void onTutorialSentErrorListener(String textError) {
                // On error the screen stays open with its choices intact, so the user can register
                // and confirm again.
                showMessageErrorRegisterTutorial();
                progressBarView.setVisibility(View.GONE);
            }

            @Override
            public void onExpiredSession() {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.putExtra("extra_value_expired_session", getString(R.string.main_session_expired));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        StateStorage stateStorage = StateStorage.getInstance(getApplicationContext());

        TutorialSuggestionVo tutorialSuggestionVo = new TutorialSuggestionVo();
        // The tags are whatever the pickers last stored; a field never picked has a null tag,
        // which is passed as is.
        tutorialSuggestionVo.setDate((Long) dateEditText.getTag());
        tutorialSuggestionVo.setTimeInitial((Long) timeInitialEditText.getTag());
        tutorialSuggestionVo.setTimeFinal((Long) timeFinalEditText.getTag());
        // The employee id comes from the stored session, and the student and family identifiers
        // come from the intent's student.
        tutorialSuggestionVo.setIdEmployed(stateStorage.getIdEmployee());
        tutorialSuggestionVo.setIdStudent(student.getIdStudent());
        tutorialSuggestionVo.setFamilyCode(student.getFamilyCode());
        tutorialSuggestionVo.setIsTutorialsStudent(true);

        // This local list shadows the field. It gathers the checked topics from the main adapter
        // first and then from the secondary one.
        List<SuggestionsVo> suggestionsVoList = new ArrayList<>();
        if (suggestionMainRecyclerViewAdapter != null) {
            suggestionsVoList.addAll(suggestionMainRecyclerViewAdapter.getSuggestionChecked());
        }
        if (suggestionRecyclerViewAdapter != null) {
            suggestionsVoList.addAll(suggestionRecyclerViewAdapter.getSuggestionChecked());
        }

        tutorialSuggestionVo.setTheme(suggestionsVoList);

        wsSendTutorialSuggestionAsyncTask.execute(stateStorage.getToken(), tutorialSuggestionVo);
    }

    public void showMessageRegisterTutorial() {
        Intent intent = new Intent(getApplicationContext(), AlertDialogActivity.class);
        intent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.student_tutorial_dialog_register_title));
        intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.student_tutorial_dialog_register_message));
        intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.student_tutorial_dialog_register_button));
        intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        startActivity(intent);
        finish();
    }

    public void showMessageErrorRegisterTutorial() {
        Intent intent = new Intent(getApplicationContext(), AlertDialogActivity.class);
        intent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.student_tutorial_dialog_register_error_title));
        intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.student_tutorial_dialog_register_error_message));
        intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.student_tutorial_dialog_register_error_button));
        intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        startActivity(intent);
    }

    /**
     * Static, so the framework can recreate the fragment through the no-argument constructor; the
     * activity reference is then restored in onCreateDialog.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        private TutorialStudentActivity tutorialStudentActivity;

        public DatePickerFragment() {
        }

        public DatePickerFragment(TutorialStudentActivity tutorialStudentActivity) {
            this.tutorialStudentActivity = tutorialStudentActivity;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Takes the activity from the fragment itself so that the date callbacks write into
            // the screen currently showing it.
            tutorialStudentActivity = (TutorialStudentActivity) getActivity();
            // Use the current date as the default date in the picker
            final Calendar calendario = Calendar.getInstance();
            int yy = calendario.get(Calendar.YEAR);
            int mm = calendario.get(Calendar.MONTH);
            int dd = calendario.get(Calendar.DAY_OF_MONTH);

            int year = calendario.get(Calendar.YEAR);
            int month = calendario.get(Calendar.MONTH);
            int dayOfMonth = calendario.get(Calendar.DAY_OF_MONTH);

            // Builds the spinner-style picker from the date library, themed and opened on today's
            // date; its callback, not the framework DatePickerDialog, is what this dialog invokes.
            SpinnerDatePickerDialogBuilder builder = new SpinnerDatePickerDialogBuilder()
                    .context(getActivity())
                    .callback(new com.tsongkha.spinnerdatepicker.DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            Calendar calendar = Calendar.getInstance();
                            calendar.set(Calendar.YEAR, year);
                            calendar.set(Calendar.MONTH, monthOfYear);
                            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                            // The date is stored at 12:00:00 on the chosen day; the hour, minute
                            // and second fields are cleared, and only the day is meant to matter.
                            calendar.set(Calendar.HOUR_OF_DAY, 12);
                            calendar.set(Calendar.MINUTE, 0);
                            calendar.set(Calendar.SECOND, 0);
                            tutorialStudentActivity.dateEditText.setTag(calendar.getTimeInMillis());

                            // The display pattern comes from a string resource and is formatted in
                            // the device's default locale.
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(getString(R.string.main_tutorials_date_format), Locale.getDefault());
                            String dateString = simpleDateFormat.format(new Date(calendar.getTimeInMillis()));
                            tutorialStudentActivity.dateEditText.setText(dateString);
                        }
                    }).spinnerTheme(R.style.SpinnerDatePickerDialogTheme)
                    .defaultDate(year, month, dayOfMonth);

            return builder.build();
        }

        @Override
        public void onDateSet(android.widget.DatePicker view, int year, int month, int day) {
            // Store the chosen date at noon and show it formatted
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, day);
            calendar.set(Calendar.HOUR_OF_DAY, 12);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            tutorialStudentActivity.dateEditText.setTag(calendar.getTimeInMillis());

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(getString(R.string.main_tutorials_date_format), Locale.getDefault());
            String dateString = simpleDateFormat.format(new Date(calendar.getTimeInMillis()));
            tutorialStudentActivity.dateEditText.setText(dateString);
        }
    }

    /**
     * An inner class, so it can start activities and read strings and resources through the
     * enclosing activity.
     */
    public class SuggestionRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<SuggestionsVo> dataList;

        public SuggestionRecyclerViewAdapter(List<SuggestionsVo> dataList) {
            this.dataList = dataList;
            // Sorts the given list in place by SuggestionsVo's natural order, so the caller's list
            // is reordered too.
            Collections.sort(this.dataList);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View listItem = layoutInflater.inflate(R.layout.suggestion_item_list, parent, false);
            RecyclerView.ViewHolder viewHolder = new SuggestionViewHolder(listItem);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            // A holder may be reused for another position, so the item and both click listeners
            // are set again on every bind.
            final SuggestionsVo suggestionsVo = dataList.get(position);
            ((SuggestionViewHolder) holder).bindSuggestionVo(suggestionsVo);
            ((SuggestionViewHolder) holder).holderView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((SuggestionViewHolder) holder).suggestionCheckBox.setChecked(!((SuggestionViewHolder) holder).suggestionCheckBox.isChecked());
                    ((SuggestionViewHolder) holder).suggestionItem.setChecked(((SuggestionViewHolder) holder).suggestionCheckBox.isChecked());
                }
            });
            ((SuggestionViewHolder) holder).infoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Shows the bound topic's title and description in the shared dialog activity
                    // with a single, non-cancelable button.
                    Intent intent = new Intent(getApplicationContext(), AlertDialogActivity.class);
                    intent.putExtra("ExtraNameAlertDialogTitle", ((SuggestionViewHolder) holder).suggestionItem.getTitle());
                    intent.putExtra("ExtraNameAlertDialogMessage", ((SuggestionViewHolder) holder).suggestionItem.getDescription());
                    intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.student_tutorial_dialog_suggestion_button));
                    intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
                    startActivity(intent);

                }
            });
        }

        /**
         * Returns a new list of the checked items in their current display order; an empty result
         * means nothing is checked.
         */
        public List<SuggestionsVo> getSuggestionChecked() {
            List<SuggestionsVo> suggestionsVoList = new ArrayList<>();

            for (SuggestionsVo item : dataList) {
                if (item.getChecked()) {
                    suggestionsVoList.add(item);
                }
            }
            return suggestionsVoList;
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        public void update(List<SuggestionsVo> data) {
            // Clears its own list first, so data must be a different list object; data itself is
            // sorted in place before it is copied in, and the full refresh redraws every row.
            dataList.clear();
            Collections.sort(data);
            dataList.addAll(data);
            notifyDataSetChanged();
        }

        private class SuggestionViewHolder extends RecyclerView.ViewHolder {

            /**
             * The model currently shown by this holder; the click listeners read and update it.
             */
            private SuggestionsVo suggestionItem;
            private View holderView;
            private CheckBox suggestionCheckBox;
            private TextView titleTextView, numTextView;
            private ImageButton infoButton;
            private View infoView;

            private SuggestionViewHolder(View itemView) {
                super(itemView);
                holderView = itemView;
                suggestionCheckBox = itemView.findViewById(R.id.id_check_box_suggestion_item);
                titleTextView = itemView.findViewById(R.id.id_text_view_item_suggestion_title);
                numTextView = itemView.findViewById(R.id.id_text_view_item_suggestion_num);
                infoButton = itemView.findViewById(R.id.id_image_button_item_suggestion_info);
                infoView = itemView.findViewById(R.id.id_view_item_suggestion_info);
            }
            private void bindSuggestionVo(SuggestionsVo suggestionVo) {
                suggestionItem = suggestionVo;
                // Recycled holders get the checkbox state back from the model, not from whatever
                // row used the view before.
                suggestionCheckBox.setChecked(suggestionItem.getChecked());
                titleTextView.setText(suggestionItem.getTitle());

                // A missing number is written back to the model as 0, so the item shows 0.
                if (suggestionItem.getNum() == null) {
                    suggestionItem.setNum(0);
                }

                if (suggestionItem.getNum() != null && suggestionItem.getNum() != null) {
                    numTextView.setText(suggestionItem.getNum().toString());
                } else {
                    numTextView.setText("0");
                }

                if(suggestionItem.getColor() != null) {
                    // Color names are matched without regard to case, so "orange" and "ORANGE"
                    // both give the orange style. Any other non-null name gets gray, and a null
                    // color leaves the row's colors unchanged.
                    if(suggestionItem.getColor().equalsIgnoreCase("YELLOW")){
                        this.infoView.setBackgroundColor(Color.YELLOW);
                        this.numTextView.setBackgroundResource(R.drawable.circle_yellow);
                        this.numTextView.setTextColor(getResources().getColor(R.color.colorBlack));
                    } else if(suggestionItem.getColor().equalsIgnoreCase("ORANGE")){
                        this.infoView.setBackgroundColor(getResources().getColor(R.color.colorOrange));
                        this.numTextView.setBackgroundResource(R.drawable.circle_orange);
                        this.numTextView.setTextColor(getResources().getColor(R.color.colorWhite));
                    } else if(suggestionItem.getColor().equalsIgnoreCase("RED")){
                        this.infoView.setBackgroundColor(Color.RED);
                        this.numTextView.setBackgroundResource(R.drawable.circle_red);
                        this.numTextView.setTextColor(getResources().getColor(R.color.colorWhite));
                    } else if(suggestionItem.getColor().equalsIgnoreCase("BLUE")){
                        this.infoView.setBackgroundColor(Color.BLUE);
                        this.numTextView.setBackgroundResource(R.drawable.circle_blue);
                        this.numTextView.setTextColor(getResources().getColor(R.color.colorWhite));
                    } else if(suggestionItem.getColor().equalsIgnoreCase("GREEN")){
                        this.infoView.setBackgroundColor(Color.GREEN);
                        this.numTextView.setBackgroundResource(R.drawable.circle_green);
                        this.numTextView.setTextColor(getResources().getColor(R.color.colorWhite));
                    } else {
                        this.infoView.setBackgroundColor(Color.GRAY);
                        this.numTextView.setBackgroundResource(R.drawable.circle_gray);
                        this.numTextView.setTextColor(getResources().getColor(R.color.colorWhite));
                    }
                }
            }
        }
    }

    /**
     * Each list is scrolled back to the top and refilled in a task posted to the current thread's
     * looper 200 ms later. The runnables read the fields when they run, so they get the lists
     * assigned by the latest load.
     */
    private void updateList() {
        if (suggestionRecyclerViewAdapter != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    suggestionRecyclerView.getLayoutManager().scrollToPosition(0);
                    suggestionRecyclerViewAdapter.update(suggestionsVoList);
                }
            }, 200);
        }

        if (suggestionMainRecyclerViewAdapter != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    suggestionMainRecyclerView.getLayoutManager().scrollToPosition(0);
                    suggestionMainRecyclerViewAdapter.update(suggestionsMainVoList);
                }
            }, 200);
        }
    }

    /**
     * Marks this activity's result as RESULT_OK for a caller that started it for result; nothing
     * is attached to the result.
     */
    public void setResultUpdateList() {
        setResult(Activity.RESULT_OK);
    }

}
