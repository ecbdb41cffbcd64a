/*
 * Shows a dialog with two date fields and returns the picked dates to the calling activity; the
 * title, message, button labels and cancelability come from Intent extras. onCreate inflates the
 * layout, makes each field open a DatePickerFragment bound to that field, and builds the dialog
 * buttons. The fragment writes the picked day into the field's text, and into the field's tag as
 * epoch milliseconds. The positive button reads both tags back into result extras, so the tags are
 * the only state shared between the picker and the result. The negative button, the neutral button
 * and cancellation each finish with their own result code.
 */
package com.dravirio.docentes;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.tsongkha.spinnerdatepicker.SpinnerDatePickerDialogBuilder;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AlertDialogDatesActivity extends AppCompatActivity {
    // Constantes static para ser consumidas por las clases que vayan a ejectuar este AlertDialog
    public static final String EXTRA_NAME_TITLE = "ExtraNameAlertDialogTitle";
    public static final String EXTRA_NAME_MESSAGE = "ExtraNameAlertDialogMessage";
    public static final String EXTRA_NAME_BUTTON_POS = "ExtraNameAlertDialogButtonPos";
    public static final String EXTRA_NAME_BUTTON_NEG = "ExtraNameAlertDialogButtonNeg";
    public static final String EXTRA_NAME_BUTTON_NEUTRAL = "ExtraNameAlertDialogButtonNeutral";
    public static final String EXTRA_NAME_IS_CANCELABLE = "ExtraNameAlertDialogIsCancelable";
    /**
     * Result extra keys: each carries the epoch milliseconds of a picked day as a Long, or null
     * when that field was never set.
     */
    public static final String EXTRA_NAME_DATE_INI = "ExtraNameAlertDialogDateIni";
    public static final String EXTRA_NAME_DATE_FIN = "ExtraNameAlertDialogDateFin";

    // ///////// //
    // Atributos //
    // ///////// //
    private boolean isCancelable;
    /**
     * Kept as fields because the positive button listener reads their tags long after onCreate
     * returns, once the user has picked dates.
     */
    private EditText dateIniEditText;
    private EditText dateFinEditText;

    // /////////////////////////////////// //
    // Métodos principales de la Activity //
    // /////////////////////////////////// //
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Método principal inicial de la Activity
        super.onCreate(savedInstanceState);

        // Variables
        String alertDialogTitle = null;
        String alertDialogMessage = null;
        String alertDialogButtonPos = null;
        String alertDialogButtonNeg = null;
        String alertDialogButtonNeutral = null;

        // Llenar los objetos con los valores de los extras del Intent (proveniente de otra Activity)
        // En caso que no contenga la key del extra respectivo, se llenará como null
        Intent intent = getIntent();
        // Every value is optional; the negative and neutral buttons are added further down only
        // when their label is present.
        if (intent.getExtras() != null) {
            alertDialogTitle = intent.getExtras().containsKey(EXTRA_NAME_TITLE) ? intent.getExtras().getString(EXTRA_NAME_TITLE) : null;
            alertDialogMessage = intent.getExtras().containsKey(EXTRA_NAME_MESSAGE) ? intent.getExtras().getString(EXTRA_NAME_MESSAGE) : null;
            alertDialogButtonPos = intent.getExtras().containsKey(EXTRA_NAME_BUTTON_POS) ? intent.getExtras().getString(EXTRA_NAME_BUTTON_POS) : null;
            alertDialogButtonNeg = intent.getExtras().containsKey(EXTRA_NAME_BUTTON_NEG) ? intent.getExtras().getString(EXTRA_NAME_BUTTON_NEG) : null;
            alertDialogButtonNeutral = intent.getExtras().containsKey(EXTRA_NAME_BUTTON_NEUTRAL) ? intent.getExtras().getString(EXTRA_NAME_BUTTON_NEUTRAL) : null;
            // Cancelable unless the caller passes false: with the key absent the first operand is
            // already true; with the key present the stored boolean decides, so false gives false
            // and true gives true.
            isCancelable = !intent.getExtras().containsKey(EXTRA_NAME_IS_CANCELABLE) || intent.getExtras().getBoolean(EXTRA_NAME_IS_CANCELABLE);
        } else {
            // Si no se recibieron parámetros, por defecto se coloca un cancelable
            isCancelable = true;
        }

        // Crear el constructor del objeto AlertDialog.Builder y customizar sus componentes
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // Layout
        View dialogView = getLayoutInflater().inflate(R.layout.activity_dialog_dates, null);
        // Putting the inflated view on the builder lets the same dialog hold the two date fields
        // while the title, message and buttons are set below.
        alertDialogBuilder.setView(dialogView);

        // Componentes del layout
        dateIniEditText = (EditText) dialogView.findViewById(R.id.id_edit_text_dialog_dates_date_ini);
        dateFinEditText = (EditText) dialogView.findViewById(R.id.id_edit_text_dialog_dates_date_fin);

        dateIniEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // Shown through the framework fragment manager because DatePickerFragment
                    // extends android.app.DialogFragment; any failure is printed and the field
                    // keeps its previous text and tag.
                    DatePickerFragment date = new DatePickerFragment(AlertDialogDatesActivity.this, dateIniEditText);
                    date.show(getFragmentManager(), "datePicker");
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        // Same flow as the start field, but bound to the end field so that its own tag receives
        // the second date.
        dateFinEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    DatePickerFragment date = new DatePickerFragment(AlertDialogDatesActivity.this,dateFinEditText);
                    date.show(getFragmentManager(), "datePicker");
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        // Configurar el objeto de tipo AlertDialog en cuanto a su título, mensaje, icono, y botón
        alertDialogBuilder.setTitle(alertDialogTitle)
                .setMessage(alertDialogMessage)
                .setIcon(R.mipmap.ic_launcher)
                .setPositiveButton(alertDialogButtonPos, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Se realiza una acción determinada cuando haya sido presionado el botón positivo
                        Intent intent = new Intent();
                        // Casting to Long makes Java choose the Serializable overload of putExtra
                        // instead of unboxing. A field the user never picked has a null tag, so it
                        // is passed on as null instead of throwing.
                        intent.putExtra(EXTRA_NAME_DATE_INI, (Long) dateIniEditText.getTag());
                        intent.putExtra(EXTRA_NAME_DATE_FIN, (Long) dateFinEditText.getTag());
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                });

        // Solo si !=null se definirá la opción negativa
        if (alertDialogButtonNeg != null) {
            alertDialogBuilder.setNegativeButton(
                    alertDialogButtonNeg,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The negative button gives 0; calling cancel also fires the cancel
                            // listener, so finish runs both there and here.
                            setResult(Activity.RESULT_CANCELED);
                            dialog.cancel();
                            finish();
                        }
                    });
        }

        // Solo si !=null se definirá la opción neutra
        if (alertDialogButtonNeutral != null) {
            alertDialogBuilder.setNeutralButton(
                    alertDialogButtonNeutral,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // RESULT_CANCELED + 1 is 1, the same as RESULT_FIRST_USER. It lets the
                            // caller tell the neutral button apart from the negative button and
                            // from a plain cancel, which both give 0.
                            setResult(Activity.RESULT_CANCELED + 1);
                            dialog.cancel();
                            finish();
                        }
                    });
        }

        // Se coloca como cancelable si el dialog puede cerrarse realizando clic en botón back
        alertDialogBuilder.setCancelable(isCancelable);
        // Al cancelarse el dialog se cierra la Activity con el resultado por defecto (RESULT_CANCELED)
        alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            // A cancel reaches here without any setResult call, so the caller gets the activity's
            // default RESULT_CANCELED and no data.
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });

        // Crear el objeto de tipo AlertDialog y mostrar si no estaba cerrándose la Activity
        if (!isFinishing()) {
            // Skips showing the dialog for an activity that is already closing.
            alertDialogBuilder.show();
        }

    }

    // //////////////////////////////////// //
    // Métodos secundarios de la Activity //
    // //////////////////////////////////// //
    @Override
    public void onBackPressed() {
        // Si se indica que el diálogo es cancelable, se realiza el método finish()
        if (isCancelable) {
            // When cancelable, back closes the activity with the default cancelled result;
            // otherwise the default back handling runs.
            finish();
        } else {
            super.onBackPressed();
        }
    }

    // //////////////////// //
    // Método del DatePicker //
    // //////////////////// //
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener{
        /**
         * Null when the fragment comes from the no-argument constructor, which the framework uses
         * when it recreates a fragment. That is why both date callbacks return early on null.
         */
        private EditText editText;
        public DatePickerFragment(){
        }
        public DatePickerFragment(AlertDialogDatesActivity context, EditText editText){
            this.editText = editText;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar currentDate = Calendar.getInstance();
            // The default and the upper bound are both today, read from the same Calendar, so the
            // picker opens on today and cannot go past it.
            int maxYear,
                    maxMonth,
                    maxDay,
                    defaultYear,
                    defaultMonth,
                    defaultDay;
            maxYear = currentDate.get(Calendar.YEAR);
            maxMonth = currentDate.get(Calendar.MONTH);
            maxDay = currentDate.get(Calendar.DAY_OF_MONTH);
            defaultYear = currentDate.get(Calendar.YEAR);
            defaultMonth = currentDate.get(Calendar.MONTH);
            defaultDay = currentDate.get(Calendar.DAY_OF_MONTH);

            // Builds a spinner-style picker from the spinnerdatepicker library, and its callback
            // is the listener given to it here. Months stay zero-based on both sides, as in
            // Calendar (0 is January).
            return new SpinnerDatePickerDialogBuilder()
                    .context(getActivity())
                    .callback(new com.tsongkha.spinnerdatepicker.DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(com.tsongkha.spinnerdatepicker.DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                            if (editText == null) {
                                return;
                            }
                            Calendar selectedDate = Calendar.getInstance();
                            selectedDate.set(Calendar.YEAR,year);
                            selectedDate.set(Calendar.MONTH,monthOfYear);
                            selectedDate.set(Calendar.DAY_OF_MONTH,dayOfMonth);

                            // The time is fixed at 12:00:00, so the stored instant stays on the
                            // same calendar day under any zone offset smaller than twelve hours.
                            selectedDate.set(Calendar.HOUR_OF_DAY, 12);
                            selectedDate.set(Calendar.MINUTE, 0);
                            selectedDate.set(Calendar.SECOND, 0);
                            // The autoboxed Long stored here is what the positive button casts
                            // back; the text below is only for display.
                            editText.setTag(selectedDate.getTimeInMillis());
                            String formatDate = new SimpleDateFormat(getString(R.string.supervised_student_report_dialog_dates_format), Locale.getDefault()).format(new Date(selectedDate.getTimeInMillis()));
                            editText.setText(formatDate);
                        }
                    })
                    .spinnerTheme(R.style.SpinnerDatePickerDialogTheme)
                    .defaultDate(defaultYear, defaultMonth, defaultDay)
                    .maxDate(maxYear, maxMonth, maxDay)
                    .build();
        }

        /**
         * Framework DatePickerDialog callback that mirrors the spinner callback: it stores noon of
         * the chosen day in the tag but formats the text with a different pattern resource.
         */
        @Override
        public void onDateSet(android.widget.DatePicker view, int year, int month, int day) {
            if (editText == null) {
                return;
            }
            Calendar selectedDate = Calendar.getInstance();
            selectedDate.set(Calendar.YEAR,year);
            selectedDate.set(Calendar.MONTH,month);
            selectedDate.set(Calendar.DAY_OF_MONTH,day);

            selectedDate.set(Calendar.HOUR_OF_DAY, 12);
            selectedDate.set(Calendar.MINUTE, 0);
            selectedDate.set(Calendar.SECOND, 0);
            editText.setTag(selectedDate.getTimeInMillis());
            String formatDate = new SimpleDateFormat(getString(R.string.main_tutorials_date_format), Locale.getDefault()).format(new Date(selectedDate.getTimeInMillis()));
            editText.setText(formatDate);
        }
    }
}
