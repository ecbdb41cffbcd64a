/*
 * Lets the user pick one PDF from a list supplied by the caller and returns both the chosen file
 * name and its attachment id. The incoming string array alternates id and file name. onCreate
 * splits it into a name-to-id map and an adapter of names, then shows a dialog that cannot be
 * cancelled. Tapping a row looks up the id by the row's name and finishes with RESULT_OK. The
 * cancel button, or an Intent with no extras, finishes without setting a result.
 */
package com.dravirio.docentes;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;
import java.util.Map;

public class AlertDialogListActivity extends AppCompatActivity {
    // EXTRAS /////////////////////////////////////////////////////////////////////////////////////
    public static final String EXTRA_NAME_ATTACHMENT_PDF = "ExtraNameAlertDialogAttachmentPdf";
    public static final String EXTRA_NAME_ATTACHMENT_ID = "ExtraNameAlertDialogAttachmentId";
    public static final String EXTRA_NAME_ATTACHMENT_FILE_NAME = "ExtraNameAlertDialogAttachmentFileName";

    // Atributos //////////////////////////////////////////////////////////////////////////////////
    private Map<String, String> attachmentPdfMap;
    /**
     * Holds the latest id while the array is paired, then is reused for the id of the tapped row.
     */
    private String keyAttachmentId;

    // Métodos principales -----------------------------------------------------------------------//
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Llenar los objetos con los valores de los extras del Intent (proveniente de otra Activity) --------------------------------------------------
        // En caso que no contenga la key del extra respectivo, se llenará como null
        Intent intent = getIntent();
        if (intent.getExtras() != null) {
            String[] dataAttachmentPdf = intent.getExtras().containsKey(EXTRA_NAME_ATTACHMENT_PDF) ? intent.getExtras().getStringArray(EXTRA_NAME_ATTACHMENT_PDF) : null;
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setIcon(R.mipmap.ic_launcher);
            alertDialogBuilder.setTitle(getString(R.string.message_dialog_select_file));
            final ArrayAdapter<String> dataAttachmentPdfAdapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_singlechoice);
            attachmentPdfMap = new HashMap<>();
            // Los elementos vienen en pares: id del adjunto seguido del nombre del PDF
            int indexRow = 0;
            // For example, {"7", "a.pdf", "9", "b.pdf"} gives the map a.pdf→7, b.pdf→9 and the
            // rows a.pdf and b.pdf. A trailing id with no name is never added, and a repeated name
            // shows twice but maps to its last id.
            for (String item : dataAttachmentPdf) {
                if (indexRow % 2 == 0) {
                    keyAttachmentId = item;
                } else {
                    attachmentPdfMap.put(item, keyAttachmentId);
                    dataAttachmentPdfAdapter.add(item);
                }
                indexRow++;
            }
            // No setResult here, so the caller gets the default RESULT_CANCELED.
            alertDialogBuilder.setNegativeButton(getString(R.string.message_dialog_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            dialog.cancel();
                            finish();
                        }
                    });
            alertDialogBuilder.setAdapter(dataAttachmentPdfAdapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int position) {
                    String rowValue = dataAttachmentPdfAdapter.getItem(position);
                    keyAttachmentId = attachmentPdfMap.get(rowValue);
                    Intent intent = new Intent();
                    intent.putExtra(EXTRA_NAME_ATTACHMENT_ID, keyAttachmentId);
                    // The chosen name goes back under the same key that carried the input array,
                    // now as a single string instead of an array.
                    intent.putExtra(EXTRA_NAME_ATTACHMENT_PDF, rowValue);
                    setResult(Activity.RESULT_OK, intent);
                    dialog.dismiss();
                    dialog.cancel();
                    finish();
                }
            });
            // Not cancelable, so back does not dismiss it; only the cancel button or a row tap
            // closes it.
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.show();
        } else {
            // With no extras nothing is shown, and the activity closes with the default cancelled
            // result.
            finish();
        }
    }
}
