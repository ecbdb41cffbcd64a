package com.dravirio.docentes;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Asks who attended as a single choice and returns it under ASSISTANCE as "PADRE", "MADRE",
 * "AMBOS" or "OTROS". The neutral button returns result code 1.
 */
public class AlertDialogAssistanceTutorialActivity extends AppCompatActivity {
    // Constantes static para ser consumidas por las clases que vayan a ejectuar este Activity
    public static final String ASSISTANCE = "assistance";
    // ///////// //
    // Atributos //
    // ///////// //
    private String assistance;
    // /////////////////////////////////// //
    // Métodos principales de la Activity //
    // /////////////////////////////////// //
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Método principal inicial de la Activity
        super.onCreate(savedInstanceState);
        // Crear el constructor del objeto AlertDialog.Builder y customizar sus componentes
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // The order here must match the which indexes mapped in the click listener: 0 father, 1
        // mother, 2 both, 3 others. Reordering one without the other returns the wrong value.
        final CharSequence[] items = {
                getString(R.string.main_tutorials_assitance_dialog_option_father),
                getString(R.string.main_tutorials_assitance_dialog_option_mother),
                getString(R.string.main_tutorials_assitance_dialog_option_both),
                getString(R.string.main_tutorials_assitance_dialog_option_others)};
        // Passing -1 as the checked item starts with nothing selected.
        alertDialogBuilder
                .setTitle(getString(R.string.main_tutorials_assitance_dialog_title))
                .setIcon(R.mipmap.ic_launcher)
                .setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
                    // Selecting a row only records the choice. The dialog stays open until a
                    // button is pressed.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Se realiza una acción determinada cuando haya sido seleccionado alguna de las opciones que se desplieguen
                        if (which == 0) {
                            assistance = "PADRE";
                        } else if (which == 1) {
                            assistance = "MADRE";
                        } else if (which == 2) {
                            assistance = "AMBOS";
                        } else if (which == 3) {
                            assistance = "OTROS";
                        }
                    }
                })
                .setPositiveButton(getString(R.string.main_tutorials_assitance_dialog_button), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Se realiza una acción determinada cuando haya sido presionado el botón positivo
                        Intent intent = new Intent();
                        // If OK is pressed before any option is chosen, assistance is still null
                        // and the extra carries null.
                        intent.putExtra(ASSISTANCE, assistance);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                })
                .setNeutralButton(
                        getString(R.string.main_tutorials_assitance_dialog_button_neutral),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                setResult(Activity.RESULT_CANCELED + 1);
                                dialog.cancel();
                                finish();
                            }
                        });

        // Se coloca como cancelable si el dialog puede cerrarse realizando clic en botón back
        alertDialogBuilder.setCancelable(false);
        // Crear el objeto de tipo AlertDialog y mostrar si no estaba cerrándose la Activity
        if (!isFinishing()) {
            // The dialog is not cancelable, so only OK or the neutral button end this Activity.
            alertDialogBuilder.show();
        }
    }


}
