/*
 * Shows and edits one student's daily diary. The diary covers four food portions, a count of
 * depositions, morning and afternoon sleep start and end times, and free-text observations. The
 * student comes in through the fragment arguments. onCreateView wires the controls and starts a
 * web-service load, and the loaded object replaces the shared diaryActivity field and repaints
 * every control through updateInterface. Each selector button, counter and time picker writes
 * straight into that one object, which the send button posts with the stored session token after
 * copying in the observations text. Load tasks stop on pause and restart on resume, while a send
 * task is only cancelled on destroy.
 */
package com.dravirio.docentes;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;

import com.dravirio.docentes.comunication.WsLoadActivityDiaryAsyncTask;
import com.dravirio.docentes.comunication.WsSendDiaryActivityAsyncTask;
import com.dravirio.docentes.models.ActivityDiaryVo;
import com.dravirio.docentes.models.StudentVo;
import com.dravirio.docentes.storage.StateStorage;

import java.util.Calendar;

/**
 * All screen state lives in instance fields shared by the anonymous listeners created in
 * onCreateView, so those listeners must only run after onCreateView has assigned the views and
 * diaryActivity.
 */
public class StudentDiaryActivityFragment extends Fragment {

    /**
     * Request code for the load-failure dialog. showMessageLoadConfigurationDiaryActivity starts
     * that dialog through getActivity(), so the result goes to the host activity's
     * onActivityResult, which can compare against this public constant.
     */
    public static final int REQUEST_CODE_GO_TO_CONFIGURATION_DIARY_ACTIVITY = 1123;
    /**
     * Bundle key under which newInstance stores the student and onCreate reads it back.
     */
    private static final String ARG_STUDENT = "arg_student";
    /**
     * Stays null when the fragment has no arguments bundle, yet loadActivityDiaryWs calls
     * getIdStudent() on it. The fragment must therefore be created through newInstance with a
     * student.
     */
    private StudentVo studentVo;
    /**
     * The one model object shared by the whole screen. onCreateView creates it empty, the load
     * listener replaces it (possibly with null), the button, counter and picker handlers mutate
     * it, and sendDiaryActivityWs posts it.
     */
    private ActivityDiaryVo diaryActivity;

    private Button sendDataButton;
    /**
     * Current load task, or null. It is replaced on every load and set to null when onPause
     * cancels it.
     */
    private WsLoadActivityDiaryAsyncTask wsLoadActivityDiaryAsyncTask;
    /**
     * Current send task, or null. A new send cancels the previous one, and onDestroy cancels
     * whatever is left.
     */
    private WsSendDiaryActivityAsyncTask wsSendDiaryActivityAsyncTask;
    /**
     * Set by onPause when it cancelled a load that had not finished. onResume reads and clears it.
     */
    private boolean reloadDiaryOnResume = false;

    private TextView firstTextView;
    private EditText firstEditText;
    private TextView secondTextView;
    private EditText secondEditText;
    private TextView dessertTextView;
    private EditText dessertEditText;
    private TextView snackTextView;
    private EditText snackEditText;

    private Button firstNothingButton;
    private Button firstLittleBitButton;
    private Button firstQuiteButton;
    private Button firstAllButton;
    private Button secondNothingButton;
    private Button secondLittleBitButton;
    private Button secondQuiteButton;
    private Button secondAllButton;
    private Button dessertNothingButton;
    private Button dessertLittleBitButton;
    private Button dessertQuiteButton;
    private Button dessertAllButton;
    private Button snackNothingButton;
    private Button snackLittleBitButton;
    private Button snackQuiteButton;
    private Button snackAllButton;

    private Button depositionsTimesLessButton;
    private Button depositionsTimesMoreButton;
    /**
     * Working copy of the deposition count behind the +/- buttons. It starts at 0 and is
     * overwritten by updateInterface only when the loaded diary has a non-null count.
     */
    private Integer numDepositionsTimes = 0;
    private TextView depositionsTimesTextView;

    private TextView sleepMorningTimeInitialTextView;
    private TextView sleepMorningTimeFinalTextView;
    /**
     * Each of these four times holds epoch milliseconds for today's date with the picked hour and
     * minute. It mirrors the value also stored in diaryActivity.
     */
    private Long timeInitialMorningSleep;
    private Long timeFinalMorningSleep;
    private TextView sleepAfternoonTimeInitialTextView;
    private TextView sleepAfternoonTimeFinalTextView;
    private Long timeInitialAfternoonSleep;
    private Long timeFinalAfternoonSleep;

    private EditText observationsEditText;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; the
     * student comes back from the arguments bundle instead of a constructor parameter.
     */
    public StudentDiaryActivityFragment() {
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param student Parameter student.
     * @return A new instance of fragment StudentDiaryActivityFragment.
     */
    public static StudentDiaryActivityFragment newInstance(StudentVo student) {
        StudentDiaryActivityFragment fragment = new StudentDiaryActivityFragment();
        Bundle args = new Bundle();
        // Stored as a Parcelable argument so that the framework restores it along with the
        // fragment after recreation, and onCreate can read it again.
        args.putParcelable(ARG_STUDENT, student);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Read here rather than in onCreateView so studentVo is set before the view is built
            // and the load, which needs the student id, starts.
            studentVo = getArguments().getParcelable(ARG_STUDENT);
        }
    }

    /**
     * Order matters in this method: every view is looked up before any listener that touches it
     * can fire, and diaryActivity is created before the load starts. Taps made before the load
     * answers write into that empty object, which the load listener then replaces.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_student_diary_activity, container, false);

        sendDataButton = view.findViewById(R.id.id_button_activity_diary_send);
        sendDataButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends first and then hides the keyboard. The send reads the observations text
                // synchronously before the keyboard is dismissed.
                sendDiaryActivityWs();
                closeSoftKeyBoard();
            }
        });

        firstTextView = view.findViewById(R.id.id_text_view_diary_activity_first_label);
        firstEditText = view.findViewById(R.id.id_edit_text_diary_activity_first_label);

        secondTextView = view.findViewById(R.id.id_text_view_diary_activity_second_label);
        secondEditText = view.findViewById(R.id.id_edit_text_diary_activity_second_label);

        dessertTextView = view.findViewById(R.id.id_text_view_diary_activity_dessert_label);
        dessertEditText = view.findViewById(R.id.id_edit_text_diary_activity_dessert_label);

        snackTextView = view.findViewById(R.id.id_text_view_diary_activity_snack_label);
        snackEditText = view.findViewById(R.id.id_edit_text_diary_activity_snack_label);

        firstNothingButton = view.findViewById(R.id.id_button_student_diary_activity_first_nothing);
        firstLittleBitButton = view.findViewById(R.id.id_button_student_diary_activity_first_little_bit);
        firstQuiteButton = view.findViewById(R.id.id_button_student_diary_activity_first_quite);
        firstAllButton = view.findViewById(R.id.id_button_student_diary_activity_first_all);
        secondNothingButton = view.findViewById(R.id.id_button_student_diary_activity_second_nothing);
        secondLittleBitButton = view.findViewById(R.id.id_button_student_diary_activity_second_little_bit);
        secondQuiteButton = view.findViewById(R.id.id_button_student_diary_activity_second_quite);
        secondAllButton = view.findViewById(R.id.id_button_student_diary_activity_second_all);
        dessertNothingButton = view.findViewById(R.id.id_button_student_diary_activity_dessert_nothing);
        dessertLittleBitButton = view.findViewById(R.id.id_button_student_diary_activity_dessert_little_bit);
        dessertQuiteButton = view.findViewById(R.id.id_button_student_diary_activity_dessert_quite);
        dessertAllButton = view.findViewById(R.id.id_button_student_diary_activity_dessert_all);
        snackNothingButton = view.findViewById(R.id.id_button_student_diary_activity_snack_nothing);
        snackLittleBitButton = view.findViewById(R.id.id_button_student_diary_activity_snack_little_bit);
        snackQuiteButton = view.findViewById(R.id.id_button_student_diary_activity_snack_quite);
        snackAllButton = view.findViewById(R.id.id_button_student_diary_activity_snack_all);

        // Makes the four first-course buttons act as one radio group. All four are deselected, the
        // tapped one is selected, and the matching localized string is stored as foodValue1. For
        // example, tapping the "all" button leaves only it selected and stores the text of
        // details_student_diary_activity_all.
        View.OnClickListener firstOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                firstNothingButton.setSelected(false);
                firstLittleBitButton.setSelected(false);
                firstQuiteButton.setSelected(false);
                firstAllButton.setSelected(false);
                view.setSelected(true);

                // One listener serves four buttons, so the tapped view is identified by comparing
                // view ids.
                if(view.getId()==firstNothingButton.getId()) {
                    // The stored value is the display string itself, not a code. updateInterface
                    // maps it back to a button by comparing it case-insensitively with these same
                    // resources.
                    diaryActivity.setFoodValue1(getString(R.string.details_student_diary_activity_nothing));
                }else if(view.getId()==firstLittleBitButton.getId()) {
                    diaryActivity.setFoodValue1(getString(R.string.details_student_diary_activity_little_bit));
                }else if(view.getId()==firstQuiteButton.getId()) {
                    diaryActivity.setFoodValue1(getString(R.string.details_student_diary_activity_quite));
                }else if(view.getId()==firstAllButton.getId()) {
                    diaryActivity.setFoodValue1(getString(R.string.details_student_diary_activity_all));
                }

            }
        };
        firstNothingButton.setOnClickListener(firstOnClickListener);
        firstLittleBitButton.setOnClickListener(firstOnClickListener);
        firstQuiteButton.setOnClickListener(firstOnClickListener);
        firstAllButton.setOnClickListener(firstOnClickListener);

        // Same radio-group pattern for the second course, writing foodValue2.
        View.OnClickListener secondOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                secondNothingButton.setSelected(false);
                secondLittleBitButton.setSelected(false);
                secondQuiteButton.setSelected(false);
                secondAllButton.setSelected(false);
                view.setSelected(true);

                if(view.getId()==secondNothingButton.getId()) {
                    diaryActivity.setFoodValue2(getString(R.string.details_student_diary_activity_nothing));
                }else if(view.getId()==secondLittleBitButton.getId()) {
                    diaryActivity.setFoodValue2(getString(R.string.details_student_diary_activity_little_bit));
                }else if(view.getId()==secondQuiteButton.getId()) {
                    diaryActivity.setFoodValue2(getString(R.string.details_student_diary_activity_quite));
                }else if(view.getId()==secondAllButton.getId()) {
                    diaryActivity.setFoodValue2(getString(R.string.details_student_diary_activity_all));
                }

            }
        };
        secondNothingButton.setOnClickListener(secondOnClickListener);
        secondLittleBitButton.setOnClickListener(secondOnClickListener);
        secondQuiteButton.setOnClickListener(secondOnClickListener);
        secondAllButton.setOnClickListener(secondOnClickListener);

        // Same radio-group pattern for dessert, writing foodValue3.
        View.OnClickListener dessertOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dessertNothingButton.setSelected(false);
                dessertLittleBitButton.setSelected(false);
                dessertQuiteButton.setSelected(false);
                dessertAllButton.setSelected(false);
                view.setSelected(true);

                if(view.getId()==dessertNothingButton.getId()) {
                    diaryActivity.setFoodValue3(getString(R.string.details_student_diary_activity_nothing));
                }else if(view.getId()==dessertLittleBitButton.getId()) {
                    diaryActivity.setFoodValue3(getString(R.string.details_student_diary_activity_little_bit));
                }else if(view.getId()==dessertQuiteButton.getId()) {
                    diaryActivity.setFoodValue3(getString(R.string.details_student_diary_activity_quite));
                }else if(view.getId()==dessertAllButton.getId()) {
                    diaryActivity.setFoodValue3(getString(R.string.details_student_diary_activity_all));
                }

            }
        };
        dessertNothingButton.setOnClickListener(dessertOnClickListener);
        dessertLittleBitButton.setOnClickListener(dessertOnClickListener);
        dessertQuiteButton.setOnClickListener(dessertOnClickListener);
        dessertAllButton.setOnClickListener(dessertOnClickListener);

        // Same radio-group pattern for the snack, writing foodValue4.
        View.OnClickListener snackOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                snackNothingButton.setSelected(false);
                snackLittleBitButton.setSelected(false);
                snackQuiteButton.setSelected(false);
                snackAllButton.setSelected(false);
                view.setSelected(true);

                if(view.getId()==snackNothingButton.getId()) {
                    diaryActivity.setFoodValue4(getString(R.string.details_student_diary_activity_nothing));
                }else if(view.getId()==snackLittleBitButton.getId()) {
                    diaryActivity.setFoodValue4(getString(R.string.details_student_diary_activity_little_bit));
                }else if(view.getId()==snackQuiteButton.getId()) {
                    diaryActivity.setFoodValue4(getString(R.string.details_student_diary_activity_quite));
                }else if(view.getId()==snackAllButton.getId()) {
                    diaryActivity.setFoodValue4(getString(R.string.details_student_diary_activity_all));
                }

            }
        };
        snackNothingButton.setOnClickListener(snackOnClickListener);
        snackLittleBitButton.setOnClickListener(snackOnClickListener);
        snackQuiteButton.setOnClickListener(snackOnClickListener);
        snackAllButton.setOnClickListener(snackOnClickListener);

        depositionsTimesTextView = view.findViewById(R.id.id_text_view_diary_activity_depositions_time);
        depositionsTimesLessButton = view.findViewById(R.id.id_button_student_diary_activity_depositions_less);
        depositionsTimesMoreButton = view.findViewById(R.id.id_button_student_diary_activity_depositions_more);

        // Decrements with a floor of zero. At 0 the count stays 0, but the label and the model are
        // still rewritten.
        depositionsTimesLessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (numDepositionsTimes > 0) {
                    numDepositionsTimes--;
                }
                // getQuantityString picks the plural form from the int count and formats the
                // count's text into it. For example, a count of 1 selects the "one" form and a
                // count of 3 the "other" form in English resources.
                depositionsTimesTextView.setText(getResources().getQuantityString(R.plurals.details_student_diary_activity_times, numDepositionsTimes, numDepositionsTimes.toString()));
                // The model gets the same value as the field, so a send right after a tap carries
                // the new count.
                diaryActivity.setDepositions(numDepositionsTimes);
            }
        });

        depositionsTimesMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Increments with no upper bound. For example, 2 becomes 3, and the label and
                // model follow.
                numDepositionsTimes++;
                depositionsTimesTextView.setText(getResources().getQuantityString(R.plurals.details_student_diary_activity_times, numDepositionsTimes, numDepositionsTimes.toString()));
                diaryActivity.setDepositions(numDepositionsTimes);
            }
        });

        sleepMorningTimeInitialTextView = view.findViewById(R.id.id_text_view_student_diary_activity_sleep_morning_time_initial);
        sleepMorningTimeFinalTextView = view.findViewById(R.id.id_text_view_student_diary_activity_sleep_morning_time_final);

        sleepAfternoonTimeInitialTextView = view.findViewById(R.id.id_text_view_student_diary_activity_sleep_afternoon_time_initial);
        sleepAfternoonTimeFinalTextView = view.findViewById(R.id.id_text_view_student_diary_activity_sleep_afternoon_time_final);

        sleepMorningTimeInitialTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens at the current wall-clock hour and minute in 24-hour mode.
                final Calendar currentTime = Calendar.getInstance();
                int hour = currentTime.get(Calendar.HOUR_OF_DAY);
                int minute = currentTime.get(Calendar.MINUTE);

                TimePickerDialog mTimePicker;
                mTimePicker = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        // The label is formatted from the picked hour and minute directly, while
                        // the model gets the milliseconds built below.
                        sleepMorningTimeInitialTextView.setText(getString(R.string.main_tutorials_time_format, selectedHour, selectedMinute));
                        // Starts from now and overwrites only hour and minute, so the date stays
                        // today and the current seconds and milliseconds carry over. For example,
                        // picking 09:30 at 14:05:12.345 gives today at 09:30:12.345, expressed in
                        // epoch milliseconds.
                        Calendar cal = Calendar.getInstance();
                        cal.set(Calendar.HOUR_OF_DAY, selectedHour);
                        cal.set(Calendar.MINUTE,  selectedMinute);
                        timeInitialMorningSleep = cal.getTimeInMillis();
                        // The model is updated inside the dialog callback, so cancelling the
                        // dialog leaves both the label and the model unchanged.
                        diaryActivity.setTimeSleepMorningIni(timeInitialMorningSleep);
                    }
                }, hour, minute, true);//Yes 24 hour time
                mTimePicker.setTitle("Select Time");
                mTimePicker.show();
            }
        });

        sleepMorningTimeFinalTextView = view.findViewById(R.id.id_text_view_student_diary_activity_sleep_morning_time_final);
        // Same picker flow as the morning start, writing the morning end time.
        sleepMorningTimeFinalTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Calendar currentTime = Calendar.getInstance();
                int hour = currentTime.get(Calendar.HOUR_OF_DAY);
                int minute = currentTime.get(Calendar.MINUTE);

                TimePickerDialog mTimePicker;
                mTimePicker = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        sleepMorningTimeFinalTextView.setText(getString(R.string.main_tutorials_time_format, selectedHour, selectedMinute));

                        Calendar cal = Calendar.getInstance();
                        cal.set(Calendar.HOUR_OF_DAY, selectedHour);
                        cal.set(Calendar.MINUTE,  selectedMinute);
                        timeFinalMorningSleep = cal.getTimeInMillis();
                        diaryActivity.setTimeSleepMorningFin(timeFinalMorningSleep);
                    }
                }, hour, minute, true);//Yes 24 hour time
                mTimePicker.setTitle("Select Time");
                mTimePicker.show();
            }
        });

        sleepAfternoonTimeInitialTextView = view.findViewById(R.id.id_text_view_student_diary_activity_sleep_afternoon_time_initial);
        // Same picker flow, writing the afternoon start time.
        sleepAfternoonTimeInitialTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Calendar currentTime = Calendar.getInstance();
                int hour = currentTime.get(Calendar.HOUR_OF_DAY);
                int minute = currentTime.get(Calendar.MINUTE);

                TimePickerDialog mTimePicker;
                mTimePicker = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        sleepAfternoonTimeInitialTextView.setText(getString(R.string.main_tutorials_time_format, selectedHour, selectedMinute));

                        Calendar cal = Calendar.getInstance();
                        cal.set(Calendar.HOUR_OF_DAY, selectedHour);
                        cal.set(Calendar.MINUTE,  selectedMinute);
                        timeInitialAfternoonSleep = cal.getTimeInMillis();
                        diaryActivity.setTimeSleepAfternoonIni(timeInitialAfternoonSleep);
                    }
                }, hour, minute, true);//Yes 24 hour time
                mTimePicker.setTitle("Select Time");
                mTimePicker.show();
            }
        });

        sleepAfternoonTimeFinalTextView = view.findViewById(R.id.id_text_view_student_diary_activity_sleep_afternoon_time_final);
        // Same picker flow, writing the afternoon end time.
        sleepAfternoonTimeFinalTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Calendar currentTime = Calendar.getInstance();
                int hour = currentTime.get(Calendar.HOUR_OF_DAY);
                int minute = currentTime.get(Calendar.MINUTE);

                TimePickerDialog mTimePicker;
                mTimePicker = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        sleepAfternoonTimeFinalTextView.setText(getString(R.string.main_tutorials_time_format, selectedHour, selectedMinute));

                        Calendar cal = Calendar.getInstance();
                        cal.set(Calendar.HOUR_OF_DAY, selectedHour);
                        cal.set(Calendar.MINUTE,  selectedMinute);
                        timeFinalAfternoonSleep = cal.getTimeInMillis();
                        diaryActivity.setTimeSleepAfternoonFin(timeFinalAfternoonSleep);
                    }
                }, hour, minute, true);//Yes 24 hour time
                mTimePicker.setTitle("Select Time");
                mTimePicker.show();
            }
        });

        // The observations box has no listener. Its text reaches the model only when
        // sendDiaryActivityWs copies it at send time.
        observationsEditText = view.findViewById(R.id.id_edit_text_student_diary_activity_observations);

        // An empty model lets the selector, counter and picker handlers run before the load
        // answers.
        diaryActivity = new ActivityDiaryVo();
        // A load starts here, and again in onResume if onPause cut it off before it finished.
        this.loadActivityDiaryWs();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before reloading, so a single interrupted load causes only one
        // restart.
        if (reloadDiaryOnResume) {
            reloadDiaryOnResume = false;
            loadActivityDiaryWs();
        }
    }

    @Override
    public void onPause() {
        // Cancels any running load when the fragment leaves the foreground, and drops the
        // reference so a later call starts a fresh task. An unfinished load is restarted in
        // onResume. A send keeps going while paused, so its result is still shown.
        if (wsLoadActivityDiaryAsyncTask != null) {
            reloadDiaryOnResume = wsLoadActivityDiaryAsyncTask.getStatus() != AsyncTask.Status.FINISHED;
            wsLoadActivityDiaryAsyncTask.cancel(true);
            wsLoadActivityDiaryAsyncTask = null;
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // A send is cancelled only when the fragment is destroyed.
        if (wsSendDiaryActivityAsyncTask != null) {
            wsSendDiaryActivityAsyncTask.cancel(true);
            wsSendDiaryActivityAsyncTask = null;
        }
        super.onDestroy();
    }

    /**
     * Repaints every control from the given diary. Each branch writes something, so values left
     * from an earlier load are cleared: a null text shows "", and a null or unmatched food value
     * leaves all four buttons of that course unselected. The model itself is not changed here.
     */
    private void updateInterface(ActivityDiaryVo diaryActivity) {
        // Activities Keys
        if (diaryActivity.getFoodKey1() != null) {
            firstTextView.setText(diaryActivity.getFoodKey1());
            firstEditText.setText(diaryActivity.getFoodKey1());
        } else {
            firstTextView.setText("");
            firstEditText.setText("");
        }
        if (diaryActivity.getFoodKey2() != null) {
            secondTextView.setText(diaryActivity.getFoodKey2());
            secondEditText.setText(diaryActivity.getFoodKey2());
        } else {
            secondTextView.setText("");
            secondEditText.setText("");
        }
        if (diaryActivity.getFoodKey3() != null) {
            dessertTextView.setText(diaryActivity.getFoodKey3());
            dessertEditText.setText(diaryActivity.getFoodKey3());
        } else {
            dessertTextView.setText("");
            dessertEditText.setText("");
        }
        if (diaryActivity.getFoodKey4() != null) {
            snackTextView.setText(diaryActivity.getFoodKey4());
            snackEditText.setText(diaryActivity.getFoodKey4());
        } else {
            snackTextView.setText("");
            snackEditText.setText("");
        }

        // Activities Values - First
        if (diaryActivity.getFoodValue1() != null) {
            // The food value is matched case-insensitively against the four localized strings used
            // by the click handlers. For example, "ALL" still selects the "all" button if that
            // resource reads "all".
            if (diaryActivity.getFoodValue1().equalsIgnoreCase(getString(R.string.details_student_diary_activity_nothing))) {
                firstNothingButton.setSelected(true);
                firstLittleBitButton.setSelected(false);
                firstQuiteButton.setSelected(false);
                firstAllButton.setSelected(false);
            } else if (diaryActivity.getFoodValue1().equalsIgnoreCase(getString(R.string.details_student_diary_activity_little_bit))) {
                firstNothingButton.setSelected(false);
                firstLittleBitButton.setSelected(true);
                firstQuiteButton.setSelected(false);
                firstAllButton.setSelected(false);
            } else if (diaryActivity.getFoodValue1().equalsIgnoreCase(getString(R.string.details_student_diary_activity_quite))) {
                firstNothingButton.setSelected(false);
                firstLittleBitButton.setSelected(false);
                firstQuiteButton.setSelected(true);
                firstAllButton.setSelected(false);
            } else if (diaryActivity.getFoodValue1().equalsIgnoreCase(getString(R.string.details_student_diary_activity_all))) {
                firstNothingButton.setSelected(false);
                firstLittleBitButton.setSelected(false);
                firstQuiteButton.setSelected(false);
                firstAllButton.setSelected(true);
            } else {
                firstNothingButton.setSelected(false);
                firstLittleBitButton.setSelected(false);
                firstQuiteButton.setSelected(false);
                firstAllButton.setSelected(false);
            }
        } else {
            firstNothingButton.setSelected(false);
            firstLittleBitButton.setSelected(false);
            firstQuiteButton.setSelected(false);
            firstAllButton.setSelected(false);
        }

        // Activities Values - Second
        if (diaryActivity.getFoodValue2() != null) {
            if (diaryActivity.getFoodValue2().equalsIgnoreCase(getString(R.string.details_student_diary_activity_nothing))) {
                secondNothingButton.setSelected(true);
                secondLittleBitButton.setSelected(false);
                secondQuiteButton.setSelected(false);
                secondAllButton.setSelected(false);
            } else if (diaryActivity.getFoodValue2().equalsIgnoreCase(getString(R.string.details_student_diary_activity_little_bit))) {
                secondNothingButton.setSelected(false);
                secondLittleBitButton.setSelected(true);
                secondQuiteButton.setSelected(false);
                secondAllButton.setSelected(false);
            } else if (diaryActivity.getFoodValue2().equalsIgnoreCase(getString(R.string.details_student_diary_activity_quite))) {
                secondNothingButton.setSelected(false);
                secondLittleBitButton.setSelected(false);
                secondQuiteButton.setSelected(true);
                secondAllButton.setSelected(false);
            } else if (diaryActivity.getFoodValue2().equalsIgnoreCase(getString(R.string.details_student_diary_activity_all))) {
                secondNothingButton.setSelected(false);
                secondLittleBitButton.setSelected(false);
                secondQuiteButton.setSelected(false);
                secondAllButton.setSelected(true);
            } else {
                secondNothingButton.setSelected(false);
                secondLittleBitButton.setSelected(false);
                secondQuiteButton.setSelected(false);
                secondAllButton.setSelected(false);
            }
        } else {
            secondNothingButton.setSelected(false);
            secondLittleBitButton.setSelected(false);
            secondQuiteButton.setSelected(false);
            secondAllButton.setSelected(false);
        }

        // Activities Values - Dessert
        if (diaryActivity.getFoodValue3() != null) {
            if (diaryActivity.getFoodValue3().equalsIgnoreCase(getString(R.string.details_student_diary_activity_nothing))) {
                dessertNothingButton.setSelected(true);
                dessertLittleBitButton.setSelected(false);
                dessertQuiteButton.setSelected(false);
                dessertAllButton.setSelected(false);
            } else if (diaryActivity.getFoodValue3().equalsIgnoreCase(getString(R.string.details_student_diary_activity_little_bit))) {
                dessertNothingButton.setSelected(false);
                dessertLittleBitButton.setSelected(true);
                dessertQuiteButton.setSelected(false);
                dessertAllButton.setSelected(false);
            } else if (diaryActivity.getFoodValue3().equalsIgnoreCase(getString(R.string.details_student_diary_activity_quite))) {
                dessertNothingButton.setSelected(false);
                dessertLittleBitButton.setSelected(false);
                dessertQuiteButton.setSelected(true);
                dessertAllButton.setSelected(false);
            } else if (diaryActivity.getFoodValue3().equalsIgnoreCase(getString(R.string.details_student_diary_activity_all))) {
                dessertNothingButton.setSelected(false);
                dessertLittleBitButton.setSelected(false);
                dessertQuiteButton.setSelected(false);
                dessertAllButton.setSelected(true);
            } else {
                dessertNothingButton.setSelected(false);
                dessertLittleBitButton.setSelected(false);
                dessertQuiteButton.setSelected(false);
                dessertAllButton.setSelected(false);
            }
        } else {
            dessertNothingButton.setSelected(false);
            dessertLittleBitButton.setSelected(false);
            dessertQuiteButton.setSelected(false);
            dessertAllButton.setSelected(false);
        }

        // Activities Values - Snack
        if (diaryActivity.getFoodValue4() != null) {
            if (diaryActivity.getFoodValue4().equalsIgnoreCase(getString(R.string.details_student_diary_activity_nothing))) {
                snackNothingButton.setSelected(true);
                snackLittleBitButton.setSelected(false);
                snackQuiteButton.setSelected(false);
                snackAllButton.setSelected(false);
            } else if (diaryActivity.getFoodValue4().equalsIgnoreCase(getString(R.string.details_student_diary_activity_little_bit))) {
                snackNothingButton.setSelected(false);
                snackLittleBitButton.setSelected(true);
                snackQuiteButton.setSelected(false);
                snackAllButton.setSelected(false);
            } else if (diaryActivity.getFoodValue4().equalsIgnoreCase(getString(R.string.details_student_diary_activity_quite))) {
                snackNothingButton.setSelected(false);
                snackLittleBitButton.setSelected(false);
                snackQuiteButton.setSelected(true);
                snackAllButton.setSelected(false);
            } else if (diaryActivity.getFoodValue4().equalsIgnoreCase(getString(R.string.details_student_diary_activity_all))) {
                snackNothingButton.setSelected(false);
                snackLittleBitButton.setSelected(false);
                snackQuiteButton.setSelected(false);
                snackAllButton.setSelected(true);
            } else {
                snackNothingButton.setSelected(false);
                snackLittleBitButton.setSelected(false);
                snackQuiteButton.setSelected(false);
                snackAllButton.setSelected(false);
            }
        } else {
            snackNothingButton.setSelected(false);
            snackLittleBitButton.setSelected(false);
            snackQuiteButton.setSelected(false);
            snackAllButton.setSelected(false);
        }

        // Depositions
        if (diaryActivity.getDepositions() != null) {
            // The counter field is synced so that later +/- taps continue from the loaded count. A
            // null count leaves the field at its previous value.
            numDepositionsTimes = diaryActivity.getDepositions();
            depositionsTimesTextView.setText(getResources().getQuantityString(R.plurals.details_student_diary_activity_times, diaryActivity.getDepositions().intValue(), diaryActivity.getDepositions().toString()));
        } else {
            // A null count is shown using the zero quantity form.
            depositionsTimesTextView.setText(getResources().getQuantityString(R.plurals.details_student_diary_activity_times, 0, 0));
        }

        // Depositions
        if (diaryActivity.getDepositions() != null) {
            depositionsTimesTextView.setText(getResources().getQuantityString(R.plurals.details_student_diary_activity_times, diaryActivity.getDepositions().intValue(), diaryActivity.getDepositions().toString()));
        } else {
            depositionsTimesTextView.setText(getResources().getQuantityString(R.plurals.details_student_diary_activity_times, 0, 0));
        }

        // Time Morning Sleep Initial
        if (diaryActivity.getTimeSleepMorningIni() != null) {
            // Converts the stored milliseconds back to hour and minute in the device's default
            // time zone. The 09:30:12.345 value from the picker example shows as hour 9, minute
            // 30.
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(diaryActivity.getTimeSleepMorningIni());
            sleepMorningTimeInitialTextView.setText(getString(R.string.main_tutorials_time_format, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE)));
        } else {
            sleepMorningTimeInitialTextView.setText("");
        }

        // Time Morning Sleep Final
        if (diaryActivity.getTimeSleepMorningFin() != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(diaryActivity.getTimeSleepMorningFin());
            sleepMorningTimeFinalTextView.setText(getString(R.string.main_tutorials_time_format, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE)));
        } else {
            sleepMorningTimeFinalTextView.setText("");
        }

        // Time Afternoon Sleep Initial
        if (diaryActivity.getTimeSleepAfternoonIni() != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(diaryActivity.getTimeSleepAfternoonIni());
            sleepAfternoonTimeInitialTextView.setText(getString(R.string.main_tutorials_time_format, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE)));
        } else {
            sleepAfternoonTimeInitialTextView.setText("");
        }

        // Time Afternoon Sleep Final
        if (diaryActivity.getTimeSleepAfternoonFin() != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(diaryActivity.getTimeSleepAfternoonFin());
            sleepAfternoonTimeFinalTextView.setText(getString(R.string.main_tutorials_time_format, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE)));
        } else {
            sleepAfternoonTimeFinalTextView.setText("");
        }

        // Observations
        if (diaryActivity.getObservations() != null) {
            // Observations are loaded into the edit box, where they can be changed before sending.
            observationsEditText.setText(diaryActivity.getObservations());
        } else {
            observationsEditText.setText("");
        }
    }

    // WS

    private void loadActivityDiaryWs() {
        if (wsLoadActivityDiaryAsyncTask != null) {
            wsLoadActivityDiaryAsyncTask.cancel(true);
            wsLoadActivityDiaryAsyncTask = null;
        }

        wsLoadActivityDiaryAsyncTask = new WsLoadActivityDiaryAsyncTask();
        wsLoadActivityDiaryAsyncTask.setListener(new WsLoadActivityDiaryAsyncTask.OnDiaryActivityLoadedListener() {
            @Override
            public void onDiaryActivityLoadedListener(ActivityDiaryVo diaryActivity) {
                // The field is assigned before the null check, so a null result leaves
                // diaryActivity null. sendDiaryActivityWs then does nothing until a later load
                // succeeds.
                StudentDiaryActivityFragment.this.diaryActivity = diaryActivity;
                if (diaryActivity != null) {
                    updateInterface(StudentDiaryActivityFragment.this.diaryActivity);
                } else {
                    // A null diary and a load error both open the same non-cancelable dialog.
                    showMessageLoadConfigurationDiaryActivity();
                }
            }

            @Override
            public void onDiaryActivityLoadedErrorListener(String error) {
                showMessageLoadConfigurationDiaryActivity();
            }

            @Override
            public void onExpiredSession() {
                // On an expired session, MainActivity is opened with the expired-session message
                // as an extra. CLEAR_TOP removes activities above an existing MainActivity, and
                // NEW_TASK is combined with it.
                Intent intent = new Intent(getContext(), MainActivity.class);
                intent.putExtra("extra_value_expired_session", getString(R.string.main_session_expired));
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        StateStorage stateStorage = StateStorage.getInstance(getContext());
        // Arguments in order: stored session token, the student id as text, and the current time
        // in milliseconds as text.
        wsLoadActivityDiaryAsyncTask.execute(stateStorage.getToken(), studentVo.getIdStudent().toString(), System.currentTimeMillis() + "");
    }

    /**
     * Opens AlertDialogActivity as a non-cancelable dialog with the load-failure title, message
     * and button. It is started through the host activity with
     * REQUEST_CODE_GO_TO_CONFIGURATION_DIARY_ACTIVITY, so the result goes to the host and not to
     * this fragment.
     */
    private void showMessageLoadConfigurationDiaryActivity() {
        Intent intent = new Intent(getContext(), AlertDialogActivity.class);
        intent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.details_student_diary_activity_dialog_confirm_title));
        intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.details_student_diary_activity_dialog_confirm_message));
        intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.details_student_diary_activity_dialog_confirm_button_ok));
        intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        getActivity().startActivityForResult(intent, REQUEST_CODE_GO_TO_CONFIGURATION_DIARY_ACTIVITY);
    }

    /**
     * Posts the current diary. A second tap cancels the send still in flight and starts a new one,
     * so at most one send task is held at a time.
     */
    private void sendDiaryActivityWs() {
        if (wsSendDiaryActivityAsyncTask != null) {
            wsSendDiaryActivityAsyncTask.cancel(true);
            wsSendDiaryActivityAsyncTask = null;
        }

        // When the last load returned null, diaryActivity is null and nothing is sent; the earlier
        // send task has already been cancelled.
        if (diaryActivity != null) {
            wsSendDiaryActivityAsyncTask = new WsSendDiaryActivityAsyncTask();
            wsSendDiaryActivityAsyncTask.setListener(new WsSendDiaryActivityAsyncTask.OnSentDiaryActivityListener() {
                @Override
                public void onSentDiaryActivityListener() {
                    // A successful send opens the "sent" dialog, and a failed one opens the error
                    // dialog.
                    showMessageSend();
                }

                @Override
                public void onSentErrorDiaryActivityListener(String error) {
                    showMessageErrorSend();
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
            // Only the observations text is read from the screen here. Every other field reaches
            // the model through its click handler or picker callback when it changes.
            diaryActivity.setObservations(observationsEditText.getText().toString());

            // Arguments in order: stored session token and the diary object.
            wsSendDiaryActivityAsyncTask.execute(stateStorage.getToken(), diaryActivity);
        }
    }

    /**
     * Shows the sent confirmation as a non-cancelable AlertDialogActivity, started with
     * startActivity, so no result comes back.
     */
    public void showMessageSend() {
        Intent intent = new Intent(getContext(), AlertDialogActivity.class);
        intent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.details_student_diary_activity_dialog_sent_title));
        intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.details_student_diary_activity_dialog_sent_message));
        intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.details_student_diary_activity_dialog_sent_button));
        intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        startActivity(intent);
    }

    /**
     * Shows the send-error dialog in the same way, with the error title, message and button
     * strings.
     */
    public void showMessageErrorSend() {
        Intent intent = new Intent(getContext(), AlertDialogActivity.class);
        intent.putExtra("ExtraNameAlertDialogTitle", getString(R.string.details_student_diary_activity_dialog_sent_error_title));
        intent.putExtra("ExtraNameAlertDialogMessage", getString(R.string.details_student_diary_activity_dialog_sent_error_message));
        intent.putExtra("ExtraNameAlertDialogButtonPos", getString(R.string.details_student_diary_activity_dialog_sent_error_button));
        intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        startActivity(intent);
    }

    /**
     * Hides the soft keyboard using the window token of the host's focused view. When the fragment
     * is detached or no view has focus, a null is dereferenced and the exception is caught and
     * printed, so the call never throws.
     */
    public void closeSoftKeyBoard() {
        try {
            InputMethodManager imm = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(this.getActivity().getCurrentFocus().getWindowToken(), 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
