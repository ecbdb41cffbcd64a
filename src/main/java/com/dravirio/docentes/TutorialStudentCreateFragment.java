/*
 * Sets up a tutorial for one student. It fetches topic suggestions from a web service for the
 * student's reduced group, splits them into a main list and an other list, and shows both in
 * checkable single-column lists. The date and time pickers write the chosen moments as epoch
 * milliseconds into the tags of their EditTexts. Those tags, not the visible text, are what
 * getTutorialVo and sendTutorialSuggestionWs read. Each SuggestionsVo carries its own checked flag
 * and is shared by reference between the fragment's lists and the adapters, so ticking a row is
 * what puts that topic into the request. A StudentVo argument is required, because onCreateView
 * starts the suggestion load and reads it.
 */
package com.dravirio.docentes;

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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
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

public class TutorialStudentCreateFragment extends Fragment {

    /**
     * Bundle keys under which newInstance stores the student and the supervised value for onCreate
     * to read back.
     */
    private static final String ARG_STUDENT = "arg_student";
    private static final String ARG_SUPERVISED = "arg_supervised";
    /**
     * Request code passed to startActivityForResult in showMessageRequestTutorial, so the dialog's
     * result can be matched to this request.
     */
    private static final int REQUEST_CODE_TUTORIAL_REGISTER = 123;

    /**
     * Set from the arguments in onCreate. loadSuggestionWs, getTutorialVo and
     * sendTutorialSuggestionWs dereference it with no null check.
     */
    private StudentVo student;
    private String supervised = null;
    /**
     * Kept so that a new load can cancel a task that is still running.
     */
    private WsLoadSuggestionAsyncTask wsLoadSuggestionAsyncTask;
    /**
     * Suggestions whose getMain() is false. A new list replaces it on each load. Its items are the
     * same objects the lower adapter holds, so their checked flags reflect what the user ticked.
     */
    private List<SuggestionsVo> suggestionsVoList;
    /**
     * Suggestions whose getMain() is true. It starts empty so that checkTutorial can iterate it
     * before the first load finishes.
     */
    private List<SuggestionsVo> suggestionsMainVoList = new ArrayList<>();

    private TextView titleTextView;
    /**
     * Its tag holds the chosen day as epoch millis at 12:00:00 local time; the text is for display
     * only.
     */
    private EditText dateEditText;
    /**
     * Tags on both time fields hold the start and end as epoch millis. They stay null until a time
     * is picked.
     */
    private EditText timeInitialEditText;
    private EditText timeFinalEditText;
    /**
     * Shown while a web-service call is in progress and hidden by each of its callbacks.
     */
    private ProgressBar progressBarView;

    /**
     * Each adapter keeps its own backing list and copies new data into it on update, so the
     * fragment's list fields are not the adapters' lists.
     */
    private RecyclerView suggestionMainRecyclerView;
    private SuggestionRecyclerViewAdapter suggestionMainRecyclerViewAdapter;
    private RecyclerView suggestionRecyclerView;
    private SuggestionRecyclerViewAdapter suggestionRecyclerViewAdapter;

    /**
     * Kept so that a new send can cancel one still in flight.
     */
    private WsSendTutorialSuggestionAsyncTask wsSendTutorialSuggestionAsyncTask;

    /**
     * Public no-argument constructor, which the framework needs to recreate the fragment. Use
     * newInstance to supply the student.
     */
    public TutorialStudentCreateFragment() {
    }

    /**
     * Packs the student as a Parcelable along with the supervised value. Both are stored only when
     * student is non-null. The student must be non-null in practice, because onCreateView goes on
     * to load suggestions with it.
     */
    public static TutorialStudentCreateFragment newInstance(StudentVo student, String supervised) {
        TutorialStudentCreateFragment fragment = new TutorialStudentCreateFragment();
        Bundle args = new Bundle();
        if (student != null) args.putParcelable(ARG_STUDENT, student);
        if (student != null) args.putString(ARG_SUPERVISED, supervised);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Reading the values from the arguments, rather than taking them through the
            // constructor, lets them survive the fragment being recreated.
            student = (StudentVo) getArguments().getParcelable(ARG_STUDENT);
            supervised = getArguments().getString(ARG_SUPERVISED);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tutorial_student_create, container, false);

        titleTextView = view.findViewById(R.id.id_text_view_tutorial_student_title_top);
        progressBarView = view.findViewById(R.id.id_progress_bar_tutorial_student_suggestions);
        dateEditText = view.findViewById(R.id.id_edit_text_student_tutorial_date);
        timeInitialEditText = view.findViewById(R.id.id_edit_text_student_tutorial_time_initial);
        timeFinalEditText = view.findViewById(R.id.id_edit_text_student_tutorial_time_final);

        // A span count of 1 makes each grid lay out as a single column of rows.
        GridLayoutManager gridLayoutManager1 = new GridLayoutManager(getContext(), 1);

        suggestionMainRecyclerView = view.findViewById(R.id.id_recycler_view_tutorial_student_suggestions_main);
        suggestionMainRecyclerView.setLayoutManager(gridLayoutManager1);
        // This list ends up owned only by the main adapter, because the field is reassigned to a
        // fresh list for the second adapter just below. The two adapters therefore never share a
        // backing list.
        suggestionsVoList = new ArrayList<>();
        suggestionMainRecyclerViewAdapter = new SuggestionRecyclerViewAdapter(suggestionsVoList);
        suggestionMainRecyclerView.setAdapter(suggestionMainRecyclerViewAdapter);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 1);

        suggestionRecyclerView = view.findViewById(R.id.id_recycler_view_tutorial_student_suggestions);
        suggestionRecyclerView.setLayoutManager(gridLayoutManager);
        suggestionsVoList = new ArrayList<>();
        suggestionRecyclerViewAdapter = new SuggestionRecyclerViewAdapter(suggestionsVoList);
        suggestionRecyclerView.setAdapter(suggestionRecyclerViewAdapter);

        // Shows the date dialog through the platform fragment manager, because DatePickerFragment
        // extends android.app.DialogFragment. Any exception while showing it is caught and logged.
        dateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DialogFragment newFragment = new DatePickerFragment(TutorialStudentCreateFragment.this);
                    newFragment.show(getActivity().getFragmentManager(), "datePicker");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        timeInitialEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens at the current hour and minute in 24-hour mode.
                Calendar mcurrentTime = Calendar.getInstance();
                int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                int minute = mcurrentTime.get(Calendar.MINUTE);

                TimePickerDialog timePickerDialog = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
                        timeInitialEditText.setText( getString(R.string.main_tutorials_time_format, selectedHour, selectedMinute));
                        // The day part of the tag comes from the previous start tag, or from today
                        // on the first pick. It is never taken from the date field, whose tag is
                        // sent separately.
                        Calendar time = Calendar.getInstance();
                        if(timeInitialEditText.getTag() != null)time.setTimeInMillis((Long)timeInitialEditText.getTag());
                        time.set(Calendar.HOUR_OF_DAY, selectedHour);
                        time.set(Calendar.MINUTE, selectedMinute);
                        timeInitialEditText.setTag(time.getTimeInMillis());
                        // The final time defaults to one hour after the initial time
                        timeFinalEditText.setText( getString(R.string.main_tutorials_time_format, (selectedHour + 1) % 24, selectedMinute));
                        // The same Calendar still holds the start tag just computed, so the
                        // default end falls on the start's day plus one hour.
                        time.set(Calendar.HOUR_OF_DAY, selectedHour + 1);
                        time.set(Calendar.MINUTE, selectedMinute);
                        // The default lenient Calendar rolls hour 24 into the next day. For
                        // example, a start of 23:15 yields an end tag of 00:15 on the following
                        // day, matching the (23 + 1) % 24 = 0 shown in the text.
                        timeFinalEditText.setTag(time.getTimeInMillis());
                    }
                }, hour, minute, true); //Yes 24 hour time
                timePickerDialog.setTitle(getString(R.string.main_tutorials_time_initial));
                timePickerDialog.show();
            }
        });

        // Picking an end time overwrites only the end text and tag; the start is left unchanged.
        timeFinalEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar mcurrentTime = Calendar.getInstance();
                int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                int minute = mcurrentTime.get(Calendar.MINUTE);
                TimePickerDialog timePickerDialog = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
                        timeFinalEditText.setText( getString(R.string.main_tutorials_time_format, selectedHour, selectedMinute));
                        Calendar time = Calendar.getInstance();
                        // Keeps the day of the existing end tag. After a start of 23:xx, that day
                        // is already the next one, so a later end pick lands on that next day too.
                        if(timeFinalEditText.getTag() != null)time.setTimeInMillis((Long)timeFinalEditText.getTag());
                        time.set(Calendar.HOUR_OF_DAY, selectedHour);
                        time.set(Calendar.MINUTE, selectedMinute);
                        timeFinalEditText.setTag(time.getTimeInMillis());
                    }
                }, hour, minute, true); //Yes 24 hour time
                timePickerDialog.setTitle(getString(R.string.main_tutorials_time_initial));
                timePickerDialog.show();
            }
        });

        // Suggestions are fetched each time the view is created, so the student must already be
        // set by onCreate.
        loadSuggestionWs();

        return view;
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
     * Validation run before building the request. An empty date field shows a toast and returns
     * false, and any exception shows the send-error toast and returns false. In both cases
     * getTutorialVo then returns null.
     */
    private boolean checkTutorial(){
        try {
            boolean suggestionsItemChecked = false;
            for(SuggestionsVo suggestionsVo : suggestionsVoList){
                if(suggestionsVo.getChecked()) {
                    suggestionsItemChecked = true;
                    break;
                }
            }
            if(!suggestionsItemChecked) {
                for (SuggestionsVo suggestionsVo : suggestionsMainVoList) {
                    if (suggestionsVo.getChecked()) {
                        suggestionsItemChecked = true;
                        break;
                    }
                }
            }

            String date = dateEditText.getText().toString();
            if(date.equalsIgnoreCase("")) {
                Toast.makeText(getContext(), getText(R.string.student_tutorial_error_no_date_selected), Toast.LENGTH_SHORT).show();
                return false;
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getContext(), getText(R.string.student_tutorial_error_send_error), Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Opens AlertDialogActivity as a non-cancelable confirmation with positive and negative
     * buttons, and waits for its result under REQUEST_CODE_TUTORIAL_REGISTER.
     */
    public void showMessageRequestTutorial(){
        Intent intent = new Intent(getContext(), AlertDialogActivity.class);
        intent.putExtra("ExtraNameAlertDialogTitle",       getString(R.string.student_tutorial_request_dialog_sent_title));
        intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.student_tutorial_request_dialog_sent_message));
        intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.student_tutorial_request_dialog_sent_button_pos));
        intent.putExtra("ExtraNameAlertDialogButtonNeg", getString(R.string.student_tutorial_request_dialog_sent_button_neg));
        intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        startActivityForResult(intent, REQUEST_CODE_TUTORIAL_REGISTER);
    }

    /**
     * Hides the keyboard for the window of the focused view. When nothing has focus,
     * getCurrentFocus returns null, and the resulting exception is caught and logged.
     */
    public void closeSoftKeyBoard(){
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Fetches suggestions with the session token and the student's reduced group. Any earlier
     * fetch is cancelled first, and the spinner stays visible until one of the listener callbacks
     * hides it.
     */
    private void loadSuggestionWs(){

        if(wsLoadSuggestionAsyncTask!=null) {
            wsLoadSuggestionAsyncTask.cancel(true);
            wsLoadSuggestionAsyncTask = null;
        }
        progressBarView.setVisibility(View.VISIBLE);
        wsLoadSuggestionAsyncTask = new WsLoadSuggestionAsyncTask();
        wsLoadSuggestionAsyncTask.setListener(new WsLoadSuggestionAsyncTask.OnSuggestionsLoadedListener() {

            @Override
            public void onSuggestionsLoadedListener(List<SuggestionsVo> suggestionsVoListNew) {
                // Fresh lists are built on every load, so one load's results never pile onto the
                // previous load's items.
                suggestionsVoList = new ArrayList<>();
                suggestionsMainVoList = new ArrayList<>();
                for (SuggestionsVo item : suggestionsVoListNew){
                    // Read again for each suggestion. A null topic list leaves that suggestion's
                    // num at 0.
                    List<SuggestionsVo> temasStudent = student.getTemasArray();
                    // Count how many of the student's topics match this suggestion
                    item.setNum(0);
                    // For example, student topics titled A, A and B give a suggestion titled A a
                    // num of 2 and a suggestion titled C a num of 0.
                    if(temasStudent!=null) {
                        for (SuggestionsVo temaStudent : temasStudent) {
                            if (item.getTitle().equals(temaStudent.getTitle()))
                                item.setNum(item.getNum() + 1);
                        }
                    }
                    // getMain() alone decides the list; ordering is applied later, when each
                    // adapter sorts on update.
                    if(item.getMain())suggestionsMainVoList.add(item);
                    else suggestionsVoList.add(item);
                }

                // The adapters receive the new lists only after updateList's delay, so they still
                // show the old rows briefly.
                updateList();
                progressBarView.setVisibility(View.GONE);
            }

            @Override
            public void onSuggestionsLoadedErrorListener(String errorMessage) {
                // On error only the spinner is hidden, and both lists keep whatever they showed
                // before.
                progressBarView.setVisibility(View.GONE);
            }

            @Override
            public void onExpiredSession() {
                // Starts MainActivity with the session-expired message. CLEAR_TOP removes any
                // activities above an existing MainActivity in the task.
                Intent intent = new Intent(getContext(), MainActivity.class);
                intent.putExtra("extra_value_expired_session",  getString(R.string.main_session_expired));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        StateStorage stateStorage = StateStorage.getInstance(getContext());
        // The listener above handles the result; execute only starts the task.
        wsLoadSuggestionAsyncTask.execute(stateStorage.getToken(), student.getReducedGroup());
    }

    /**
     * Builds the same request as getTutorialVo but skips checkTutorial, then sends it. Success and
     * error each open their own non-cancelable dialog, and both hide the spinner.
     */
    private void sendTutorialSuggestionWs(){

        if(wsSendTutorialSuggestionAsyncTask!=null) {
            wsSendTutorialSuggestionAsyncTask.cancel(true);
            wsSendTutorialSuggestionAsyncTask = null;
        }
        progressBarView.setVisibility(View.VISIBLE);
        wsSendTutorialSuggestionAsyncTask = new WsSendTutorialSuggestionAsyncTask();
        wsSendTutorialSuggestionAsyncTask.setListener(new WsSendTutorialSuggestionAsyncTask.OnTutorialSentListener() {

            @Override
            public void onTutorialSentListener(TutorialsVo tutorialsVo) {
                showMessageRegisterTutorial();
                progressBarView.setVisibility(View.GONE);
            }

            @Override
            public void onTutorialSentErrorListener(String errorMessage) {
                showMessageErrorRegisterTutorial();
                progressBarView.setVisibility(View.GONE);
            }

            @Override
            public void onExpiredSession() {
                Intent intent = new Intent(getContext(), MainActivity.class);
                intent.putExtra("extra_value_expired_session",  getString(R.string.main_session_expired));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        StateStorage stateStorage = StateStorage.getInstance(getContext());
        TutorialSuggestionVo tutorialVo = new TutorialSuggestionVo();
        // These casts yield null for any picker that was never used, since the tags start unset.
        tutorialVo.setDate((Long) dateEditText.getTag());
        tutorialVo.setTimeInitial((Long) timeInitialEditText.getTag());
        tutorialVo.setTimeFinal((Long) timeFinalEditText.getTag());
        tutorialVo.setIdEmployed(stateStorage.getIdEmployee());
        tutorialVo.setIdStudent(student.getIdStudent());
        tutorialVo.setFamilyCode(student.getFamilyCode());
        tutorialVo.setIsTutorialsStudent(true);

        List<SuggestionsVo> suggestionsVoAux = new ArrayList<>();
        // Checked main topics come first, then the others, each in its adapter's sorted order.
        if(suggestionMainRecyclerViewAdapter!=null)suggestionsVoAux.addAll(suggestionMainRecyclerViewAdapter.getSuggestionChecked());
        if(suggestionRecyclerViewAdapter!=null)suggestionsVoAux.addAll(suggestionRecyclerViewAdapter.getSuggestionChecked());
        tutorialVo.setTheme(suggestionsVoAux);
        wsSendTutorialSuggestionAsyncTask.execute(stateStorage.getToken(), tutorialVo);
    }

    /**
     * Non-cancelable dialog with a single button, shown after the server accepts the tutorial.
     */
    public void showMessageRegisterTutorial(){
        Intent intent = new Intent(getContext(), AlertDialogActivity.class);
        intent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.student_tutorial_dialog_register_title));
        intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.student_tutorial_dialog_register_message));
        intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.student_tutorial_dialog_register_button));
        intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        startActivity(intent);
    }

    /**
     * Non-cancelable dialog with a single button, shown when the send reports an error.
     */
    public void showMessageErrorRegisterTutorial(){
        Intent intent = new Intent(getContext(), AlertDialogActivity.class);
        intent.putExtra("ExtraNameAlertDialogTitle",       getString(R.string.student_tutorial_dialog_register_error_title));
        intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.student_tutorial_dialog_register_error_message));
        intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.student_tutorial_dialog_register_error_button));
        intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        startActivity(intent);
    }

    /**
     * Refreshes each adapter 200 ms later through a Handler on the calling thread's Looper,
     * scrolling its list to the top first. Each adapter copies the list it is given, so later
     * changes to the fields reach the screen only on the next update.
     */
    private void updateList() {
        if(suggestionRecyclerViewAdapter!=null)new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                suggestionRecyclerView.getLayoutManager().scrollToPosition(0);
                suggestionRecyclerViewAdapter.update(suggestionsVoList);
            }
        }, 200);
        if(suggestionMainRecyclerViewAdapter!=null)new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                suggestionMainRecyclerView.getLayoutManager().scrollToPosition(0);
                suggestionMainRecyclerViewAdapter.update(suggestionsMainVoList);
            }
        }, 200);
    }

    /**
     * Entry point for a caller that wants the request. It returns null when checkTutorial fails.
     * Otherwise it returns the date and time tags, the employee id from StateStorage, the
     * student's id and family code, and every checked suggestion from both lists.
     */
    public TutorialSuggestionVo getTutorialVo(){
        if(!checkTutorial()) return null;

        StateStorage stateStorage = StateStorage.getInstance(getContext());
        TutorialSuggestionVo tutorialVo = new TutorialSuggestionVo();
        tutorialVo.setDate((Long) dateEditText.getTag());
        tutorialVo.setTimeInitial((Long) timeInitialEditText.getTag());
        tutorialVo.setTimeFinal((Long) timeFinalEditText.getTag());
        tutorialVo.setIdEmployed(stateStorage.getIdEmployee());
        tutorialVo.setIdStudent(student.getIdStudent());
        tutorialVo.setFamilyCode(student.getFamilyCode());
        tutorialVo.setIsTutorialsStudent(true);

        List<SuggestionsVo> suggestionsVoAux = new ArrayList<>();
        if(suggestionMainRecyclerViewAdapter!=null)suggestionsVoAux.addAll(suggestionMainRecyclerViewAdapter.getSuggestionChecked());
        if(suggestionRecyclerViewAdapter!=null)suggestionsVoAux.addAll(suggestionRecyclerViewAdapter.getSuggestionChecked());
        tutorialVo.setTheme(suggestionsVoAux);
        return tutorialVo;
    }

    /**
     * Shows SuggestionsVo rows, each with a checkbox, title, count badge and info button. It owns
     * the list it is given: the constructor sorts that list in place, and update clears and
     * refills it.
     */
    public class SuggestionRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<SuggestionsVo> dataList;

        public SuggestionRecyclerViewAdapter(List<SuggestionsVo> dataList) {
            this.dataList = dataList;
            // Sorting relies on the natural ordering that SuggestionsVo defines.
            Collections.sort(dataList);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.suggestion_item_list, viewGroup, false);
            return new SuggestionViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            SuggestionsVo dataItemList = dataList.get(position);
            final SuggestionViewHolder suggestionViewHolder = (SuggestionViewHolder) holder;
            suggestionViewHolder.bindSuggestionVo(dataItemList);

            // A tap on the row flips the checkbox and copies the new state into the model item.
            // That item flag is what getSuggestionChecked and checkTutorial read.
            suggestionViewHolder.holderView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    suggestionViewHolder.suggestionCheckBox.setChecked(!suggestionViewHolder.suggestionCheckBox.isChecked());
                    suggestionViewHolder.suggestionItem.setChecked(suggestionViewHolder.suggestionCheckBox.isChecked());
                }
            });

            // The item is read through the holder at click time, so the dialog shows the
            // suggestion currently bound to this row.
            suggestionViewHolder.infoButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), AlertDialogActivity.class);
                    intent.putExtra("ExtraNameAlertDialogTitle", ((SuggestionViewHolder) holder).suggestionItem.getTitle());
                    intent.putExtra("ExtraNameAlertDialogMessage", ((SuggestionViewHolder) holder).suggestionItem.getDescription());
                    intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.student_tutorial_dialog_suggestion_button));
                    intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        private class SuggestionViewHolder extends RecyclerView.ViewHolder {

            private View holderView;
            private CheckBox suggestionCheckBox;
            private SuggestionsVo suggestionItem;
            private TextView titleTextView;
            private TextView numTextView;
            private ImageButton infoButton;
            private View infoView;

            private SuggestionViewHolder(View itemView) {
                super(itemView);
                holderView = itemView;
                suggestionCheckBox = (CheckBox) itemView.findViewById(R.id.id_check_box_suggestion_item);
                titleTextView = (TextView) itemView.findViewById(R.id.id_text_view_item_suggestion_title);
                numTextView = (TextView) itemView.findViewById(R.id.id_text_view_item_suggestion_num);
                infoButton = (ImageButton) itemView.findViewById(R.id.id_image_button_item_suggestion_info);
                infoView = (View) itemView.findViewById(R.id.id_view_item_suggestion_info);
            }


            /**
             * Sets the checkbox from the model so that a recycled view shows the right state. A
             * null num is set to 0 on the model itself before display.
             */
            private void bindSuggestionVo(SuggestionsVo suggestionVo) {
                suggestionItem = suggestionVo;
                suggestionCheckBox.setChecked(suggestionItem.getChecked());
                titleTextView.setText(suggestionItem.getTitle());
                if(suggestionItem.getNum()==null)suggestionItem.setNum(0);
                if(suggestionItem.getNum()!=null && suggestionItem.getNum()!=null) numTextView.setText(suggestionItem.getNum().toString());
                else numTextView.setText("0");

                // Color names are matched case-insensitively against five values. Each sets the
                // side strip colour and a matching circle badge, with black text on yellow and
                // white text on the others.
                if(suggestionItem.getColor()!=null) {
                    if (suggestionItem.getColor().equalsIgnoreCase("YELLOW")) {
                        infoView.setBackgroundColor(Color.YELLOW);
                        numTextView.setBackgroundResource(R.drawable.circle_yellow);
                        numTextView.setTextColor(getResources().getColor(R.color.colorBlack));
                    }else if (suggestionItem.getColor().equalsIgnoreCase("ORANGE")) {
                        infoView.setBackgroundColor(getResources().getColor(R.color.colorOrange));
                        numTextView.setBackgroundResource(R.drawable.circle_orange);
                        numTextView.setTextColor(getResources().getColor(R.color.colorWhite));
                    }else if (suggestionItem.getColor().equalsIgnoreCase("RED")) {
                        infoView.setBackgroundColor(Color.RED);
                        numTextView.setBackgroundResource(R.drawable.circle_red);
                        numTextView.setTextColor(getResources().getColor(R.color.colorWhite));
                    }else if (suggestionItem.getColor().equalsIgnoreCase("BLUE")) {
                        infoView.setBackgroundColor(Color.BLUE);
                        numTextView.setBackgroundResource(R.drawable.circle_blue);
                        numTextView.setTextColor(getResources().getColor(R.color.colorWhite));
                    }else if (suggestionItem.getColor().equalsIgnoreCase("GREEN")) {
                        infoView.setBackgroundColor(Color.GREEN);
                        numTextView.setBackgroundResource(R.drawable.circle_green);
                        numTextView.setTextColor(getResources().getColor(R.color.colorWhite));
                    }
                }
            }
        }

        /**
         * Returns a new list of the checked items in display order. The items themselves are
         * shared, not copied.
         */
        public List<SuggestionsVo> getSuggestionChecked() {
            List<SuggestionsVo> suggestionsVoCheckedList = new ArrayList<>();
            for(SuggestionsVo suggestions : dataList){
                if(suggestions.getChecked())suggestionsVoCheckedList.add(suggestions);
            }
            return suggestionsVoCheckedList;
        }

        /**
         * Clears its own list, sorts the incoming list in place (which reorders the caller's list
         * too), then copies it in. Passing this adapter's own list would empty it, because clear
         * runs before the copy.
         */
        public void update(List<SuggestionsVo> dataList) {
            this.dataList.clear();
            Collections.sort(dataList);
            this.dataList.addAll(dataList);
            notifyDataSetChanged();
        }
    }

    /**
     * Platform dialog fragment showing a spinner-style date picker that writes the pick straight
     * into the owning fragment's date field. The owner arrives only through the constructor, so
     * after recreation through the empty constructor it is null and picks are ignored.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        private TutorialStudentCreateFragment createFragment;

        /**
         * Used when the framework recreates the dialog; createFragment stays null.
         */
        public DatePickerFragment() {
        }

        public DatePickerFragment(TutorialStudentCreateFragment createFragment){
            this.createFragment = createFragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // The dialog opens at today's date, and the library callback passed here receives the
            // pick.
            SpinnerDatePickerDialogBuilder builder = new SpinnerDatePickerDialogBuilder()
                    .context(getActivity())
                    .callback(new com.tsongkha.spinnerdatepicker.DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            if (createFragment == null) return;
                            Calendar time = Calendar.getInstance();
                            time.set(Calendar.YEAR, year);
                            time.set(Calendar.MONTH, monthOfYear);
                            time.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                            // The day is stored at 12:00:00 local time. For example, picking the
                            // 5th stores the millis for noon on the 5th in the default time zone,
                            // and the text is formatted from that same value.
                            time.set(Calendar.HOUR_OF_DAY, 12);
                            time.set(Calendar.MINUTE, 00);
                            time.set(Calendar.SECOND, 00);
                            createFragment.dateEditText.setTag(time.getTimeInMillis());
                            String dateString = new SimpleDateFormat(getString(R.string.main_tutorials_date_format), Locale.getDefault()).format(new Date(time.getTimeInMillis()));
                            createFragment.dateEditText.setText(dateString);
                        }})
                    .spinnerTheme(R.style.SpinnerDatePickerDialogTheme)
                    .defaultDate(year, month, day);
            return builder.build();
        }

        @Override
        public void onDateSet(android.widget.DatePicker view, int year, int month, int day) {
            if (createFragment == null) return;
            Calendar time = Calendar.getInstance();
            time.set(Calendar.YEAR, year);
            time.set(Calendar.MONTH, month);
            time.set(Calendar.DAY_OF_MONTH, day);
            time.set(Calendar.HOUR_OF_DAY, 12);
            time.set(Calendar.MINUTE, 00);
            time.set(Calendar.SECOND, 00);
            createFragment.dateEditText.setTag(time.getTimeInMillis());
            String dateString = new SimpleDateFormat(getString(R.string.main_tutorials_date_format), Locale.getDefault()).format(new Date(time.getTimeInMillis()));
            createFragment.dateEditText.setText(dateString);
        }
    }

}
