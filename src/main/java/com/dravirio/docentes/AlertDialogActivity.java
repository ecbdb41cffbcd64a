package com.dravirio.docentes;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows one AlertDialog configured from Intent extras and reports the pressed button through the
 * Activity result: positive RESULT_OK, negative RESULT_CANCELED, neutral 1.
 */
public class AlertDialogActivity extends AppCompatActivity {
    // Constantes static para ser consumidas por las clases que vayan a ejectuar este AlertDialog
    public static final String EXTRA_NAME_TITLE = "ExtraNameAlertDialogTitle";
    public static final String EXTRA_NAME_MESSAGE = "ExtraNameAlertDialogMessage";
    public static final String EXTRA_NAME_BUTTON_POS = "ExtraNameAlertDialogButtonPos";
    public static final String EXTRA_NAME_BUTTON_NEG = "ExtraNameAlertDialogButtonNeg";
    public static final String EXTRA_NAME_BUTTON_NEUTRAL = "ExtraNameAlertDialogButtonNeutral";
    public static final String EXTRA_NAME_IS_CANCELABLE = "ExtraNameAlertDialogIsCancelable";

    // ///////// //
    // Atributos //
    // ///////// //
    private boolean isCancelable;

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
        // Each extra is read only when its key is present. Absent ones stay null, and a null
        // negative or neutral text leaves that button out.
        if (intent.getExtras() != null) {
            alertDialogTitle = intent.getExtras().containsKey(EXTRA_NAME_TITLE) ? intent.getExtras().getString(EXTRA_NAME_TITLE) : null;
            alertDialogMessage = intent.getExtras().containsKey(EXTRA_NAME_MESSAGE) ? intent.getExtras().getString(EXTRA_NAME_MESSAGE) : null;
            alertDialogButtonPos = intent.getExtras().containsKey(EXTRA_NAME_BUTTON_POS) ? intent.getExtras().getString(EXTRA_NAME_BUTTON_POS) : null;
            alertDialogButtonNeg = intent.getExtras().containsKey(EXTRA_NAME_BUTTON_NEG) ? intent.getExtras().getString(EXTRA_NAME_BUTTON_NEG) : null;
            alertDialogButtonNeutral = intent.getExtras().containsKey(EXTRA_NAME_BUTTON_NEUTRAL) ? intent.getExtras().getString(EXTRA_NAME_BUTTON_NEUTRAL) : null;
            // A missing key means cancelable. Only an explicit false makes the dialog
            // non-cancelable.
            isCancelable = !intent.getExtras().containsKey(EXTRA_NAME_IS_CANCELABLE) || intent.getExtras().getBoolean(EXTRA_NAME_IS_CANCELABLE);
        } else {
            // Si no se recibieron parámetros, por defecto se coloca un cancelable
            isCancelable = true;
        }

        // Crear el constructor del objeto AlertDialog.Builder y customizar sus componentes
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // Configurar el objeto de tipo AlertDialog en cuanto a su título, mensaje, icono, y botón
        alertDialogBuilder.setTitle(alertDialogTitle)
                .setMessage(alertDialogMessage)
                .setIcon(R.mipmap.ic_launcher)
                .setPositiveButton(alertDialogButtonPos, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Se realiza una acción determinada cuando haya sido presionado el botón positivo
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                });

        // Solo si !=null se definirá la opción negativa
        if (alertDialogButtonNeg != null) {
            alertDialogBuilder.setNegativeButton(
                    alertDialogButtonNeg,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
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
                            // RESULT_CANCELED + 1 evaluates to 1, which differs from RESULT_OK
                            // (-1) and RESULT_CANCELED (0), so callers can tell the neutral button
                            // apart from the negative one.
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
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });

        // Crear el objeto de tipo AlertDialog y mostrar si no estaba cerrándose la Activity
        if (!isFinishing()) {
            // Skipping show() while finishing avoids attaching a dialog window to an Activity that
            // is being torn down.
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
            // No setResult here, so the caller gets the default RESULT_CANCELED, the same code the
            // negative button sends.
            finish();
        } else {
            super.onBackPressed();
        }
    }
}
