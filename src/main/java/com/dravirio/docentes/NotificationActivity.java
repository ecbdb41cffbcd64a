/*
 * Sends a tapped push notification to the matching screen in MainActivity. onCreate copies the
 * notification extras into fields. If the showDialog flag is set, it first opens
 * AlertDialogActivity and waits for the choice in onActivityResult; otherwise it routes straight
 * away. goToActivity picks a MainActivity extra from the notification type and starts MainActivity
 * in a cleared task. This activity then finishes, both after routing and after the dialog is
 * cancelled.
 */
package com.dravirio.docentes;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

public class NotificationActivity extends AppCompatActivity {
    // Constantes de envio de extras de notificaciones
    public static final String TEXT_NOTIFICATION = "body";
    public static final String TITLE_NOTIFICATION = "title";
    public static final String TYPE_NOTIFICATION = "TYPE";
    public static final String CODE_NOTIFICATION = "code";
    public static final String CATEGORY_NOTIFICATION = "category";
    public static final String SHOW_DIALOG = "showDialog";
    public static final String LINK_NOTIFICATION = "LINK_ANDROID";

    /**
     * Values expected under the TYPE key; goToActivity compares them case-insensitively, so "pec"
     * or "Pec" would also match.
     */
    public static final String TYPE_NOTIFICATION_DESTINATION_PEC = "PEC";
    public static final String TYPE_NOTIFICATION_DESTINATION_TUTOR = "TUTOR";
    public static final String TYPE_NOTIFICATION_SYSTEM_TO_TUTOR_ABSENCE = "SYS_A_TUTOR_AUSENCIA_INJUSTIFICADA";
    public static final String TYPE_NOTIFICATION_TUTOR_ANNOTATION = "PROF_A_TUTOR_NUEVA_ANOTACION_ALUMNO";
    public static final String TYPE_NOTIFICATION_SYSTEM_TO_PEC_ABSENCE = "SYS_A_PEC_AUSENCIA_INJUSTIFICADA";
    public static final String TYPE_NOTIFICATION_PEC_ANNOTATION = "PROF_A_PEC_NUEVA_ANOTACION_ALUMNO";
    public static final String TYPE_NOTIFICATION_SYSTEM_TO_TUTOR_JUSTIFY_ABSENCE = "FAMILIA_A_TUTOR_AUSENCIA_JUSTIFICADA";
    public static final String TYPE_NOTIFICATION_SEC_TO_TUTOR_ABSENCE = "SECRETARIA_A_TUTOR_AUSENCIA_JUSTIFICADA";
    public static final String TYPE_NOTIFICATION_PEC_TO_TUTOR_JUSTIFY_ABSENCE = "PEC_A_TUTOR_AUSENCIA_JUSTIFICADA";
    public static final String TYPE_NOTIFICATION_FATHER_TO_TUTOR_TUTORIAL_REQUEST = "PADRES_A_PROF_CONVOCATORIA_TUTORIA";
    public static final String TYPE_NOTIFICATION_FATHER_TO_TUTOR_TUTORIAL_ACCEPTED = "PADRES_A_PROF_TUTORIA_ACEPTADA";
    public static final String TYPE_NOTIFICATION_FATHER_TO_TUTOR_TUTORIAL_REJECTED = "PADRES_A_PROF_TUTORIA_RECHAZADA";
    public static final String TYPE_NOTIFICATION_TUTOR_HAS_AN_EMAIL = "HAS_AN_EMAIL";

    /**
     * Keys for the identifiers, which arrive as strings and are parsed to Long in onCreate.
     */
    public static final String ID_STUDENT = "idAlumno";
    public static final String ID_TUTOR = "idTutor";
    public static final String ID_ANNOTATION = "idAnnotation";
    public static final String FAMILY_CODE = "codeFamilia";


    private Long idStudent;
    private Long idTutor;
    private Long idAnotation;

    private Handler handlerCloseNotification;
    private Runnable actionRunnable;

    /**
     * Request code that onActivityResult uses to recognise the dialog's result.
     */
    private static final int REQUEST_CODE_DIALOG = 1112;

    private String title;
    private String messabge;
    private String type;
    private String pluReport;
    private String code;
    private String category;
    private boolean showDialog;

    private String familyCode;
    private Long timeInitialSessionReport;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        // Without extras nothing is read or routed, and finish is not called.
        if (extras != null) {
            title = extras.getString(TITLE_NOTIFICATION);
            // The body stays a local variable because only the dialog uses it.
            String message = extras.getString(TEXT_NOTIFICATION);
            type = extras.getString(TYPE_NOTIFICATION);
            code = extras.getString(CODE_NOTIFICATION);
            category = extras.getString(CATEGORY_NOTIFICATION);
            // A missing flag reads as false, so routing happens at once without the dialog.
            showDialog = extras.getBoolean(SHOW_DIALOG, false);

            // The hasExtra checks leave a field null when its key is absent. When the key is
            // present but its value is null, the "-1" default parses to -1, which fails the
            // idStudent >= 0 checks in goToActivity. For example, "42" becomes 42L, while a
            // non-numeric string makes Long.parseLong throw NumberFormatException.
            if (intent.hasExtra(ID_STUDENT)) {
                idStudent = Long.parseLong(extras.getString(ID_STUDENT, "-1"));
            }
            if (intent.hasExtra(ID_TUTOR)) {
                idTutor = Long.parseLong(extras.getString(ID_TUTOR, "-1"));
            }
            if (intent.hasExtra(ID_ANNOTATION)) {
                idAnotation = Long.parseLong(extras.getString(ID_ANNOTATION, "-1"));
            }
            if (intent.hasExtra(FAMILY_CODE)) {
                // An absent key leaves familyCode null; a key mapped to null yields the empty
                // string.
                familyCode = extras.getString(FAMILY_CODE, "");
            }

            // In the dialog path, finishing waits for onActivityResult. In the direct path the
            // activity finishes right after starting MainActivity.
            if (showDialog) {
                showMessageSend(title, message);
            } else {
                goToActivity();
                finish();
            }
        }
    }

    /**
     * Opens a confirm dialog titled and worded from the notification, labelled "VER" for positive
     * and "CANCELAR" for negative, with the cancelable extra set to false. The extra key names
     * must match the ones AlertDialogActivity reads.
     */
    public void showMessageSend(String title, String message) {
        Intent intent = new Intent(getApplicationContext(), AlertDialogActivity.class);
        intent.putExtra("ExtraNameAlertDialogTitle", title);
        intent.putExtra("ExtraNameAlertDialogMessage", message);
        intent.putExtra("ExtraNameAlertDialogButtonPos", "VER");
        intent.putExtra("ExtraNameAlertDialogButtonNeg", "CANCELAR");
        intent.putExtra("ExtraNameAlertDialogIsCancelable", false);
        // The result comes back to onActivityResult under REQUEST_CODE_DIALOG.
        startActivityForResult(intent, REQUEST_CODE_DIALOG);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK routes and then finishes, and RESULT_CANCELED only finishes. Any other result
        // code leaves this activity open.
        if (requestCode == REQUEST_CODE_DIALOG) {
            if (resultCode == RESULT_OK) {
                goToActivity();
                finish();
            } else if (resultCode == RESULT_CANCELED) {
                finish();
            }
        }
    }

    /**
     * The type is tested against each group in order, and the first match decides the destination;
     * a type matching no group starts nothing. Every branch except the email one also requires
     * idStudent >= 0.
     */
    private void goToActivity() {
        if (type.equalsIgnoreCase(TYPE_NOTIFICATION_TUTOR_ANNOTATION)) {
            //Ir a anotaciones como TUTOR
            if (idStudent >= 0) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("extra_go_to_annotations_id_student", idStudent);
                // The annotation id is passed as read, so it is null when the notification carried
                // no idAnnotation.
                intent.putExtra("extra_go_to_annotations_id_annotation", idAnotation);
                // NEW_TASK with CLEAR_TASK removes the activities already in the task, so
                // MainActivity starts as its only root.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        } else if (type.equalsIgnoreCase(TYPE_NOTIFICATION_PEC_ANNOTATION)) {
            //Ir a anotaciones como PEC
            if (idStudent >= 0) {
                Intent intent = new Intent(this, MainActivity.class);
                // The PEC branch uses its own pair of extra keys, so MainActivity can tell it
                // apart from the tutor annotation case.
                intent.putExtra("extra_go_to_annotations_pec_id_student", idStudent);
                intent.putExtra("extra_go_to_annotations_pec_id_annotation", idAnotation);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        } else if (type.equalsIgnoreCase(TYPE_NOTIFICATION_FATHER_TO_TUTOR_TUTORIAL_REQUEST) ||
                type.equalsIgnoreCase(TYPE_NOTIFICATION_FATHER_TO_TUTOR_TUTORIAL_ACCEPTED) ||
                type.equalsIgnoreCase(TYPE_NOTIFICATION_FATHER_TO_TUTOR_TUTORIAL_REJECTED)) {
            //Ir a tutorías como TUTOR
            if (idStudent >= 0) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("extra_go_to_tutorial_id_student", idStudent);
                // The family code is forwarded as read and can be null or empty.
                intent.putExtra("extra_go_to_tutorial_family_code", familyCode);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        } else if (type.equalsIgnoreCase(TYPE_NOTIFICATION_SYSTEM_TO_TUTOR_ABSENCE) ||
                type.equalsIgnoreCase(TYPE_NOTIFICATION_SYSTEM_TO_TUTOR_JUSTIFY_ABSENCE) ||
                type.equalsIgnoreCase(TYPE_NOTIFICATION_SEC_TO_TUTOR_ABSENCE) ||
                type.equalsIgnoreCase(TYPE_NOTIFICATION_PEC_TO_TUTOR_JUSTIFY_ABSENCE)) {
            //Ir a ausencias como TUTOR
            if (idStudent >= 0) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("extra_go_to_absence_tutor_id_student", idStudent);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        } else if (type.equalsIgnoreCase(TYPE_NOTIFICATION_SYSTEM_TO_PEC_ABSENCE)) {
            //Ir a ausencias como PEC
            if (idStudent >= 0) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("extra_go_to_absence_pec_id_student", idStudent);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        } else if (type.equalsIgnoreCase(TYPE_NOTIFICATION_TUTOR_HAS_AN_EMAIL)) {
            //Ir a comunicaciones
            Intent intent = new Intent(this, MainActivity.class);
            // The type constant itself is the extra's value, which tells MainActivity to open
            // communications.
            intent.putExtra("extra_go_to_communication", TYPE_NOTIFICATION_TUTOR_HAS_AN_EMAIL);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }
}
