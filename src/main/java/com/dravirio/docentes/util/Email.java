/*
 * Opens a chooser of mail apps prefilled with a mailto address, a subject and a body converted
 * from HTML into styled text. If no app can handle it, a short toast is shown instead of letting
 * ActivityNotFoundException escape.
 */
package com.dravirio.docentes.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.widget.Toast;

import com.dravirio.docentes.R;

public class Email {
  public static void contact(Context context, String email, String subject, String message) {
    Intent intent = new Intent(Intent.ACTION_SENDTO);
    intent.setData(Uri.fromParts("mailto", email, null));
    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
    intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(message));
    try {
      context.startActivity(Intent.createChooser(intent, context.getString(R.string.login_contact_label_email)));
    } catch (ActivityNotFoundException e) {
      Toast.makeText(context, context.getString(R.string.login_contact_email_no_email_client), Toast.LENGTH_SHORT).show();
    }
  }
}
