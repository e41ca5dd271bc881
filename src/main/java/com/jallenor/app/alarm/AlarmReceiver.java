/*
 * Shows a fired alarm's message as a notification; also used by MessagingService for pushes.
 */
package com.jallenor.app.alarm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class AlarmReceiver extends BroadcastReceiver {
    static final String EXTRA_ID = "alarm_id";
    static final String EXTRA_MESSAGE = "alarm_message";
    private static final String CHANNEL = "sg_notifications";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing id extra gives 0, so all such alarms share id 0 and each replaces the previous
        // notification.
        sendNotification(context, intent.getStringExtra(EXTRA_MESSAGE), intent.getIntExtra(EXTRA_ID, 0));
    }

    public static void sendNotification(Context context, String message, int id) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists changes nothing but its name, so running this
            // on every call is harmless.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL,
                    context.getApplicationInfo().loadLabel(context.getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        // Null when the package has no launcher activity, and then the notification has no tap
        // action.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            // The request code is the notification id, so pending intents for different ids stay
            // distinct; FLAG_IMMUTABLE is required on newer Android versions.
            builder.setContentIntent(PendingIntent.getActivity(context, id, launch, PendingIntent.FLAG_IMMUTABLE));
        }
        // notify with an id already shown replaces that notification; setAutoCancel removes it
        // once tapped.
        manager.notify(id, builder.setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(message)
                .setAutoCancel(true)
                .build());
    }
}
