package com.tsongkha.spinnerdatepicker;

/**
 * STAND-IN for the spinner date picker library, served by no registry here: the picker a date
 * was set on, the platform's DatePicker of the dialog.
 */
public class DatePicker {

    final android.widget.DatePicker platformPicker;

    DatePicker(android.widget.DatePicker platformPicker) {
        this.platformPicker = platformPicker;
    }
}
