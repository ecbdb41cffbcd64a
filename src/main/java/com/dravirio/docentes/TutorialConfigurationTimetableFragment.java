/*
 * Lets an educator build a tutorial timetable, either on one picked date or on every chosen
 * weekday of a chosen month, with a start time, a turn length of 15, 30 or 40 minutes and a number
 * of back-to-back turns. Each widget listener stores its selection in a field and then passes
 * calculateTimetable's result to updatePreview, so the preview text always mirrors the current
 * fields. getTutorialsVoList is the public entry: it checks the required selections, reports the
 * first missing one by toast, and only then returns calculateTimetable's list. DatePickerFragment
 * holds a reference back to this fragment and writes the picked date, as milliseconds, into
 * dayMonthEditText's tag, which calculateTimetable reads.
 */
package com.dravirio.docentes;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dravirio.docentes.models.TutorialsVo;
import com.tsongkha.spinnerdatepicker.DatePicker;
import com.tsongkha.spinnerdatepicker.SpinnerDatePickerDialogBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/*
 * Fragment used for configuring time of tutorial
 *
 * Use the factory method {@link TutorialConfigurationTimetableFragment#newInstance} to create instances of this fragment.
 */
public class TutorialConfigurationTimetableFragment extends Fragment {

    private static final String ARG_TUTORIAL = "arg_tutorial";

    private RadioGroup chouseDayOrMonthRadioGroup;
    private View chooseMonthView;
    private View chooseDayWeekView;
    private View chooseDayMonthView;
    private EditText dayMonthEditText;
    private Spinner chooseMonthSpinner;
    private Spinner chooseDaySpinner;
    private Spinner chooseHourIniSpinner;
    private Spinner chooseMinuteIniSpinner;
    private Spinner chooseHourFinSpinner;
    private Spinner chooseMinuteFinSpinner;
    private RadioGroup durationRadioGroup;
    private TextView explicationTextView;
    private TextView numTurnsTextView;
    private TextView numTurnsLessButton;
    private TextView numTurnsMoreButton;
    /**
     * Number of consecutive turns generated per date; it starts at 0, so calculateTimetable yields
     * no tutorials until the more button is pressed, and the less button keeps it from going
     * negative.
     */
    private Integer numTurnsTimes = 0;
    private TextView previewTextView;
    /**
     * Zero-based month in Calendar.MONTH terms, derived as spinner position minus 2; null while
     * the month spinner sits on one of its first two positions.
     */
    private Integer monthSelected;
    /**
     * Holds the raw spinner position, which calculateTimetable compares directly with
     * Calendar.DAY_OF_WEEK, so the weekday spinner's positions must match Calendar's weekday
     * numbers.
     */
    private Integer daySelected;
    /**
     * Start hour parsed from the spinner text and treated as a 24-hour value by
     * calculateTimetable; null means no hour is chosen yet.
     */
    private Integer hourIniSelected;
    private Integer minuteIniSelected;


    /**
     * Default public constructor
     */
    public TutorialConfigurationTimetableFragment() {
        // Required empty public constructor
    }

    /**
     * @return A new instance of fragment TutorialConfigurationTimetableFragment
     */
    public static TutorialConfigurationTimetableFragment newInstance() {
        // The arguments bundle is left empty; nothing in this class reads it back.
        TutorialConfigurationTimetableFragment fragment = new TutorialConfigurationTimetableFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_tutorial_configuration_timetable, container, false);

        // Every view is looked up before any listener is attached, because the listeners reach the
        // other widgets through these fields.
        chouseDayOrMonthRadioGroup = (RadioGroup) view.findViewById(R.id.id_radio_group_configuration_timetable_select);
        chooseMonthView = view.findViewById(R.id.id_view_configuration_timetable_choose_month);
        chooseDayWeekView = view.findViewById(R.id.id_view_configuration_timetable_choose_day_week);
        chooseDayMonthView = view.findViewById(R.id.id_view_configuration_timetable_choose_day_month);
        dayMonthEditText = (EditText) view.findViewById(R.id.main_tutorial_configuration_timetable_select_day_month);
        chooseMonthSpinner = (Spinner) view.findViewById(R.id.id_spinner_configuration_timetable_choose_month);
        chooseDaySpinner = (Spinner) view.findViewById(R.id.id_spinner_configuration_timetable_choose_day);
        chooseHourIniSpinner = (Spinner) view.findViewById(R.id.id_spinner_configuration_timetable_choose_time_ini_hour);
        chooseMinuteIniSpinner = (Spinner) view.findViewById(R.id.id_spinner_configuration_timetable_choose_time_ini_min);
        chooseHourFinSpinner = (Spinner) view.findViewById(R.id.id_spinner_configuration_timetable_choose_time_fin_hour);
        chooseMinuteFinSpinner = (Spinner) view.findViewById(R.id.id_spinner_configuration_timetable_choose_time_fin_min);
        previewTextView = (TextView) view.findViewById(R.id.id_text_view_preview);
        durationRadioGroup = (RadioGroup) view.findViewById(R.id.id_radio_group_configuration_timetable_select_duration);
        numTurnsTextView = (TextView) view.findViewById(R.id.id_text_view_configuration_timetable_num_turns_time);
        numTurnsLessButton = (TextView) view.findViewById(R.id.id_button_student_configuration_timetable_turn_less);
        numTurnsMoreButton = (TextView) view.findViewById(R.id.id_button_student_configuration_timetable_turn_more);
        explicationTextView = (TextView) view.findViewById(R.id.id_text_view_student_configuration_timetable_explication);

        // Starts with the 40-minute wording, which matches the duration calculateTimetable falls
        // back to when neither the 15 nor the 30 button is checked.
        explicationTextView.setText(getString(R.string.main_tutorial_configuration_timetable_time_explication, getString(R.string.main_tutorial_configuration_timetable_select_dutation_40)));

        // Radio Group that allows to choose if educator wants to configure timetable by weekly/monthly days or by one day of the month
        chouseDayOrMonthRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int position) {
                // Hide or show the relevant views in this section depending on the checked option
                if (position == R.id.id_radio_button_configuration_timetable_select_day) {
                    chooseMonthView.setVisibility(View.GONE);
                    chooseDayWeekView.setVisibility(View.GONE);
                    chooseDayMonthView.setVisibility(View.VISIBLE);
                } else {
                    chooseMonthView.setVisibility(View.VISIBLE);
                    chooseDayWeekView.setVisibility(View.VISIBLE);
                    chooseDayMonthView.setVisibility(View.GONE);
                }
                // Rebuilt because switching mode changes which stored selections
                // calculateTimetable reads.
                updatePreview(calculateTimetable());
            }
        });
        // Listener for the field used for choosing the day of the month used
        dayMonthEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Show a date chooser
                try {
                    // The dialog gets a reference to this fragment so its date callback can fill
                    // dayMonthEditText and refresh this preview.
                    DialogFragment datePickerFragment = new DatePickerFragment(TutorialConfigurationTimetableFragment.this);
                    // DatePickerFragment is a platform android.app.DialogFragment, so it is shown
                    // through the activity's platform FragmentManager, and only while this
                    // fragment is attached to an activity.
                    if (getActivity() != null) {
                        datePickerFragment.show(getActivity().getFragmentManager(), "datePicker");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Listener for RadioGroup used for choosing the duration of each turn
        durationRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Change label for explanation correspondingly
                if (i == R.id.id_radio_button_configuration_timetable_select_duration_15) {
                    explicationTextView.setText(getString(R.string.main_tutorial_configuration_timetable_time_explication, getString(R.string.main_tutorial_configuration_timetable_select_dutation_15)));
                } else if (i == R.id.id_radio_button_configuration_timetable_select_duration_30) {
                    explicationTextView.setText(getString(R.string.main_tutorial_configuration_timetable_time_explication, getString(R.string.main_tutorial_configuration_timetable_select_dutation_30)));
                } else {
                    explicationTextView.setText(getString(R.string.main_tutorial_configuration_timetable_time_explication, getString(R.string.main_tutorial_configuration_timetable_select_dutation_40)));
                }
                updatePreview(calculateTimetable());
            }
        });
        // Button for decreasing number of turns
        numTurnsLessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Handle cases and show results
                if (numTurnsTimes > 0) {
                    numTurnsTimes--;
                }
                // The plural resource chooses its form from the count, so 1 and 2 turns get
                // different wording.
                numTurnsTextView.setText(getResources().getQuantityString(R.plurals.main_tutorial_configuration_timetable_times, numTurnsTimes, numTurnsTimes));
                updatePreview(calculateTimetable());
            }
        });
        // Button for increasing number of turns
        numTurnsMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Handle cases and show results
                numTurnsTimes++;
                numTurnsTextView.setText(getResources().getQuantityString(R.plurals.main_tutorial_configuration_timetable_times, numTurnsTimes, numTurnsTimes));
                updatePreview(calculateTimetable());
            }
        });
        // Listener for one of the Spinners used to configure timetable of tutorial
        AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Ignore choosing null element, and asociate choices to elem in arrays
                if (i > 1) {
                    if (adapterView.getId() == R.id.id_spinner_configuration_timetable_choose_month) {
                        monthSelected = i - 2;
                    } else if (adapterView.getId() == R.id.id_spinner_configuration_timetable_choose_day) {
                        daySelected = i;
                    } else if (adapterView.getId() == R.id.id_spinner_configuration_timetable_choose_time_ini_hour) {
                        // Hours and minutes come from the item text, not the position, so those
                        // spinner entries must be plain integers or parseInt throws
                        // NumberFormatException.
                        hourIniSelected = Integer.parseInt(chooseHourIniSpinner.getSelectedItem().toString());
                    } else if (adapterView.getId() == R.id.id_spinner_configuration_timetable_choose_time_ini_min) {
                        minuteIniSelected = Integer.parseInt(chooseMinuteIniSpinner.getSelectedItem().toString());
                    }
                } else {
                    // In case selected position is 1 (so null element) set selection to the first one, so it is not needed to click it twice
                    if (i == 1) {
                        if (adapterView.getId() == R.id.id_spinner_configuration_timetable_choose_month) {
                            // Moving to position 0 fires this listener again with i = 0, and that
                            // pass clears the stored value through the branch below.
                            chooseMonthSpinner.setSelection(0);
                        } else if (adapterView.getId() == R.id.id_spinner_configuration_timetable_choose_day) {
                            chooseDaySpinner.setSelection(0);
                        } else if (adapterView.getId() == R.id.id_spinner_configuration_timetable_choose_time_ini_hour) {
                            chooseHourIniSpinner.setSelection(0);
                        } else if (adapterView.getId() == R.id.id_spinner_configuration_timetable_choose_time_ini_min) {
                            chooseMinuteIniSpinner.setSelection(0);
                        } else if (adapterView.getId() == R.id.id_spinner_configuration_timetable_choose_time_fin_hour) {
                            chooseHourFinSpinner.setSelection(0);
                        } else if (adapterView.getId() == R.id.id_spinner_configuration_timetable_choose_time_fin_min) {
                            chooseMinuteFinSpinner.setSelection(0);
                        }
                    }

                    // Set deleted variable to null
                    if (adapterView.getId() == R.id.id_spinner_configuration_timetable_choose_month) {
                        monthSelected = null;
                    } else if (adapterView.getId() == R.id.id_spinner_configuration_timetable_choose_day) {
                        daySelected = null;
                    } else if (adapterView.getId() == R.id.id_spinner_configuration_timetable_choose_time_ini_hour) {
                        hourIniSelected = null;
                    } else if (adapterView.getId() == R.id.id_spinner_configuration_timetable_choose_time_ini_min) {
                        minuteIniSelected = null;
                    }
                }
                updatePreview(calculateTimetable());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Clears only monthSelected, whichever of the six spinners reports that nothing is
                // selected.
                monthSelected = null;
            }
        };

        // Set OnSelectedItemListener to all spinners
        chooseMonthSpinner.setOnItemSelectedListener(spinnerListener);
        chooseDaySpinner.setOnItemSelectedListener(spinnerListener);
        chooseHourIniSpinner.setOnItemSelectedListener(spinnerListener);
        chooseMinuteIniSpinner.setOnItemSelectedListener(spinnerListener);
        chooseHourFinSpinner.setOnItemSelectedListener(spinnerListener);
        chooseMinuteFinSpinner.setOnItemSelectedListener(spinnerListener);

        return view;
    }

    /**
     * Updates the preview with the list of tutorial that will be saved if 'Save' button is pushed
     *
     * @param tutorialsVoList is the list of tutorials
     */
    private void updatePreview(List<TutorialsVo> tutorialsVoList) {
        // Output is the title followed by one line per tutorial with its date, start and end
        // strings; an empty list leaves only the title.
        StringBuilder previewText = new StringBuilder();

        previewText.append(getString(R.string.main_tutorial_configuration_timetable_previes_title));

        // Iterate through list and add line to preview
        for (TutorialsVo tutorialsVo : tutorialsVoList) {
            previewText.append(" - ");
            previewText.append(tutorialsVo.getDateString());
            previewText.append(", de ");
            previewText.append(tutorialsVo.getTimeInitialString());
            previewText.append(" a ");
            previewText.append(tutorialsVo.getTimeFinalString());
            previewText.append(" \n");
        }

        previewTextView.setText(previewText.toString());
    }

    /**
     * Returns a list of TutorialsVo objects according to previous selections made by educator
     *
     * @return list of TutorialsVo objects (not saved in database yet)
     */
    public List<TutorialsVo> getTutorialsVoList() {
        // Checks run in a fixed order and only the first missing selection is reported; in that
        // case the empty list is returned without calculating anything.
        List<TutorialsVo> tutorialsVoList = new ArrayList<>();
        boolean everythingExists = true;

        if (chouseDayOrMonthRadioGroup.getCheckedRadioButtonId() == R.id.id_radio_button_configuration_timetable_select_day) {
            // In single-day mode the picked date exists only as the edit text's tag, set by
            // DatePickerFragment.
            if (dayMonthEditText.getTag() == null) {
                everythingExists = false;
                Toast.makeText(getContext(), getText(R.string.main_tutorial_configuration_timetable_no_day_month), Toast.LENGTH_SHORT).show();
            } else if (hourIniSelected == null) {
                everythingExists = false;
                Toast.makeText(getContext(), getText(R.string.main_tutorial_configuration_timetable_no_hour_ini), Toast.LENGTH_SHORT).show();
            } else if (minuteIniSelected == null) {
                everythingExists = false;
                Toast.makeText(getContext(), getText(R.string.main_tutorial_configuration_timetable_no_minute_ini), Toast.LENGTH_SHORT).show();
            }
        } else {
            if (monthSelected == null) {
                everythingExists = false;
                Toast.makeText(getContext(), getText(R.string.main_tutorial_configuration_timetable_no_month), Toast.LENGTH_SHORT).show();
            } else if (daySelected == null) {
                everythingExists = false;
                Toast.makeText(getContext(), getText(R.string.main_tutorial_configuration_timetable_no_day), Toast.LENGTH_SHORT).show();
            } else if (hourIniSelected == null) {
                everythingExists = false;
                Toast.makeText(getContext(), getText(R.string.main_tutorial_configuration_timetable_no_hour_ini), Toast.LENGTH_SHORT).show();
            } else if (minuteIniSelected == null) {
                everythingExists = false;
                Toast.makeText(getContext(), getText(R.string.main_tutorial_configuration_timetable_no_minute_ini), Toast.LENGTH_SHORT).show();
            }
        }

        // Even with every input present the list is empty while numTurnsTimes is 0.
        if (everythingExists)
            tutorialsVoList = calculateTimetable();

        return tutorialsVoList;
    }

    /**
     * Returns a list of TutorialsVo objects according to previous selections made by educator
     *
     * @return list of TutorialsVo objects (not saved in database yet)
     */
    private List<TutorialsVo> calculateTimetable() {
        // Unlike getTutorialsVoList it shows no message for missing inputs, since it runs on every
        // widget change; it just returns an empty list.
        List<TutorialsVo> tutorialsVoList = new ArrayList<>();
        boolean everythingExists = true;

        if (chouseDayOrMonthRadioGroup.getCheckedRadioButtonId() == R.id.id_radio_button_configuration_timetable_select_day) {
            // The tag is cast to Long, so DatePickerFragment must store a long value there; before
            // any date is picked the tag is null.
            Long dateInMillis = (Long) dayMonthEditText.getTag();
            if (dateInMillis != null && hourIniSelected != null && minuteIniSelected != null) {
                TutorialsVo tutorialsVo;
                Integer minutesDurationTurn;

                // Any state other than the 15 or 30 button, including nothing checked, gives 40
                // minutes.
                if (durationRadioGroup.getCheckedRadioButtonId() == R.id.id_radio_button_configuration_timetable_select_duration_15) {
                    minutesDurationTurn = 15;
                } else if (durationRadioGroup.getCheckedRadioButtonId() == R.id.id_radio_button_configuration_timetable_select_duration_30) {
                    minutesDurationTurn = 30;
                } else {
                    minutesDurationTurn = 40;
                }


                tutorialsVo = new TutorialsVo();
                Calendar calendarDate = Calendar.getInstance();
                calendarDate.setTimeInMillis(dateInMillis);

                // Turn hour to 12-hour format
                if (hourIniSelected > 0 && hourIniSelected <= 12) {
                    calendarDate.set(Calendar.HOUR, hourIniSelected);
                    calendarDate.set(Calendar.AM_PM, 0);
                } else {
                    calendarDate.set(Calendar.HOUR, hourIniSelected - 12);
                    calendarDate.set(Calendar.AM_PM, 1);
                }
                // HOUR and AM_PM are set first, but Calendar resolves the hour from the most
                // recently set hour field, so this HOUR_OF_DAY value decides it and the start hour
                // is hourIniSelected in 24-hour form.
                calendarDate.set(Calendar.HOUR_OF_DAY, hourIniSelected);
                calendarDate.set(Calendar.MINUTE, minuteIniSelected);
                // Seconds and milliseconds are zeroed so turn boundaries fall on whole minutes;
                // the picker's stored time still carries the current millisecond.
                calendarDate.set(Calendar.SECOND, 0);
                calendarDate.set(Calendar.MILLISECOND, 0);

                // For each turn according to number of turns
                for (int i = 0; i < numTurnsTimes; i++) {
                    TutorialsVo tutorialsVo2 = new TutorialsVo();

                    // Set new date according to calendarDate
                    tutorialsVo2.setDate(calendarDate.getTimeInMillis());
                    tutorialsVo2.setTimeInitial(calendarDate.getTimeInMillis());
                    calendarDate.add(Calendar.MINUTE, minutesDurationTurn);
                    tutorialsVo2.setTimeFinal(calendarDate.getTimeInMillis());

                    tutorialsVoList.add(tutorialsVo2);
                }
            }
        } else {
            // Same order of checks as the monthly branch of getTutorialsVoList, without toasts.
            if (monthSelected == null) {
                everythingExists = false;
            } else if (daySelected == null) {
                everythingExists = false;
            } else if (hourIniSelected == null) {
                everythingExists = false;
            } else if (minuteIniSelected == null) {
                everythingExists = false;
            }

            if (everythingExists) {
                Calendar calendar = Calendar.getInstance();
                Long dateInMillis = calendar.getTimeInMillis();
                // A month earlier than the current one is taken as next year: in November (10),
                // choosing March (2) adds a year and then jumps to 1 March, while choosing
                // November keeps today, so dates already past this month are skipped.
                if (monthSelected < calendar.get(Calendar.MONTH))
                    calendar.add(Calendar.YEAR, 1); // Ensure always start now
                // MONTH and DAY_OF_MONTH are both set before the next get, so the current day of
                // month is never applied to the new month on its own.
                if (monthSelected != calendar.get(Calendar.MONTH)) {
                    calendar.set(Calendar.MONTH, monthSelected);
                    calendar.set(Calendar.DAY_OF_MONTH, 1);
                }

                // Increase date until it is the same day of the week as daySelected
                while (calendar.get(Calendar.DAY_OF_WEEK) != daySelected) {
                    calendar.add(Calendar.DATE, 1);
                }

                TutorialsVo tutorialsVo;
                Integer minutesDurationTurn;

                if (durationRadioGroup.getCheckedRadioButtonId() == R.id.id_radio_button_configuration_timetable_select_duration_15) {
                    minutesDurationTurn = 15;
                } else if (durationRadioGroup.getCheckedRadioButtonId() == R.id.id_radio_button_configuration_timetable_select_duration_30) {
                    minutesDurationTurn = 30;
                } else {
                    minutesDurationTurn = 40;
                }

                // For each selected date in month selected
                while (calendar.get(Calendar.MONTH) == monthSelected) {

                    // Turn hour to 12-hour format
                    if (hourIniSelected > 0 && hourIniSelected <= 12) {
                        calendar.set(Calendar.HOUR, hourIniSelected);
                        calendar.set(Calendar.AM_PM, 0);
                    } else {
                        calendar.set(Calendar.HOUR, hourIniSelected - 12);
                        calendar.set(Calendar.AM_PM, 1);
                    }
                    // As in the single-day branch, the last-set HOUR_OF_DAY decides the hour.
                    calendar.set(Calendar.HOUR_OF_DAY, hourIniSelected);
                    calendar.set(Calendar.MINUTE, minuteIniSelected);
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);

                    // For each turn according to number of turns
                    for (int i = 0; i < numTurnsTimes; i++) {
                        TutorialsVo tutorialsVo2 = new TutorialsVo();

                        // Set new date according to calendarDate
                        tutorialsVo2.setDate(calendar.getTimeInMillis());
                        tutorialsVo2.setTimeInitial(calendar.getTimeInMillis());
                        calendar.add(Calendar.MINUTE, minutesDurationTurn);
                        tutorialsVo2.setTimeFinal(calendar.getTimeInMillis());

                        tutorialsVoList.add(tutorialsVo2);
                    }
                    // Return to this date's start, since the turns may have crossed midnight.
                    calendar.add(Calendar.MINUTE, -minutesDurationTurn * numTurnsTimes);
                    // Adding days instead of setting fields lets a step out of December roll into
                    // January of the next year, which also ends the loop.
                    calendar.add(Calendar.DAY_OF_YEAR, 7);
                }
            }
        }

        return tutorialsVoList;
    }

    // --------------------------------------- INNER CLASSES ---------------------------------------------------------

    /**
     * @class Fragment that shows a dialog to choose a date. To show use: {@link DatePickerFragment#show}
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        /**
         * Set only by the one-argument constructor; when the dialog is created through the empty
         * constructor it stays null and both date callbacks return without doing anything.
         */
        private TutorialConfigurationTimetableFragment fragment;

        public DatePickerFragment() {
            // Required empty public constructor
        }

        public DatePickerFragment(TutorialConfigurationTimetableFragment fragment) {
            this.fragment = fragment;
        }


        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();

            // Set range of dates allowed
            int yearIni = c.get(Calendar.YEAR);
            int monthIni = c.get(Calendar.MONTH);
            int dayIni = c.get(Calendar.DAY_OF_MONTH);

            // Today serves as both the default and the earliest allowed date, so past days cannot
            // be picked.
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            return new SpinnerDatePickerDialogBuilder()
                    .context(getActivity())
                    .callback(new com.tsongkha.spinnerdatepicker.DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            if (fragment == null) {
                                return;
                            }
                            // Only the date matters here, since calculateTimetable replaces the
                            // noon time with the selected start time.
                            Calendar calendar = Calendar.getInstance();
                            // Set the chosen date at 12:00:00
                            calendar.set(Calendar.YEAR, year);
                            calendar.set(Calendar.MONTH, monthOfYear);
                            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                            calendar.set(Calendar.HOUR_OF_DAY, 12);
                            calendar.set(Calendar.MINUTE, 0);
                            calendar.set(Calendar.SECOND, 0);

                            // Set tag to dayMonthEditText, so it can be obtained later
                            fragment.dayMonthEditText.setTag(calendar.getTimeInMillis());
                            SimpleDateFormat dateFormat = new SimpleDateFormat(getString(R.string.main_tutorials_date_format), Locale.getDefault());
                            String stringDate = dateFormat.format(new Date(calendar.getTimeInMillis()));
                            fragment.dayMonthEditText.setText(stringDate);
                            // Picking a date fires none of the parent's own listeners, so the
                            // preview must be refreshed here.
                            fragment.updatePreview(fragment.calculateTimetable());
                        }
                    })
                    .spinnerTheme(R.style.SpinnerDatePickerDialogTheme)
                    .defaultDate(year, month, day)
                    .minDate(yearIni, monthIni, dayIni)
                    .build();
        }

        @Override
        public void onDateSet(android.widget.DatePicker view, int year, int month, int day) {
            if (fragment == null) {
                return;
            }
            Calendar calendar = Calendar.getInstance();
            // Set the chosen date at 12:00:00
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, day);
            calendar.set(Calendar.HOUR_OF_DAY, 12);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);

            // Set tag to dayMonthEditText, so it can be obtained later
            fragment.dayMonthEditText.setTag(calendar.getTimeInMillis());
            SimpleDateFormat dateFormat = new SimpleDateFormat(getString(R.string.main_tutorials_date_format), Locale.getDefault());
            String stringDate = dateFormat.format(new Date(calendar.getTimeInMillis()));
            fragment.dayMonthEditText.setText(stringDate);
            fragment.updatePreview(fragment.calculateTimetable());
        }
    }
}
