/*
 * Shows a date picker and passes the chosen date to a listener as text of the form day/month/year
 * with a fixed 12:00 time. On Jelly Bean and later it builds a spinner-style dialog that opens on
 * the selected date. That dialog forbids dates before a minimum unless the "isPast" argument is
 * true. Older versions fall back to the platform dialog, which reports back through onDateSet. A
 * minimum or selected date that was not set before the dialog is created defaults to now.
 */
package com.dravirio.docentes;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Build;
import android.os.Bundle;

import com.tsongkha.spinnerdatepicker.DatePicker;
import com.tsongkha.spinnerdatepicker.SpinnerDatePickerDialogBuilder;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener{

    private DatePickerListener datePickerListener;
    private Calendar calendarMin;
    private Calendar calendarSelected;

    //Listeners
    public interface DatePickerListener{
        public void returnDateListener(String dateReturn);
    }

    //Listeners methods
    public void setListener(DatePickerListener listener) {
        this.datePickerListener = listener;
    }

    /**
     * Must be called before the dialog is created, because the value is read only in
     * onCreateDialog.
     */
    public void setDateMin(Calendar min) {
        calendarMin = min;
    }

    public void setDateSelected(Calendar selected) {
        calendarSelected = selected;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int yearMin;
        int monthYearMin;
        int dayMin;
        int yearSelected;
        int monthYearSelected;
        int daySelected;

        //Get current date
        if (calendarSelected == null) {
            // Unset calendars default to now, so by default both the lowest allowed date and the
            // starting date are today.
            calendarSelected = Calendar.getInstance();
        }
        if (calendarMin == null) {
            calendarMin = Calendar.getInstance();
        }
        yearMin = calendarMin.get(Calendar.YEAR);
        monthYearMin = calendarMin.get(Calendar.MONTH);
        dayMin = calendarMin.get(Calendar.DAY_OF_MONTH);

        yearSelected = calendarSelected.get(Calendar.YEAR);
        monthYearSelected = calendarSelected.get(Calendar.MONTH);
        daySelected = calendarSelected.get(Calendar.DAY_OF_MONTH);

        // Create and return a new instance of DatePickerDialog
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            SpinnerDatePickerDialogBuilder builder = new SpinnerDatePickerDialogBuilder()
                    .context(getActivity())
                    .callback(new com.tsongkha.spinnerdatepicker.DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            String dateReturn = "";
                            // Calendar months count from zero, hence the +1. For example,
                            // dayOfMonth 7 with monthOfYear 0 gives "7/1/" plus the year and "
                            // 12:00", with no zero padding.
                            dateReturn += dayOfMonth + "/" + (monthOfYear + 1) + "/" + year + " 12:00";
                            if (datePickerListener != null) {
                                datePickerListener.returnDateListener(dateReturn);
                            }
                        }
                    }
                    )
                    .spinnerTheme(R.style.SpinnerDatePickerDialogTheme)
                    .defaultDate(yearSelected, monthYearSelected, daySelected);
            // "isPast" in the arguments lets a past date be picked: no minimum is set then.
            if (getArguments() == null || !getArguments().getBoolean("isPast")) {
                builder.minDate(yearMin, monthYearMin, dayMin);
            }
            return builder.build();
        } else {
            // This dialog opens on the minimum date instead of calendarSelected and sets no lower
            // bound.
            return new DatePickerDialog(getActivity(), R.style.DatePickerDialogTheme, this, yearMin, monthYearMin, dayMin);
        }
    }

    /**
     * Callback of the platform dialog; it builds the same string format as the spinner callback.
     */
    @Override
    public void onDateSet(android.widget.DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        String dateReturn = "";
        dateReturn += dayOfMonth + "/" + (monthOfYear + 1) + "/" + year + " 12:00";
        if (datePickerListener != null) {
            datePickerListener.returnDateListener(dateReturn);
        }
    }
}
