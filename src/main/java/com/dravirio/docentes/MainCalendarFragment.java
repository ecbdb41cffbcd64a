/*
 * Shows a list of calendar events for one day, one week or one month, filtered by a calendar type
 * that the user picks from a spinner. Each change of period, date step or calendar type first
 * rewrites the shared fields dateIni, dateFin and labelDate through the setDates* methods, then
 * calls updateList(), which sends the token, idSchedule and both millisecond bounds to a
 * background request. That request's listener hands the events to CalendarRecyclerViewAdapter,
 * which sorts and shows them, and a tap on a row opens CalendarEventDetailFragment in a side
 * frame. The calendar types come from a second request whose result fills the type spinner. Both
 * requests are cancelled in onPause and started again in onResume when they had not finished.
 */
package com.dravirio.docentes;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.dravirio.docentes.comunication.WsLoadCalendarEventAsyncTask;
import com.dravirio.docentes.comunication.WsLoadCalendarTypeAsyncTask;
import com.dravirio.docentes.models.CalendarTypeVo;
import com.dravirio.docentes.models.EventVo;
import com.dravirio.docentes.storage.StateStorage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MainCalendarFragment extends Fragment {

    /**
     * Tag under which the detail fragment is placed in the activity's fragment manager.
     */
    private static final String TAG_FRAGMENT_TRANSACTION_CALENDAR_EVENT_DETAIL = "tag_fragment_calendar_event_detail";

    /**
     * Period kinds; the values are consecutive so a spinner position maps to a kind as position +
     * TYPE_DATE_DAY (0 → 100, 1 → 101, 2 → 102).
     */
    private static final int TYPE_DATE_DAY = 100;
    private static final int TYPE_DATE_WEEK = 101;
    private static final int TYPE_DATE_MONTH = 102;

    /**
     * Session token read once in onCreate and passed as the first argument of both requests.
     */
    private String token;
    /**
     * Calendar type sent with the event request; stays -1 until a type is picked in the type
     * spinner.
     */
    private Long idSchedule = -1L;
    /**
     * Start and end of the shown period in epoch milliseconds; -1 means not yet computed, which
     * the step methods check before moving the range.
     */
    private Long dateIni = -1L;
    private Long dateFin = -1L;
    /**
     * Starts as month, matching the period spinner's selection of position 2 in onCreateView.
     */
    private int typeDateSelected = TYPE_DATE_MONTH;

    /**
     * Sorted in place by updateCalendarTypeButton, so its indexes match the positions of the type
     * spinner; null until the type request succeeds.
     */
    private List<CalendarTypeVo> calendarTypeList;
    /**
     * Text of the current period, computed by the setDates* methods and written to
     * labelDateTextView by updateList().
     */
    private String labelDate;

    private RecyclerView calendarRecyclerView;
    private CalendarRecyclerViewAdapter calendarRecyclerViewAdapter;
    private ProgressBar progressBarView;
    private Button selectPeriodDateButton;
    private ImageButton typeCalendarButton;
    private TextView typeCalendarTextView;
    private Spinner typeCalendarSpinner;
    private Spinner selectPeriodSpinner;
    private TextView labelDateTextView;
    private ImageButton nextButton;
    private ImageButton previousButton;

    private WsLoadCalendarEventAsyncTask wsLoadCalendarEventAsyncTask;
    private WsLoadCalendarTypeAsyncTask wsLoadCalendarTypeAsyncTask;
    /**
     * Set in onPause when an event request was cut off, so onResume repeats it once.
     */
    private boolean eventsPendingOnResume = false;

    public MainCalendarFragment() {
    }

    /**
     * Creates the fragment with an empty arguments bundle; no state is passed in.
     */
    public static MainCalendarFragment newInstance() {
        MainCalendarFragment fragment = new MainCalendarFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Context Storage
        token = StateStorage.getInstance(getContext()).getToken();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Finds every view first because the listeners below and the initial load in this method
        // use them.
        View fragmentView = inflater.inflate(R.layout.fragment_main_calendar, container, false);

        calendarRecyclerView = fragmentView.findViewById(R.id.id_recycler_view_calendar);
        progressBarView = (ProgressBar) fragmentView.findViewById(R.id.id_progress_bar_calendar);
        selectPeriodDateButton = (Button) fragmentView.findViewById(R.id.id_button_calendar_period_select);
        selectPeriodSpinner = (Spinner) fragmentView.findViewById(R.id.id_spinner_calendar_period_select);
        labelDateTextView = (TextView) fragmentView.findViewById(R.id.id_text_view_label_date);
        nextButton = fragmentView.findViewById(R.id.id_image_button_calendar_next_month);
        previousButton = fragmentView.findViewById(R.id.id_image_button_calendar_before_month);
        typeCalendarButton = (ImageButton) fragmentView.findViewById(R.id.id_image_button_type_calendar_select);
        typeCalendarTextView = (TextView) fragmentView.findViewById(R.id.id_text_view_label_type_calendar);
        typeCalendarSpinner = (Spinner) fragmentView.findViewById(R.id.id_spinner_type_calendar_select);
        
        selectPeriodDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPeriodSpinner.performClick();
            }
        });
        
        selectPeriodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reloads only when the chosen period differs from the current one, so the
                // setSelection(2) call below, which matches the month default, does not trigger a
                // second load.
                if(typeDateSelected != (position + TYPE_DATE_DAY)){  // Evitar recargar lista si selecciona lo mismo
                    if(position == 0){
                        typeDateSelected = TYPE_DATE_DAY;
                    }else if(position == 1){
                        typeDateSelected = TYPE_DATE_WEEK;
                    }else if(position == 2){
                        typeDateSelected = TYPE_DATE_MONTH;
                    }
                    // The range is reset to the current day, week or month of today, not to the
                    // period that was being shown.
                    setDatesNow();
                    updateList();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The listener is attached before this call so any later change of selection goes through
        // it.
        selectPeriodSpinner.setSelection(2);

        labelDateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the date label cycles day → week → month → day and jumps back to today's
                // period.
                if(typeDateSelected == TYPE_DATE_DAY){
                    typeDateSelected = TYPE_DATE_WEEK;
                }else if(typeDateSelected == TYPE_DATE_WEEK){
                    typeDateSelected = TYPE_DATE_MONTH;
                }else if(typeDateSelected == TYPE_DATE_MONTH){
                    typeDateSelected = TYPE_DATE_DAY;
                }
                setDatesNow();
                updateList();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The range is moved first so updateList() sends the new bounds and shows the new
                // label.
                setDateNext();
                updateList();
            }
        });
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDatePrevious();
                updateList();
            }
        });

        // Starts with an empty adapter so the list can draw before the first response arrives.
        calendarRecyclerViewAdapter = new CalendarRecyclerViewAdapter(new ArrayList<>());
        calendarRecyclerView.setAdapter(calendarRecyclerViewAdapter);

        typeCalendarTextView.setText("Todos");
        typeCalendarTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                typeCalendarSpinner.performClick();
            }
        });

        typeCalendarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                typeCalendarSpinner.performClick();
            }
        });

        // Dates must be set before updateList(), which sends dateIni, dateFin and labelDate; the
        // types load in parallel and their first selection sets idSchedule.
        setDatesNow();
        loadTypeCalendar();
        updateList();

        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Requests interrupted by a pause are started again.
        if (wsLoadCalendarTypeAsyncTask == null && calendarTypeList == null) {
            loadTypeCalendar();
        }
        // The flag is cleared before updateList() so a single resume repeats the event request at
        // most once.
        if (eventsPendingOnResume) {
            eventsPendingOnResume = false;
            updateList();
        }
    }

    @Override
    public void onPause() {

        // Both requests are cancelled and dropped when the fragment pauses, and restarted on resume.
        if (wsLoadCalendarEventAsyncTask != null) {
            // The flag becomes true when cancel(true) returns true and is never cleared here, so a
            // pending reload from an earlier pause is kept.
            eventsPendingOnResume = wsLoadCalendarEventAsyncTask.cancel(true) || eventsPendingOnResume;
            wsLoadCalendarEventAsyncTask = null;
        }

        if (wsLoadCalendarTypeAsyncTask != null) {
            wsLoadCalendarTypeAsyncTask.cancel(true);
            wsLoadCalendarTypeAsyncTask = null;
        }

        super.onPause();
    }

    /**
     * Any running type request is cancelled and dropped first so only one is in flight at a time.
     */
    private void loadTypeCalendar() {

        if (wsLoadCalendarTypeAsyncTask != null) {
            wsLoadCalendarTypeAsyncTask.cancel(true);
            wsLoadCalendarTypeAsyncTask = null;
        }

        wsLoadCalendarTypeAsyncTask = new WsLoadCalendarTypeAsyncTask();

        wsLoadCalendarTypeAsyncTask.setListener(new WsLoadCalendarTypeAsyncTask.OnCalendarTypeLoadedListener() {
            @Override
            public void onCalendarTypeLoadedListener(List<CalendarTypeVo> calendarTypeVoList) {
                calendarTypeList = calendarTypeVoList;
                updateCalendarTypeButton();
            }

            @Override
            public void onCalendarTypeLoadedErrorListener(String error) {
            }

            @Override
            public void onExpiredSession() {
                // Shows the expired-session message, then asks the host activity to log out; the
                // host must be a MainActivity for the cast to work.
                Toast.makeText(getContext(), getString(R.string.main_session_expired), Toast.LENGTH_LONG).show();
                ((MainActivity) getActivity()).goToLogoutExpiredSession();
            }
        });

        wsLoadCalendarTypeAsyncTask.execute(token);
    }

    /**
     * Builds the type spinner from calendarTypeList; does nothing while the list is null.
     */
    private void updateCalendarTypeButton() {

        if (calendarTypeList != null) {

            String[] nameList = new String[calendarTypeList.size()];
            int count = 0;
            int position = 0;

            // Sorting before filling nameList keeps each spinner position equal to the index of
            // the same entry in calendarTypeList, which the selection listener relies on.
            Collections.sort(calendarTypeList);

            for(CalendarTypeVo calendarTypeVo: calendarTypeList){
                nameList[count++] = calendarTypeVo.getCalendarName();

                // The entry whose code is ALL, compared without case, becomes the default
                // selection; with several matches the last one wins, and with none position 0 is
                // used.
                if(calendarTypeVo.getCalendarCode().equalsIgnoreCase("ALL")){
                    position = count - 1;
                }
            }

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, nameList);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            typeCalendarSpinner.setAdapter(dataAdapter);

            typeCalendarSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The position indexes the sorted calendarTypeList, so its schedule id and
                    // name become the filter and the label before the reload.
                    CalendarTypeVo calendarTypeVo = calendarTypeList.get(position);
                    idSchedule = calendarTypeVo.getIdSchedule();
                    typeCalendarTextView.setText(calendarTypeVo.getCalendarName());
                    updateList();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            typeCalendarSpinner.setSelection(position);
        }
    }

    /**
     * Starts an event request for the current filter and range, replacing any request still
     * running.
     */
    private void updateList() {

        // The earlier request is cancelled and dropped, so quick taps on next or previous leave a
        // single request in flight.
        if (wsLoadCalendarEventAsyncTask != null) {
            wsLoadCalendarEventAsyncTask.cancel(true);
            wsLoadCalendarEventAsyncTask = null;
        }

        progressBarView.setVisibility(View.VISIBLE);
        // The label is shown as soon as the request starts, before any events arrive.
        labelDateTextView.setText(labelDate);

        wsLoadCalendarEventAsyncTask = new WsLoadCalendarEventAsyncTask();

        wsLoadCalendarEventAsyncTask.setListener(new WsLoadCalendarEventAsyncTask.OnCalendarEventLoadedListener() {
            @Override
            public void onCalendarEventLoadedListener(List<EventVo> eventVoList) {
                // A null list leaves the rows already shown in place; the progress bar is hidden
                // either way.
                if (eventVoList != null) {
                    updateList(eventVoList);
                }
                progressBarView.setVisibility(View.GONE);
            }

            @Override
            public void onCalendarEventLoadedErrorListener(String error) {
                progressBarView.setVisibility(View.GONE);
            }

            @Override
            public void onExpiredSession() {
                Toast.makeText(getContext(), getString(R.string.main_session_expired), Toast.LENGTH_LONG).show();
                ((MainActivity) getActivity()).goToLogoutExpiredSession();
            }
        });

        // All arguments are passed as strings: the token, idSchedule (-1 when no type is chosen
        // yet) and both bounds in epoch milliseconds.
        wsLoadCalendarEventAsyncTask.execute(
                token,
                idSchedule.toString(),
                dateIni.toString(),
                dateFin.toString());
    }

    /**
     * Configuración de rangos de fecha en hoy
     */
    private void setDatesNow() {
        // Picks the range builder for the current period kind; any other value leaves dates and
        // label unchanged.
        if(typeDateSelected == TYPE_DATE_DAY){
            setDatesNowDay();
        }else if(typeDateSelected == TYPE_DATE_WEEK){
            setDatesNowWeek();
        }else if(typeDateSelected == TYPE_DATE_MONTH){
            setDatesNowMonth();
        }
    }

    /**
     * Configuración de rangos de fecha en hoy para día
     */
    private void setDatesNowDay(){
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE, dd 'de' MMMM", Locale.getDefault());

        // initialize start date
        calendar.set(Calendar.AM_PM, 0);
        // HOUR_OF_DAY is set after AM_PM and HOUR, so Calendar takes the hour from it; the day
        // starts at 00:00:00.001.
        calendar.set(Calendar.HOUR, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 1);
        dateIni = calendar.getTimeInMillis();

        // initialize end date
        calendar.set(Calendar.AM_PM, 1);
        // The end is 23:59:59.000 of the same day, so the range covers one calendar day in the
        // default time zone.
        calendar.set(Calendar.HOUR, 11);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND,59);
        calendar.set(Calendar.MILLISECOND, 0);
        dateFin = calendar.getTimeInMillis();

        // The label shows today's weekday, day and month name in the default locale.
        labelDate = getString(R.string.main_calendar_label_date, simpleDateFormat.format(new Date(dateIni)));
    }

    /**
     * Configuración de rangos de fecha en hoy para semana
     */
    private void setDatesNowWeek(){
        Calendar calendar = Calendar.getInstance();

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM", Locale.getDefault());

        // The weekday is read before the time fields are reset; the range runs from Monday to
        // Sunday.
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        // initialize start date
        calendar.set(Calendar.AM_PM, 0);
        calendar.set(Calendar.HOUR, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 1);

        // Sunday counts as the last day of the week, so it goes back six days; each later weekday
        // goes back one day less, for example Thursday goes back 3.
        if(day == Calendar.SUNDAY){
            calendar.add(Calendar.DAY_OF_YEAR,-6);
            dateIni = calendar.getTimeInMillis();
        }else if(day == Calendar.MONDAY){
            dateIni = calendar.getTimeInMillis();
        }else if(day == Calendar.TUESDAY){
            calendar.add(Calendar.DAY_OF_YEAR,-1);
            dateIni = calendar.getTimeInMillis();
        }else if(day == Calendar.WEDNESDAY){
            calendar.add(Calendar.DAY_OF_YEAR,-2);
            dateIni = calendar.getTimeInMillis();
        }else if(day == Calendar.THURSDAY){
            calendar.add(Calendar.DAY_OF_YEAR,-3);
            dateIni = calendar.getTimeInMillis();
        }else if(day == Calendar.FRIDAY){
            calendar.add(Calendar.DAY_OF_YEAR,-4);
            dateIni = calendar.getTimeInMillis();
        }else if(day == Calendar.SATURDAY){
            calendar.add(Calendar.DAY_OF_YEAR,-5);
            dateIni = calendar.getTimeInMillis();
        }
        // From the Monday start, six days ahead is the Sunday that ends the week, for example
        // Thursday the 14th gives Monday the 11th to Sunday the 17th.
        calendar.add(Calendar.DAY_OF_YEAR,6);


        // initialize end date
        calendar.set(Calendar.AM_PM, 1);
        calendar.set(Calendar.HOUR, 11);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND,59);
        calendar.set(Calendar.MILLISECOND, 0);
        dateFin = calendar.getTimeInMillis();

        // The label shows both ends as day/month; calendar now holds the Sunday end.
        labelDate = getString(R.string.details_event_calenda_date_week, simpleDateFormat.format(new Date(dateIni)), simpleDateFormat.format(calendar.getTime()));
    }

    /**
     * Configuración de rangos de fecha en hoy para mes
     */
    private void setDatesNowMonth(){
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMMM", Locale.getDefault());

        // initialize start date
        calendar.set(Calendar.AM_PM, 0);
        calendar.set(Calendar.HOUR, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 1);
        // DAY_OF_MONTH and DATE are the same field, so the start moves to the first day of the
        // current month at 00:00:00.001.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.DATE, 1);
        dateIni = calendar.getTimeInMillis();

        // initialize end date
        calendar.set(Calendar.AM_PM, 1);
        calendar.set(Calendar.HOUR, 11);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND,59);
        calendar.set(Calendar.MILLISECOND, 0);
        // getActualMaximum gives the month's length, for example 30 for April or 29 for February
        // of a leap year, so the end is the last day at 23:59:59.
        calendar.set(Calendar.DATE,calendar.getActualMaximum(Calendar.DATE));
        dateFin = calendar.getTimeInMillis();

        // The label shows only the month name.
        labelDate = getString(R.string.main_calendar_label_date, simpleDateFormat.format(calendar.getTime()));
    }

    /**
     * Adelantar rangos de fechas web a siguiente elemento (día, semana, mes)
     */
    private void setDateNext() {
        // Steps the range forward by one unit of the current period kind.
        if(typeDateSelected == TYPE_DATE_DAY){
            setDatesNextDay();
        }else if(typeDateSelected == TYPE_DATE_WEEK){
            setDatesNextWeek();
        }else if(typeDateSelected == TYPE_DATE_MONTH){
            setDatesNextMonth();
        }
    }

    /**
     * Adelantar rangos de fechas web a siguiente día
     */
    private void setDatesNextDay() {
        // Falls back to today's range when no range has been set yet, then steps from it.
        if (dateIni == null || dateIni == -1) {
            setDatesNow();
        }

        Calendar calendar = Calendar.getInstance();

        //Inicio (día)
        calendar.setTimeInMillis(dateIni);
        // add carries across month and year ends, so the 31st of December steps to the 1st of
        // January.
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        dateIni = calendar.getTimeInMillis();

        //Fin (día)
        calendar.setTimeInMillis(dateFin);
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        dateFin = calendar.getTimeInMillis();

        // The label is built from the new start day.
        labelDate = getString(R.string.main_calendar_label_date,  new SimpleDateFormat("EEEE, dd 'de' MMMM", Locale.getDefault()).format(new Date(dateIni)));
    }

    /**
     * Adelantar rangos de fechas web a siguiente semana
     */
    private void setDatesNextWeek() {
        if (dateIni == null || dateIni == -1) {
            setDatesNow();
        }

        Calendar calendar = Calendar.getInstance();

        //Inicio (semana)
        calendar.setTimeInMillis(dateIni);
        // Both ends move by seven days, keeping the Monday to Sunday shape.
        calendar.add(Calendar.WEEK_OF_YEAR, 1);
        dateIni = calendar.getTimeInMillis();

        //Fin (semana)
        calendar.setTimeInMillis(dateFin);
        calendar.add(Calendar.WEEK_OF_YEAR, 1);
        dateFin = calendar.getTimeInMillis();

        SimpleDateFormat sdf = new SimpleDateFormat( "dd/MM", Locale.getDefault());
        // calendar still holds the shifted end, so the label reads from the new Monday to the new
        // Sunday.
        labelDate = getString(R.string.details_event_calenda_date_week, sdf.format(new Date(dateIni)), sdf.format(calendar.getTime()));
    }

    /**
     * Adelantar rangos de fechas web a siguiente mes
     */
    private void setDatesNextMonth() {
        if (dateIni == null || dateIni == -1) {
            setDatesNow();
        }

        Calendar calendar = Calendar.getInstance();
        //Inicio (mes)
        calendar.setTimeInMillis(dateIni);
        // Adding a month can clamp the day, so the day is then forced back to 1, for example the
        // 1st of January becomes the 1st of February.
        calendar.add(Calendar.MONTH, 1);
        calendar.set(Calendar.DATE, 1);
        dateIni = calendar.getTimeInMillis();

        //Fin (mes)
        calendar.setTimeInMillis(dateFin);
        calendar.add(Calendar.MONTH, 1);
        // The end is moved a month, which can clamp, for example the 31st of January becomes the
        // 28th of February, and then set to that month's last day.
        calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DATE));
        dateFin = calendar.getTimeInMillis();

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMMM", Locale.getDefault());
        // The label uses the month of the new end date.
        labelDate = getString(R.string.main_calendar_label_date, simpleDateFormat.format(calendar.getTime()));
    }

    /**
     * Retrasar rangos de fechas web a anterior elemento (día, semana, mes)
     */
    private void setDatePrevious() {
        // Steps the range back by one unit of the current period kind.
        if(typeDateSelected == TYPE_DATE_DAY){
            setDatePreviousDay();
        }else if(typeDateSelected == TYPE_DATE_WEEK){
            setDatePreviousWeek();
        }else if(typeDateSelected == TYPE_DATE_MONTH){
            setDatePreviousMonth();
        }
    }

    /**
     * Retrasar rangos de fechas web a anterior día
     */
    private void setDatePreviousDay() {
        // Same fallback to today's range as the forward steps.
        if (dateIni == null || dateIni == -1) {
            setDatesNow();
        }
        Calendar calendar = Calendar.getInstance();

        //Ini (día)
        calendar.setTimeInMillis(dateIni);
        // Both bounds move back one day, so 00:00:00.001 and 23:59:59.000 are kept.
        calendar.add(Calendar.DAY_OF_YEAR, -1);
        dateIni = calendar.getTimeInMillis();

        //Fin (día)
        calendar.setTimeInMillis(dateFin);
        calendar.add(Calendar.DAY_OF_YEAR, -1);
        dateFin = calendar.getTimeInMillis();

        labelDate = getString(R.string.main_calendar_label_date,  new SimpleDateFormat("EEEE, dd 'de' MMMM", Locale.getDefault()).format(new Date(dateIni)));
    }

    /**
     * Retrasar rangos de fechas web a anterior semana
     */
    private void setDatePreviousWeek() {
        if (dateIni == null || dateIni == -1) {
            setDatesNow();
        }
        Calendar calendar = Calendar.getInstance();

        //Ini (semana)
        calendar.setTimeInMillis(dateIni);
        // Both bounds move back seven days, still Monday to Sunday.
        calendar.add(Calendar.WEEK_OF_YEAR, -1);
        dateIni = calendar.getTimeInMillis();

        //Fin (semana)
        calendar.setTimeInMillis(dateFin);
        calendar.add(Calendar.WEEK_OF_YEAR, -1);
        dateFin = calendar.getTimeInMillis();

        SimpleDateFormat sdf = new SimpleDateFormat( "dd/MM", Locale.getDefault());
        labelDate = getString(R.string.details_event_calenda_date_week, sdf.format(new Date(dateIni)), sdf.format(calendar.getTime()));
    }

    /**
     * Retrasar rangos de fechas web a anterior mes
     */
    private void setDatePreviousMonth() {
        if (dateIni == null || dateIni == -1) {
            setDatesNow();
        }
        Calendar calendar = Calendar.getInstance();

        //Ini (mes)
        calendar.setTimeInMillis(dateIni);
        // The start moves back a month and to day 1, for example the 1st of March becomes the 1st
        // of February.
        calendar.add(Calendar.MONTH, -1);
        calendar.set(Calendar.DATE, 1);
        dateIni = calendar.getTimeInMillis();

        //Fin (mes)
        calendar.setTimeInMillis(dateFin);
        // The end moves back a month, where the 31st of March clamps to the last day of February,
        // and is then set to that month's actual last day.
        calendar.add(Calendar.MONTH, -1);
        calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DATE));
        dateFin = calendar.getTimeInMillis();

        labelDate = getString(R.string.main_calendar_label_date,  new SimpleDateFormat("MMMM", Locale.getDefault()).format(calendar.getTime()));
    }

    /**
     * Hands a fresh event list to the adapter after a 200 ms delay, on the looper of the thread
     * that calls it.
     */
    private void updateList(List<EventVo> eventVoList) {

        if (calendarRecyclerViewAdapter != null) {

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The list scrolls to the top before the new rows are shown, so a new period
                    // starts at its first event.
                    calendarRecyclerView.getLayoutManager().scrollToPosition(0);

                    calendarRecyclerViewAdapter.update(eventVoList);
                }
            }, 200);
        }

    }

    /**
     * Opens the detail of one event in the side frame, posting to the main looper so the
     * transaction runs on the UI thread.
     */
    private void showCalendarEventDetailFragment(EventVo eventVo) {


        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                CalendarEventDetailFragment calendarEventDetailFragment;
                FragmentManager fragmentManager;
                FragmentTransaction fragmentTransaction;

                try {
                    fragmentManager = getActivity().getSupportFragmentManager();
                    calendarEventDetailFragment = (CalendarEventDetailFragment) fragmentManager.findFragmentByTag(TAG_FRAGMENT_TRANSACTION_CALENDAR_EVENT_DETAIL);

                    // A new detail fragment is made for each tap and replaces whatever the frame
                    // holds under the same tag.
                    calendarEventDetailFragment = CalendarEventDetailFragment.newInstance(eventVo);

                    fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.id_frame_calendar_content_details, calendarEventDetailFragment, TAG_FRAGMENT_TRANSACTION_CALENDAR_EVENT_DETAIL);

                    fragmentTransaction.commit();

                } catch (Exception e) {
                    // Any failure, for example when the fragment is no longer attached and
                    // getActivity() returns null, is only printed and nothing opens.
                    e.printStackTrace();
                }
            }
        });


    }

    /*******************************************************************/
    /***************************** ADAPTER *****************************/
    /*******************************************************************/

    public class CalendarRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private static final int ITEM_VIEW_TYPE_HEADER = 1;
        private static final int ITEM_VIEW_TYPE_ITEM = 2;

        /**
         * The adapter's own list; update() refills it in place, so lists from callers are copied,
         * not held.
         */
        private List<EventVo> dataList;


        /**
         * The list starts null, so update() creates it on this first call.
         */
        CalendarRecyclerViewAdapter(List<EventVo> dataList) {
            this.update(dataList);
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Inflate the layout corresponding to calendar_item_list
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.calendar_item_list, parent, false);

            // Every row uses the same layout and holder, whatever view type is asked for.
            return new EventViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            EventVo eventVo;

            // The position indexes the sorted dataList, which update() keeps in step with the item
            // count.
            eventVo = dataList.get(position);

            // Atributos en la vista de lista
            {
                EventViewHolder eventViewHolder = (EventViewHolder) holder;

                eventViewHolder.bindEventView(eventVo);

                // The click reads the holder's current event at tap time, so a recycled row opens
                // the event it now shows.
                eventViewHolder.holderView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showCalendarEventDetailFragment(((EventViewHolder) holder).eventVo);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // Reads from dataList, which update() fills in the constructor, so it is never null
            // here.
            return dataList.size();
        }

        /**
         * Adjuntar lista de eventos en el adaptador
         */
        void update(List<EventVo> dataList) {

            // Clears and refills instead of replacing the list, then sorts with EventVo's own
            // ordering and redraws every row.
            if (this.dataList == null) {
                this.dataList = new ArrayList<>();
            }
            this.dataList.clear();
            this.dataList.addAll(dataList);
            Collections.sort(this.dataList);
            notifyDataSetChanged();
        }

        /**
         * EventViewHolder. Esta clase almacena los objetos de la vista
         */
        private class EventViewHolder extends RecyclerView.ViewHolder {

            /**
             * Root view of the row; it takes the click listener and stores the event as its tag.
             */
            private View holderView;

            private TextView dayMonthTextView;
            private TextView dayWeekTextView;
            private TextView titleTextView;

            /**
             * Event bound last to this row; the click handler reads it.
             */
            private EventVo eventVo;


            /**
             * EventViewHolder
             *
             * @param v view del elemento de la lista inflado
             */
            private EventViewHolder(View v) {
                super(v);

                this.holderView = v;

                dayMonthTextView = (TextView) v.findViewById(R.id.id_text_view_item_event_day_month);
                dayWeekTextView = (TextView) v.findViewById(R.id.id_text_view_item_event_day_week);
                titleTextView = (TextView) v.findViewById(R.id.id_text_view_item_event_title);
            }

            /**
             * Fills the row from one event: day of month and weekday from its start time, plus the
             * title.
             */
            private void bindEventView(final EventVo eventVo) {
                holderView.setTag(eventVo);
                this.eventVo = eventVo;
                Long hour = eventVo.getHourInit();

                if(hour != null){
                    // Both texts come from the start time in epoch milliseconds, formatted in the
                    // default locale, for example "05" and the weekday name.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd", Locale.getDefault());
                    dayMonthTextView.setText(String.format("%s", simpleDateFormat.format(new Date(hour))));

                    simpleDateFormat = new SimpleDateFormat("EEEE", Locale.getDefault());
                    dayWeekTextView.setText(String.format("%s", simpleDateFormat.format(new Date(hour))));
                } else {
                    // With no start time the date texts are cleared so a recycled row keeps no
                    // earlier event's date.
                    dayMonthTextView.setText("");
                    dayWeekTextView.setText("");
                }

                titleTextView.setText(eventVo.getTitle());
            }

        }
    }
}
