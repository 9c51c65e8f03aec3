/*
 * Handles each daily alarm by working out a day number, counted from the stored milisalarm time,
 * and posting a notification titled with it that opens MainActivity when tapped. Only days 1 to 6
 * produce a notification, and later firings do nothing. On Android 8.0 and later it also vibrates
 * once and places the notification on a high-importance channel that it creates.
 */
package com.taldezo.kalkulatormasasubur;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("ALARMSP", Context.MODE_PRIVATE);
        Long milsAlarm = sharedPreferences.getLong("milisalarm", 0);

        // This counts whole days elapsed since the first alarm, starting from 1. An alarm firing 5
        // s after T+1d gives 86,405,000 / 86,400,000 = 1, plus 1 = day 2. A missing key reads as
        // 0, which makes the count far above 6, so nothing is posted.
        long hari = (Calendar.getInstance().getTimeInMillis() - milsAlarm) / AlarmManager.INTERVAL_DAY + 1;
        String text = "Hari Ke-" + hari;

        String judul = text + " Masa Subur";
        String textb = "Ketuk untuk membuka aplikasi";

        if (hari < 7) {
            Intent intent2 = new Intent(context, MainActivity.class);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            // Adds any parent activities declared for MainActivity ahead of it, so pressing Back
            // after tapping the notification returns through them.
            stackBuilder.addParentStack(MainActivity.class);
            stackBuilder.addNextIntent(intent2);
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

            Notification.Builder notificationBuilder = new Notification.Builder(context);
            Notification notification = notificationBuilder.setContentTitle(judul)
                    .setContentText(textb)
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

            // From Android 8.0 a notification needs a channel, and the builder's setVibrate and
            // setSound do not apply there, so the vibration is started directly. Creating a
            // channel whose id already exists adds no second channel, so repeating this on every
            // alarm is harmless.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
                notificationBuilder.setChannelId("com.taldezo.kalkulatormasasubur.channelId");
                NotificationChannel notificationChannel =
                        new NotificationChannel("com.taldezo.kalkulatormasasubur.channelId",
                                "akmsnotification",
                                NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(notificationChannel);
                // rebuild so the notification carries the channel id
                notification = notificationBuilder.build();
            }

            // The fixed id 0 is shared with AlarmReceiver2, so each new post replaces whichever of
            // the two notifications is showing.
            notificationManager.notify(0, notification);
        }
    }
}
