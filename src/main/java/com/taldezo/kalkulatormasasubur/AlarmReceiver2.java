/*
 * Posts the fixed-text notification for the renewal alarm that AlarmBoot sets at the stored
 * milisalarmhyad time, asking for a new HPHT. Unlike AlarmReceiver, it checks no date and posts
 * every time it fires. Building, channel set-up and posting follow the same steps as the daily
 * notification, under a separate channel id.
 */
package com.taldezo.kalkulatormasasubur;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

public class AlarmReceiver2 extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent intent2 = new Intent(context, MainActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(intent2);
        // Request code 0 and the same MainActivity stack match what AlarmReceiver builds, so both
        // notifications resolve to the same PendingIntent, updated in place by
        // FLAG_UPDATE_CURRENT.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder notificationBuilder = new Notification.Builder(context);
        Notification notification = notificationBuilder.setContentTitle("Masa subur sudah lewat jauh")
                .setContentText("Silakan masukkan HPHT yang baru")
                .setSmallIcon(R.drawable.notifikasi)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.ic_launcher))
                .setAutoCancel(true)
                .setVibrate(new long[]{150, 300, 150, 400})
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setShowWhen(true)
                .setContentIntent(resultPendingIntent)
                .build();

        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel id differs from the daily one, so on Android 8.0 and later this notice has
        // its own channel settings, although both channels show the same name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
            notificationBuilder.setChannelId("com.taldezo.kalkulatormasasubur.hyad");
            NotificationChannel notificationChannel =
                    new NotificationChannel("com.taldezo.kalkulatormasasubur.hyad",
                            "akmsnotification",
                            NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
            // rebuild so the notification carries the channel id
            notification = notificationBuilder.build();
        }

        // Id 0 is also used by AlarmReceiver, so this notice replaces a daily notification that is
        // showing, and a later daily notification replaces it.
        notificationManager.notify(0, notification);

    }
}
