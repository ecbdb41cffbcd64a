/*
 * Shows the details of one calendar event. newInstance stores the event as a parcelable argument,
 * onCreate reads it back into a field, and onCreateView fills the date, title, place and
 * description views from it. The date block takes one of four layouts, depending on which of the
 * start and finish times exist. Each text field is hidden when its value is null. With no event, a
 * long toast reports an error and the inflated layout is returned unfilled.
 */
package com.dravirio.docentes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dravirio.docentes.models.EventVo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class CalendarEventDetailFragment extends Fragment {
    /**
     * Bundle key under which newInstance stores the event and onCreate reads it back.
     */
    private static final String ARG_EVENT = "arg_event";
    /**
     * Set in onCreate. It stays null when no event was passed, which sends onCreateView to the
     * error toast.
     */
    private EventVo eventVo;

    public static CalendarEventDetailFragment newInstance(EventVo eventVo) {
        CalendarEventDetailFragment fragment = new CalendarEventDetailFragment();
        Bundle args = new Bundle();
        // A null event is not stored, so the bundle stays empty and getParcelable later yields
        // null.
        if (eventVo != null) {
            args.putParcelable(ARG_EVENT, eventVo);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Read here so the field is ready before onCreateView builds the views.
            eventVo = getArguments().getParcelable(ARG_EVENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_calendar_event_detail, container, false);
        TextView tvDate = view.findViewById(R.id.id_text_view_event_calendar_details_date);
        TextView tvDateSeconday = view.findViewById(R.id.id_text_view_event_calendar_details_subdate);
        TextView tvTitle = view.findViewById(R.id.id_text_view_event_calendar_details_title);
        TextView tvPlace = view.findViewById(R.id.id_text_view_event_calendar_details_place);
        TextView tvDescription = view.findViewById(R.id.id_text_view_event_calendar_details_message);

        if (eventVo != null) {
            String dateIni = null;
            String dateFin = null;
            String hourIni = null;
            String hourFin = null;
            // Both formatters use the device locale, so the day and month names, and with them the
            // same-day check below, follow it.
            SimpleDateFormat sdfDate = new SimpleDateFormat("EEEE, dd 'de' MMMM", Locale.getDefault());
            SimpleDateFormat sdfHour = new SimpleDateFormat("HH:mm", Locale.getDefault());
            if (eventVo.getHourInit() != null) {
                Calendar cal = Calendar.getInstance();
                // Times are epoch milliseconds shown in the default time zone. Each end is
                // formatted twice, once as a day and once as HH:mm, and both go through the same
                // label resource.
                cal.setTimeInMillis(eventVo.getHourInit());
                dateIni = getString(R.string.main_calendar_label_date, sdfDate.format(cal.getTime()));
                hourIni = getString(R.string.main_calendar_label_date, sdfHour.format(cal.getTime()));
            }
            if (eventVo.getHourFinish() != null) {
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(eventVo.getHourFinish());
                dateFin = getString(R.string.main_calendar_label_date, sdfDate.format(cal.getTime()));
                hourFin = getString(R.string.main_calendar_label_date, sdfHour.format(cal.getTime()));
            }

            // The same-day test compares the formatted day strings. For example, a start at 09:00
            // and a finish at 17:30 on one day give equal strings, so the date shows once and the
            // hours go in the period line. A finish on the next day gives different strings, so
            // start and finish each get their own line.
            if (dateIni != null && dateFin != null) {
                // Same day: show the date once and the hour range below it
                if (dateIni.equalsIgnoreCase(dateFin)) {
                    tvDate.setText(dateIni);
                    tvDateSeconday.setText(String.format(getString(R.string.details_event_calendar_date_period_hour), hourIni, hourFin));
                } else {
                    tvDate.setText(String.format(getString(R.string.details_event_calendar_date_ini), dateIni, hourIni));
                    tvDateSeconday.setText(String.format(getString(R.string.details_event_calendar_date_fin), dateFin, hourFin));
                }
                tvDate.setVisibility(View.VISIBLE);
                tvDateSeconday.setVisibility(View.VISIBLE);
            } else if (dateIni != null) {
                tvDate.setText(String.format(getString(R.string.details_event_calendar_date_only_ini), dateIni, hourIni));
                tvDate.setVisibility(View.VISIBLE);
                tvDateSeconday.setVisibility(View.GONE);
            } else if (dateFin != null) {
                // A finish-only event reuses the start-only format, filled with the finish date
                // and hour.
                tvDate.setText(String.format(getString(R.string.details_event_calendar_date_only_ini), dateFin, hourFin));
                tvDate.setVisibility(View.VISIBLE);
                tvDateSeconday.setVisibility(View.GONE);
            } else {
                tvDate.setVisibility(View.GONE);
                tvDateSeconday.setVisibility(View.GONE);
            }
            // Only null hides these views, so an empty title, place or description still shows an
            // empty view.
            if (eventVo.getTitle() != null) {
                tvTitle.setText(eventVo.getTitle());
                tvTitle.setVisibility(View.VISIBLE);
            } else {
                tvTitle.setVisibility(View.GONE);
            }
            if (eventVo.getPlace() != null) {
                tvPlace.setText(eventVo.getPlace());
                tvPlace.setVisibility(View.VISIBLE);
            } else {
                tvPlace.setVisibility(View.GONE);
            }
            if (eventVo.getDescription() != null) {
                tvDescription.setText(eventVo.getDescription());
                tvDescription.setVisibility(View.VISIBLE);
            } else {
                tvDescription.setVisibility(View.GONE);
            }
        } else {
            // The view is still returned, with the layout's default content.
            Toast.makeText(getContext(), getString(R.string.details_event_calendar_error), Toast.LENGTH_LONG).show();
        }


        return view;
    }
}
