package com.tsongkha.spinnerdatepicker;

import android.content.Context;

/**
 * STAND-IN for the spinner date picker library, served by no registry here: it hands on to the
 * platform's DatePickerDialog, shown in spinner mode by the theme it is given.
 */
public class DatePickerDialog extends android.app.DatePickerDialog {

    public interface OnDateSetListener {
        void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);
    }

    DatePickerDialog(Context context, int theme, final OnDateSetListener callback, int year, int monthOfYear, int dayOfMonth) {
        super(context, theme, callback == null ? null : new android.app.DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(android.widget.DatePicker view, int year, int month, int dayOfMonth) {
                callback.onDateSet(new DatePicker(view), year, month, dayOfMonth);
            }
        }, year, monthOfYear, dayOfMonth);
    }
}
