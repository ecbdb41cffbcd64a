/*
 * Posts a notification that tapping opens through the given PendingIntent and that then dismisses
 * itself. The app's notification channel is registered before every post, because from API 26 a
 * notification without a registered channel is not shown. Registering a channel ID that already
 * exists only refreshes its name and description.
 */
package com.dravirio.docentes.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.dravirio.docentes.R;

public class NotificationsHandler {

  public static final String CHANNEL_ID = "DRAVIRIO_CHANNEL";

  private static void createNotificationChannel(final Context context) {
    // Create the NotificationChannel, but only on API 26+
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      CharSequence name = context.getString(R.string.notification_channel_name);
      String description = context.getString(R.string.notification_channel_description);
      int importance = NotificationManager.IMPORTANCE_DEFAULT;
      NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
      channel.setDescription(description);
      // Register the channel with the system
      NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
      notificationManager.createNotificationChannel(channel);
    }
  }

  /**
   * Posting again with the same notificationId replaces the earlier notification rather than
   * adding another.
   */
  public static void createNotification(Integer notificationId, String title, String message, PendingIntent intent, final Context context) {
    createNotificationChannel(context);

    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
      .setSmallIcon(R.drawable.ic_notification)
      .setContentTitle(title)
      .setContentText(message)
      .setPriority(NotificationCompat.PRIORITY_DEFAULT)
      .setContentIntent(intent)
      .setAutoCancel(true);

    NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

    notificationManager.notify(notificationId, builder.build());
  }

}
