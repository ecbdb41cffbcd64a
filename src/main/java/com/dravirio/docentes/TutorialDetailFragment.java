/*
 * Shows one tutorial in a fragment where a mode string decides which fields are read-only text,
 * which can be edited and which are picked from spinners. newInstance packs the tutorial, a chosen
 * student, the student list, the mode and a current-year flag into arguments. onCreate unpacks
 * them, and onCreateView sets visibility for the mode and then fills the fields from the tutorial.
 * In the create mode a background task fetches available slots with the stored token to fill the
 * date spinner; in the done mode a nested date picker and two time pickers store millisecond
 * values in the edit texts' tags. The host calls getTutorialVo, which validates through
 * checkTutorial and then writes the chosen student, slot, tags and typed text back into the same
 * tutorial object.
 */
package com.dravirio.docentes;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dravirio.docentes.comunication.WsLoadTutorialsAvailableAsyncTask;
import com.dravirio.docentes.models.StudentVo;
import com.dravirio.docentes.models.TutorialsVo;
import com.dravirio.docentes.storage.StateStorage;
import com.tsongkha.spinnerdatepicker.DatePicker;
import com.tsongkha.spinnerdatepicker.SpinnerDatePickerDialogBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class TutorialDetailFragment extends Fragment {
    /**
     * Argument keys written by both newInstance overloads and read back in onCreate.
     */
    private static final String ARG_TUTORIAL = "arg_tutorial";
    private static final String ARG_STUDENT = "arg_student";
    private static final String ARG_LIST_STUDENT = "arg_list_student";
    private static final String ARG_TYPE_DETAIL = "arg_type_detail";
    private static final String ARG_IS_CURRENT_YEAR = "arg_is_current_year";

    /**
     * Mode values that onCreateView compares to typeDetail, ignoring case; any other value runs no
     * mode branch and leaves the layout's own visibility in place.
     */
    public static final String TYPE_DETAIL_NEW_CREATE = "type_detail_new_create";
    public static final String TYPE_DETAIL_NEW_DONE = "type_detail_new_done";
    public static final String TYPE_DETAIL_SHOW = "type_detail_show";
    public static final String TYPE_DETAIL_UPDATE = "type_detail_update";

    /**
     * Tutorial being shown or edited. getTutorialVo writes into this same object and returns it,
     * so it must be non-null whenever validation passes.
     */
    private TutorialsVo tutorialsVo;
    /**
     * Student set by argument or by studentSpinner; null while a header row is selected.
     */
    private StudentVo studentSelected;
    /**
     * Source of the studentSpinner rows; a spinner row index minus two gives the index into this
     * list.
     */
    private List<StudentVo> studentVoList;
    private String typeDetail;
    /**
     * Read only in the show mode, where false hides the notes label and text.
     */
    private Boolean isCurrentYear;

    private TextView studentTextView;
    private Spinner studentSpinner;

    private TextView dateTextView;
    private Spinner dateSpinner;
    /**
     * Container of the manual date and time inputs; the mode branches show it only in the done
     * mode.
     */
    private View dateTimeEditTextView;
    private EditText dateEditText;
    private EditText timeInitialEditText;
    private EditText timeFinalEditText;

    private TextView themesTextView;
    private EditText themesEditText;

    private TextView objectivesTextView;
    private EditText objectivesEditText;

    private TextView notesLabelTextView;
    private TextView notesTextView;
    private EditText notesEditText;

    private View summaryView;
    private TextView summaryTextView;
    private EditText summaryEditText;

    /**
     * Slots returned by the load task. It is null after a load error, which makes the date spinner
     * show the no-date headers.
     */
    private List<TutorialsVo> tutorialsAvailableVoList;
    /**
     * Slot whose ids, state and times getTutorialVo copies. onCreate seeds it from tutorialsVo,
     * and the date spinner replaces it.
     */
    private TutorialsVo tutorialsAvailableSelected;
    /**
     * The running load, kept so it can be cancelled before a new one starts or when the fragment
     * pauses.
     */
    private WsLoadTutorialsAvailableAsyncTask wsLoadTutorialsAvailableAsyncTask;
    /**
     * Set in onPause when a load was cancelled before finishing, so onResume starts it again.
     */
    private boolean reloadTimeAvailableOnResume = false;

    public TutorialDetailFragment() {
    }

    /**
     * Null values are skipped, so onCreate reads them back as null and applies its defaults. No
     * current-year flag is stored here, so onCreate's getBoolean yields false for it.
     */
    public static TutorialDetailFragment newInstance(TutorialsVo tutorialsVo, StudentVo studentSelected, ArrayList<StudentVo> studentVoList, String typeDetail) {
        TutorialDetailFragment fragment = new TutorialDetailFragment();
        Bundle args = new Bundle();
        if (tutorialsVo != null)
            args.putParcelable(ARG_TUTORIAL, tutorialsVo);
        if (studentSelected != null)
            args.putParcelable(ARG_STUDENT, studentSelected);
        if (studentVoList != null)
            args.putParcelableArrayList(ARG_LIST_STUDENT, studentVoList);
        if (typeDetail != null)
            args.putString(ARG_TYPE_DETAIL, typeDetail);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Same as the other overload, but it also stores the current-year flag when one is given.
     */
    public static TutorialDetailFragment newInstance(TutorialsVo tutorialsVo, StudentVo studentSelected, ArrayList<StudentVo> studentVoList, String typeDetail, Boolean isCurrentYear) {
        TutorialDetailFragment fragment = new TutorialDetailFragment();
        Bundle args = new Bundle();
        if (tutorialsVo != null)
            args.putParcelable(ARG_TUTORIAL, tutorialsVo);
        if (studentSelected != null)
            args.putParcelable(ARG_STUDENT, studentSelected);
        if (studentVoList != null)
            args.putParcelableArrayList(ARG_LIST_STUDENT, studentVoList);
        if (typeDetail != null)
            args.putString(ARG_TYPE_DETAIL, typeDetail);
        if (isCurrentYear != null)
            args.putBoolean(ARG_IS_CURRENT_YEAR, isCurrentYear);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Keys that newInstance skipped come back as null here.
            tutorialsVo = getArguments().getParcelable(ARG_TUTORIAL);
            studentSelected = getArguments().getParcelable(ARG_STUDENT);
            studentVoList = getArguments().getParcelableArrayList(ARG_LIST_STUDENT);
            typeDetail = getArguments().getString(ARG_TYPE_DETAIL);
            // getBoolean returns false for a missing key, so isCurrentYear can be null below only
            // when no arguments bundle was set.
            isCurrentYear = getArguments().getBoolean(ARG_IS_CURRENT_YEAR);
        }
        // A missing mode falls back to the create mode.
        if (typeDetail == null)
            typeDetail = TYPE_DETAIL_NEW_CREATE;

        // Seeding the slot from the passed tutorial lets modes that hide the date spinner still
        // pass the slot check in checkTutorial.
        if (this.tutorialsVo != null) {
            tutorialsAvailableSelected = tutorialsVo;
        }

        if (isCurrentYear == null)
            isCurrentYear = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view is looked up first because both the mode branches and the fill step below
        // touch all of them.
        View view = inflater.inflate(R.layout.fragment_tutorial_detail, container, false);

        studentTextView = (TextView) view.findViewById(R.id.id_text_view_tutorial_details_student);
        studentSpinner = (Spinner) view.findViewById(R.id.id_spinner_tutorial_details_student);

        dateTextView = (TextView) view.findViewById(R.id.id_text_view_tutorial_details_date);
        dateSpinner = (Spinner) view.findViewById(R.id.id_spinner_tutorial_details_date);
        dateTimeEditTextView = view.findViewById(R.id.id_view_tutorial_details_date_time);
        dateEditText = (EditText) view.findViewById(R.id.id_edit_text_tutorial_details_date);
        timeInitialEditText = (EditText) view.findViewById(R.id.id_edit_text_tutorial_details_time_initial);
        timeFinalEditText = (EditText) view.findViewById(R.id.id_edit_text_tutorial_details_time_final);

        themesTextView = (TextView) view.findViewById(R.id.id_text_view_tutorial_details_themes);
        themesEditText = (EditText) view.findViewById(R.id.id_edit_text_tutorial_details_themes);

        objectivesTextView = (TextView) view.findViewById(R.id.id_text_view_tutorial_details_objectives);
        objectivesEditText = (EditText) view.findViewById(R.id.id_edit_text_tutorial_details_objectives);

        notesLabelTextView = (TextView) view.findViewById(R.id.id_text_view_tutorial_details_notes_label);
        notesTextView = (TextView) view.findViewById(R.id.id_text_view_tutorial_details_notes);
        notesEditText = (EditText) view.findViewById(R.id.id_edit_text_tutorial_details_notes);

        summaryView = view.findViewById(R.id.id_view_tutorial_details_summary);
        summaryTextView = (TextView) view.findViewById(R.id.id_text_view_tutorial_details_summary);
        summaryEditText = (EditText) view.findViewById(R.id.id_edit_text_tutorial_details_summary);

        // Create mode: the student is fixed text when one was passed and picked from the list
        // otherwise, the date comes from the spinner filled by the slot load, and no summary is
        // shown.
        if (typeDetail.equalsIgnoreCase(TYPE_DETAIL_NEW_CREATE)) {

            if (studentSelected != null) {
                studentTextView.setVisibility(View.VISIBLE);
                studentSpinner.setVisibility(View.GONE);
            } else {
                // studentVoList must be non-null here, since updateStudentSpinner sizes its array
                // from it.
                updateStudentSpinner();
                studentTextView.setVisibility(View.GONE);
                studentSpinner.setVisibility(View.VISIBLE);
            }

            // Starts the slot load; the date spinner has no adapter until the listener calls
            // updateDateAvailableSpinner.
            showTimeAvailableSpinner();
            dateTextView.setVisibility(View.GONE);
            dateSpinner.setVisibility(View.VISIBLE);
            dateTimeEditTextView.setVisibility(View.GONE);

            themesTextView.setVisibility(View.GONE);
            themesEditText.setVisibility(View.VISIBLE);

            objectivesTextView.setVisibility(View.GONE);
            objectivesEditText.setVisibility(View.VISIBLE);

            notesTextView.setVisibility(View.GONE);
            notesEditText.setVisibility(View.VISIBLE);

            summaryView.setVisibility(View.GONE);
            summaryTextView.setVisibility(View.GONE);
            summaryEditText.setVisibility(View.GONE);
        } else if (typeDetail.equalsIgnoreCase(TYPE_DETAIL_NEW_DONE)) {

            // Done mode: the student is handled as in the create mode, date and times are entered
            // through pickers, and the summary can be edited. The date spinner is hidden, so the
            // slot can come only from the tutorial seeded in onCreate.
            if (studentSelected != null) {
                studentTextView.setVisibility(View.VISIBLE);
                studentSpinner.setVisibility(View.GONE);
            } else {
                updateStudentSpinner();
                studentTextView.setVisibility(View.GONE);
                studentSpinner.setVisibility(View.VISIBLE);
            }

            dateTextView.setVisibility(View.GONE);
            dateSpinner.setVisibility(View.GONE);
            dateTimeEditTextView.setVisibility(View.VISIBLE);

            themesTextView.setVisibility(View.GONE);
            themesEditText.setVisibility(View.VISIBLE);

            objectivesTextView.setVisibility(View.GONE);
            objectivesEditText.setVisibility(View.VISIBLE);

            notesTextView.setVisibility(View.GONE);
            notesEditText.setVisibility(View.VISIBLE);

            summaryView.setVisibility(View.VISIBLE);
            summaryTextView.setVisibility(View.GONE);
            summaryEditText.setVisibility(View.VISIBLE);

            // Pickers are attached only in this mode, the only one that shows the manual date and
            // time inputs.
            dateEditText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The picker holds this fragment so its callback can set the date tag and
                        // text. The activity's framework FragmentManager is used because
                        // DatePickerFragment extends the framework DialogFragment.
                        DatePickerFragment newFragment = new DatePickerFragment(TutorialDetailFragment.this);
                        if (getActivity() != null) {
                            newFragment.show(getActivity().getFragmentManager(), "datePicker");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            timeInitialEditText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog opens at the current hour and minute in 24-hour mode, not at any
                    // time picked earlier.
                    Calendar mcurrentTime = Calendar.getInstance();
                    int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                    int minute = mcurrentTime.get(Calendar.MINUTE);
                    TimePickerDialog mTimePickerDialog = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                            timeInitialEditText.setText(getString(R.string.main_tutorials_time_format, selectedHour, selectedMinute));

                            // Starting from the existing tag keeps a date already picked and
                            // changes only hour and minute; without a tag the date is today.
                            // Example: a tag at noon on a picked day and a choice of 14:30 give
                            // 14:30 on that day.
                            Calendar timeInitial = Calendar.getInstance();
                            if (timeInitialEditText.getTag() != null)
                                timeInitial.setTimeInMillis((Long) timeInitialEditText.getTag());

                            timeInitial.set(Calendar.HOUR_OF_DAY, selectedHour);
                            timeInitial.set(Calendar.MINUTE, selectedMinute);
                            timeInitialEditText.setTag(timeInitial.getTimeInMillis());
                        }
                    }, hour, minute, true);
                    mTimePickerDialog.setTitle(getString(R.string.main_tutorials_time_initial));
                    mTimePickerDialog.show();
                }
            });
            timeFinalEditText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Calendar mcurrentTime = Calendar.getInstance();
                    int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                    int minute = mcurrentTime.get(Calendar.MINUTE);
                    TimePickerDialog mTimePickerDialog = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                            timeFinalEditText.setText(getString(R.string.main_tutorials_time_format, selectedHour, selectedMinute));

                            // As for the start time, the end time keeps any date already in its
                            // tag and replaces only hour and minute.
                            Calendar timeFinal = Calendar.getInstance();
                            if (timeFinalEditText.getTag() != null)
                                timeFinal.setTimeInMillis((Long) timeFinalEditText.getTag());

                            timeFinal.set(Calendar.HOUR_OF_DAY, selectedHour);
                            timeFinal.set(Calendar.MINUTE, selectedMinute);
                            timeFinalEditText.setTag(timeFinal.getTimeInMillis());
                        }
                    }, hour, minute, true);
                    mTimePickerDialog.setTitle(getString(R.string.main_tutorials_time_initial));
                    mTimePickerDialog.show();
                }
            });
        } else if (typeDetail.equalsIgnoreCase(TYPE_DETAIL_UPDATE)) {

            // Update mode: student and date are fixed text, while themes, objectives and notes can
            // be edited. The summary can be edited only when the seeded slot's state is ACEPTADO,
            // ignoring case.
            studentTextView.setVisibility(View.VISIBLE);
            studentSpinner.setVisibility(View.GONE);

            dateTextView.setVisibility(View.VISIBLE);
            dateSpinner.setVisibility(View.GONE);
            dateTimeEditTextView.setVisibility(View.GONE);

            themesTextView.setVisibility(View.GONE);
            themesEditText.setVisibility(View.VISIBLE);

            objectivesTextView.setVisibility(View.GONE);
            objectivesEditText.setVisibility(View.VISIBLE);

            notesTextView.setVisibility(View.GONE);
            notesEditText.setVisibility(View.VISIBLE);

            if (tutorialsAvailableSelected != null && tutorialsAvailableSelected.getState() != null && tutorialsAvailableSelected.getState().equalsIgnoreCase("ACEPTADO")) {
                summaryView.setVisibility(View.VISIBLE);
                summaryTextView.setVisibility(View.GONE);
                summaryEditText.setVisibility(View.VISIBLE);
            } else {
                summaryView.setVisibility(View.GONE);
                summaryTextView.setVisibility(View.GONE);
                summaryEditText.setVisibility(View.GONE);
            }

        } else if (typeDetail.equalsIgnoreCase(TYPE_DETAIL_SHOW)) {

            // Show mode: every field is read-only text, and notes appear only for the current
            // year.
            studentTextView.setVisibility(View.VISIBLE);
            studentSpinner.setVisibility(View.GONE);

            dateTextView.setVisibility(View.VISIBLE);
            dateSpinner.setVisibility(View.GONE);
            dateTimeEditTextView.setVisibility(View.GONE);

            themesTextView.setVisibility(View.VISIBLE);
            themesEditText.setVisibility(View.GONE);

            objectivesTextView.setVisibility(View.VISIBLE);
            objectivesEditText.setVisibility(View.GONE);

            // Never null here, because onCreate defaults it to true.
            if (isCurrentYear) {
                notesLabelTextView.setVisibility(View.VISIBLE);
                notesTextView.setVisibility(View.VISIBLE);
            } else {
                notesLabelTextView.setVisibility(View.GONE);
                notesTextView.setVisibility(View.GONE);
            }
            notesEditText.setVisibility(View.GONE);

            summaryView.setVisibility(View.VISIBLE);
            summaryTextView.setVisibility(View.VISIBLE);
            summaryEditText.setVisibility(View.GONE);
        }
        // Runs after the mode branch in every mode; row 0 is the first header of the student
        // spinner.
        if (studentSelected != null) {
            studentTextView.setText(studentSelected.getCompleteName());
            studentSpinner.setSelection(0);
        } else {
            studentTextView.setText("");
            studentSpinner.setSelection(0);
        }

        if (tutorialsVo != null) {
            // A tutorial with a date and both times always shows the fixed date text and hides the
            // spinner and the manual inputs. Because this block runs after the mode branch, it
            // overrides that branch's date visibility, even in the create mode.
            if (this.tutorialsVo.getDate() != null && this.tutorialsVo.getTimeInitial() != null && this.tutorialsVo.getTimeFinal() != null) {
                dateTextView.setText(this.tutorialsVo.getDateTimeString());
                dateSpinner.setSelection(0);

                dateEditText.setText(this.tutorialsVo.getDateTimeString());
                dateTextView.setVisibility(View.VISIBLE);
                dateSpinner.setVisibility(View.GONE);
                dateTimeEditTextView.setVisibility(View.GONE);
            } else {
                dateTextView.setText("");
                dateSpinner.setSelection(0);

                dateEditText.setText("");
            }

            // Each value is copied to both its read-only and its editable view, so whichever one
            // the mode shows is filled; nulls become empty text.
            if (tutorialsVo.getTheme() != null) {
                themesTextView.setText(tutorialsVo.getTheme());
                themesEditText.setText(tutorialsVo.getTheme());
            } else {
                themesTextView.setText("");
                themesEditText.setText("");
            }
            if (this.tutorialsVo.getObjective() != null) {
                objectivesTextView.setText(this.tutorialsVo.getObjective());
                objectivesEditText.setText(this.tutorialsVo.getObjective());
            } else {
                objectivesTextView.setText("");
                objectivesEditText.setText("");
            }
            if (this.tutorialsVo.getNotes() != null) {
                notesTextView.setText(this.tutorialsVo.getNotes());
                notesEditText.setText(this.tutorialsVo.getNotes());
            } else {
                notesTextView.setText("");
                notesEditText.setText("");
            }
            if (this.tutorialsVo.getConclusion() != null) {
                summaryTextView.setText(this.tutorialsVo.getConclusion());
                summaryEditText.setText(this.tutorialsVo.getConclusion());
            } else {
                summaryTextView.setText("");
                summaryEditText.setText("");
            }
        } else {
            // Without a tutorial, every field starts empty.
            dateTextView.setText("");
            dateSpinner.setSelection(0);

            dateEditText.setText("");

            themesTextView.setText("");
            themesEditText.setText("");

            objectivesTextView.setText("");
            objectivesEditText.setText("");

            notesTextView.setText("");
            notesEditText.setText("");

            summaryTextView.setText("");
            summaryEditText.setText("");
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before reloading, so the next pause decides again from the new
        // task's status.
        if (reloadTimeAvailableOnResume) {
            reloadTimeAvailableOnResume = false;
            showTimeAvailableSpinner();
        }
    }

    @Override
    public void onPause() {
        // Cancels the load so its listener does not update the spinners after the fragment pauses.
        // A load that had not finished is started again in onResume.
        if (wsLoadTutorialsAvailableAsyncTask != null) {
            reloadTimeAvailableOnResume = wsLoadTutorialsAvailableAsyncTask.getStatus() != AsyncTask.Status.FINISHED;
            wsLoadTutorialsAvailableAsyncTask.cancel(true);
            wsLoadTutorialsAvailableAsyncTask = null;
        }
        super.onPause();
    }

    /**
     * Builds the student rows as two header strings followed by each student's complete name, so a
     * row index minus two maps back to studentVoList. Example: three students give five rows, and
     * row 4 selects studentVoList.get(2). The header array resource must hold at least two
     * entries.
     */
    private void updateStudentSpinner() {
        String[] completeStudentVoList = new String[studentVoList.size() + 2];
        String[] headers = getResources().getStringArray(R.array.main_tutorial_request_studiants);

        completeStudentVoList[0] = headers[0];
        completeStudentVoList[1] = headers[1];

        int counter = 2;
        Iterator<StudentVo> iterator = studentVoList.iterator();

        while (iterator.hasNext()) {
            StudentVo studentAux = iterator.next();
            completeStudentVoList[counter] = studentAux.getCompleteName();
            ++counter;
        }

        // With no context, as when the fragment is not attached, neither the adapter nor the
        // listener is set.
        if (getContext() != null) {
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, completeStudentVoList);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            studentSpinner.setAdapter(dataAdapter);

            studentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Rows 0 and 1 are headers. Picking row 1 jumps back to row 0, and either row
                    // leaves no student selected.
                    if (position <= 1) {
                        if (position == 1)
                            studentSpinner.setSelection(0);
                        studentSelected = null;
                    } else {
                        studentSelected = studentVoList.get(position - 2);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // Clearing here makes an empty spinner count as no student in checkTutorial.
                    studentSelected = null;
                }
            });
        }
    }

    /**
     * Cancels any earlier load so only one listener can update the date spinner, then starts a new
     * load with the token held in StateStorage.
     */
    private void showTimeAvailableSpinner() {
        if (wsLoadTutorialsAvailableAsyncTask != null) {
            wsLoadTutorialsAvailableAsyncTask.cancel(true);
            wsLoadTutorialsAvailableAsyncTask = null;
        }
        StateStorage stateStorage = StateStorage.getInstance(getContext());
        wsLoadTutorialsAvailableAsyncTask = new WsLoadTutorialsAvailableAsyncTask();
        wsLoadTutorialsAvailableAsyncTask.setListener(new WsLoadTutorialsAvailableAsyncTask.OnTutorialsLoadedListener() {
            @Override
            public void onTutorialsLoadedListener(List<TutorialsVo> tutorialsAvailables) {
                // Stores the result and rebuilds the date spinner from it.
                tutorialsAvailableVoList = tutorialsAvailables;
                updateDateAvailableSpinner();
            }

            @Override
            public void onTutorialsLoadedErrorListener(String msgError) {
                // A failed load clears the list, so the spinner shows only the no-date headers and
                // no slot can be picked from it.
                tutorialsAvailableVoList = null;
                updateDateAvailableSpinner();
            }

            @Override
            public void onExpiredSession() {
                // An expired session opens MainActivity with the session-expired message as an
                // extra, clearing the activities above it.
                Intent intent = new Intent(getContext(), MainActivity.class);
                intent.putExtra("extra_value_expired_session", getString(R.string.main_session_expired));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        wsLoadTutorialsAvailableAsyncTask.execute(stateStorage.getToken());
    }

    /**
     * Rebuilds the date spinner. With at least one slot it shows two headers plus one formatted
     * date and time range per slot; otherwise it shows only the two no-date headers. Example: two
     * slots give four rows, and row 3 picks tutorialsAvailableVoList.get(1).
     */
    private void updateDateAvailableSpinner() {
        String[] completeDateAvailableVoList;
        if (tutorialsAvailableVoList != null && tutorialsAvailableVoList.size() > 0) {
            completeDateAvailableVoList = new String[tutorialsAvailableVoList.size() + 2];
            String[] headers = getResources().getStringArray(R.array.main_tutorial_request_date_available);

            completeDateAvailableVoList[0] = headers[0];
            completeDateAvailableVoList[1] = headers[1];

            int counter = 2;

            for (TutorialsVo tutorialsVo : tutorialsAvailableVoList) {
                completeDateAvailableVoList[counter] = getString(R.string.main_tutorials_date_time_available, tutorialsVo.getDateString(), tutorialsVo.getTimeInitialString(), tutorialsVo.getTimeFinalString());
                counter++;
            }

        } else {
            completeDateAvailableVoList = new String[2];
            String[] headers = getResources().getStringArray(R.array.main_tutorial_request_no_date_available);
            completeDateAvailableVoList[0] = headers[0];
            completeDateAvailableVoList[1] = headers[1];
        }

        if (getContext() != null) {
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, completeDateAvailableVoList);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            dateSpinner.setAdapter(dataAdapter);

            dateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Header rows leave no slot selected, and row 1 snaps back to row 0. With only
                    // the no-date rows, positions 0 and 1 are the only ones, so the list lookup
                    // below is never reached while the list is null.
                    if (position <= 1) {
                        if (position == 1)
                            dateSpinner.setSelection(0);
                        tutorialsAvailableSelected = null;
                    } else {
                        tutorialsAvailableSelected = tutorialsAvailableVoList.get(position - 2);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    tutorialsAvailableSelected = null;
                }
            });
        }

    }

    /**
     * Checks slot, student, theme, objective and then summary, in that order; the first failure
     * shows a toast and returns false. Text checks reject only empty text, so whitespace counts as
     * filled. The summary is skipped outside the done mode when checkFutureDates is true or the
     * tutorial's state is missing or not ACEPTADO. Example: the update mode with state ACEPTADO
     * and checkFutureDates false needs a non-empty summary. Any exception thrown by the checks
     * shows a generic error toast and yields false.
     */
    private boolean checkTutorial(Boolean checkFutureDates) {
        try {
            if (tutorialsAvailableSelected == null) {
                Toast.makeText(getContext(), getText(R.string.main_tutorial_request_error_send_no_date), Toast.LENGTH_SHORT).show();
            } else if (studentSelected == null) {
                Toast.makeText(getContext(), getText(R.string.main_tutorial_request_error_send_no_student), Toast.LENGTH_SHORT).show();
            } else if (themesEditText.getText().toString().length() <= 0) {
                Toast.makeText(getContext(), getText(R.string.main_tutorial_request_error_send_no_theme), Toast.LENGTH_SHORT).show();
            } else if (objectivesEditText.getText().toString().length() <= 0) {
                Toast.makeText(getContext(), getText(R.string.main_tutorial_request_error_send_no_objetive), Toast.LENGTH_SHORT).show();
            } else if (!typeDetail.equalsIgnoreCase(TYPE_DETAIL_NEW_DONE) && (checkFutureDates || tutorialsVo.getState() == null || !tutorialsVo.getState().equalsIgnoreCase("ACEPTADO"))) {
                return true;
            } else if (summaryEditText.getText().toString().length() > 0) {
                // Done tutorials and accepted ones need a summary
                return true;
            } else {
                Toast.makeText(getContext(), getText(R.string.main_tutorial_request_error_send_no_resume), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getContext(), getText(R.string.main_tutorial_request_error_send_error), Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    /**
     * Returns null once checkTutorial has already shown why. On success it fills and returns the
     * tutorialsVo field itself, so callers receive the fragment's own object.
     */
    public TutorialsVo getTutorialVo(Boolean checkFutureDates) {
        if (checkTutorial(checkFutureDates)) {

            if (studentSelected != null) {
                tutorialsVo.setFamilyCode(studentSelected.getFamilyCode());
                tutorialsVo.setIdStudent(studentSelected.getIdStudent());
            }

            // Ids and state always come from the selected slot, which checkTutorial has confirmed
            // is non-null.
            tutorialsVo.setIdEmployed(tutorialsAvailableSelected.getIdEmployed());
            tutorialsVo.setIdTutorial(tutorialsAvailableSelected.getIdTutorial());
            // The slot's student-tutorial flag is copied only when the tutorial already has one;
            // otherwise the flag is set to false.
            if (tutorialsVo.getIsTutorialsStudent() != null) {
                tutorialsVo.setIsTutorialsStudent(tutorialsAvailableSelected.getIsTutorialsStudent());
            } else {
                tutorialsVo.setIsTutorialsStudent(false);
            }
            tutorialsVo.setState(tutorialsAvailableSelected.getState());

            // The slot's date and times take priority. Picker tags fill in only when the slot
            // lacks a value, and when both are missing the tutorial keeps its own value.
            if (tutorialsAvailableSelected.getDate() != null) {
                tutorialsVo.setDate(tutorialsAvailableSelected.getDate());
            } else {
                if (dateEditText.getTag() != null) {
                    tutorialsVo.setDate((Long) dateEditText.getTag());
                }
            }

            if (tutorialsAvailableSelected.getTimeInitial() != null) {
                tutorialsVo.setTimeInitial(tutorialsAvailableSelected.getTimeInitial());
            } else {
                if (timeInitialEditText.getTag() != null) {
                    tutorialsVo.setTimeInitial((Long) timeInitialEditText.getTag());
                }
            }

            if (tutorialsAvailableSelected.getTimeFinal() != null) {
                tutorialsVo.setTimeFinal(tutorialsAvailableSelected.getTimeFinal());
            } else {
                if (timeFinalEditText.getTag() != null) {
                    tutorialsVo.setTimeFinal((Long) timeFinalEditText.getTag());
                }
            }

            // Text fields are always overwritten from the edit texts, even hidden ones. In the
            // show mode these still hold what onCreateView copied in.
            tutorialsVo.setObjective(objectivesEditText.getText().toString());
            tutorialsVo.setNotes(notesEditText.getText().toString());
            tutorialsVo.setTheme(themesEditText.getText().toString());
            tutorialsVo.setConclusion(summaryEditText.getText().toString());

            return tutorialsVo;
        }
        return null;
    }


    /**
     * Dialog that picks a date no later than today and writes it back into the fragment it was
     * given, as a noon timestamp in dateEditText's tag and as formatted text. When the system
     * recreates it through the no-argument constructor, the reference is null and both callbacks
     * return without doing anything.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        private TutorialDetailFragment tutorialDetailFragment;

        public DatePickerFragment() {
        }

        public DatePickerFragment(TutorialDetailFragment tutorialDetailFragment) {
            this.tutorialDetailFragment = tutorialDetailFragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default and the maximum date in the picker
            final Calendar c = Calendar.getInstance();
            int maxYear = c.get(Calendar.YEAR);
            int maxMonth = c.get(Calendar.MONTH);
            int maxDay = c.get(Calendar.DAY_OF_MONTH);
            int defaultYear = c.get(Calendar.YEAR);
            int defaultMonth = c.get(Calendar.MONTH);
            int defaultDay = c.get(Calendar.DAY_OF_MONTH);

            // The dialog comes from the spinner date picker library, so a choice made in it
            // reaches the library callback below.
            com.tsongkha.spinnerdatepicker.DatePickerDialog dp = new SpinnerDatePickerDialogBuilder()
                    .context(getActivity())
                    .callback(new com.tsongkha.spinnerdatepicker.DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                            if (tutorialDetailFragment == null) {
                                return;
                            }
                            // The date tag is set to the chosen day at 12:00:00.
                            Calendar calendar = Calendar.getInstance();
                            calendar.set(Calendar.YEAR, year);
                            calendar.set(Calendar.MONTH, monthOfYear);
                            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                            calendar.set(Calendar.HOUR_OF_DAY, 12);
                            calendar.set(Calendar.MINUTE, 0);
                            calendar.set(Calendar.SECOND, 0);
                            tutorialDetailFragment.dateEditText.setTag(calendar.getTimeInMillis());

                            // An existing start time keeps its hour and minute and moves to the
                            // chosen day; without one, the start tag also becomes noon on that
                            // day. The end time below follows the same rule.
                            Long timeInitial = (Long) tutorialDetailFragment.timeInitialEditText.getTag();
                            if (timeInitial != null) {
                                calendar.setTimeInMillis(timeInitial);
                                calendar.set(Calendar.YEAR, year);
                                calendar.set(Calendar.MONTH, monthOfYear);
                                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                tutorialDetailFragment.timeInitialEditText.setTag(calendar.getTimeInMillis());
                            } else {
                                tutorialDetailFragment.timeInitialEditText.setTag(calendar.getTimeInMillis());
                            }

                            Long timeFinal = (Long) tutorialDetailFragment.timeFinalEditText.getTag();
                            if (timeFinal != null) {
                                calendar.setTimeInMillis(timeFinal);
                                calendar.set(Calendar.YEAR, year);
                                calendar.set(Calendar.MONTH, monthOfYear);
                                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                tutorialDetailFragment.timeFinalEditText.setTag(calendar.getTimeInMillis());
                            } else {
                                tutorialDetailFragment.timeFinalEditText.setTag(calendar.getTimeInMillis());
                            }
                            // Whichever branch ran, the calendar now holds the chosen day, so the
                            // formatted text shows that date.
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(getString(R.string.main_tutorials_date_format), Locale.getDefault());
                            String text = simpleDateFormat.format(new Date(calendar.getTimeInMillis()));
                            tutorialDetailFragment.dateEditText.setText(text);
                        }
                    })
                    .spinnerTheme(R.style.SpinnerDatePickerDialogTheme)
                    .defaultDate(defaultYear, defaultMonth, defaultDay)
                    .maxDate(maxYear, maxMonth, maxDay)
                    .build();


            return dp;
        }

        /**
         * Handles a framework date picker's choice the same way, but sets only the date tag and
         * text and leaves the time tags as they are.
         */
        @Override
        public void onDateSet(android.widget.DatePicker view, int year, int month, int day) {
            if (tutorialDetailFragment == null) {
                return;
            }
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, day);
            calendar.set(Calendar.HOUR_OF_DAY, 12);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            tutorialDetailFragment.dateEditText.setTag(calendar.getTimeInMillis());

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(getString(R.string.main_tutorials_date_format), Locale.getDefault());
            String text = simpleDateFormat.format(new Date(calendar.getTimeInMillis()));
            tutorialDetailFragment.dateEditText.setText(text);
        }
    }

}
