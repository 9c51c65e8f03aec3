/*
 * Reads the alarm times saved in the "ALARMSP" preferences and registers them with AlarmManager
 * when a broadcast reaches this receiver, so the alarms can be rebuilt from saved state at any
 * time. scheduleAlarms holds all the work, and onReceive only passes its context on. Six daily
 * alarms wake AlarmReceiver and a seventh wakes AlarmReceiver2. Each alarm is told apart by its
 * request code, so calling this again replaces the alarms already set rather than adding copies.
 */
package com.taldezo.kalkulatormasasubur;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

public class AlarmBoot extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        // The broadcast's intent is not read, so every action that reaches this receiver
        // reschedules in the same way.
        scheduleAlarms(context);

    }

    /**
     * Sets six daily AlarmReceiver alarms starting at "milisalarm", plus one AlarmReceiver2 alarm
     * at "milisalarmhyad". Sets nothing while neither time is stored, as before any date is saved.
     */
    public void scheduleAlarms(Context context) {

        SharedPreferences sharedPreferences = context.getSharedPreferences("ALARMSP",Context.MODE_PRIVATE);
        Long milsAlarm = sharedPreferences.getLong("milisalarm", 0);
        Long milisRenewAlarm = sharedPreferences.getLong("milisalarmhyad", 0);
        // A missing key reads as 0 in the two reads above. This guard stops only when both keys
        // are missing, so one stored key is enough to go on, and the other alarm keeps the time 0,
        // which is already past.
        if (!sharedPreferences.contains("milisalarm") && !sharedPreferences.contains("milisalarmhyad")) {
            return;
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Long alarm = milsAlarm;
        // Request codes 1 to 7 make seven distinct PendingIntents even where the Intent is the
        // same. With FLAG_UPDATE_CURRENT, a later call for the same code reuses its PendingIntent,
        // and AlarmManager replaces the alarm already set with it.
        PendingIntent pendingIntent1 = PendingIntent.getBroadcast(context,
                1,
                new Intent(context, AlarmReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        // On Android 6.0 and later, setExactAndAllowWhileIdle fires even in Doze. On 4.4 and
        // later, setExact is used because plain set may be deferred and batched there. Below 4.4,
        // set is already exact. The same three-way choice repeats for every alarm below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarm, pendingIntent1);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarm, pendingIntent1);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, alarm, pendingIntent1);
            }
        }

        //alarm2
        alarm = alarm + AlarmManager.INTERVAL_DAY;
        // alarm now holds milisalarm plus one day (86,400,000 ms). Each later block adds another
        // day, so for a stored time T the six alarms fall at T, T+1d, T+2d, T+3d, T+4d and T+5d.
        PendingIntent pendingIntent2 = PendingIntent.getBroadcast(context,
                2,
                new Intent(context, AlarmReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarm, pendingIntent2);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarm, pendingIntent2);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, alarm, pendingIntent2);
            }
        }

        //alarm3
        alarm = alarm + AlarmManager.INTERVAL_DAY;
        PendingIntent pendingIntent3 = PendingIntent.getBroadcast(context,
                3,
                new Intent(context, AlarmReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarm, pendingIntent3);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarm, pendingIntent3);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, alarm, pendingIntent3);
            }
        }

        //alarm4
        alarm = alarm + AlarmManager.INTERVAL_DAY;
        PendingIntent pendingIntent4 = PendingIntent.getBroadcast(context,
                4,
                new Intent(context, AlarmReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarm, pendingIntent4);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarm, pendingIntent4);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, alarm, pendingIntent4);
            }
        }

        //alarm5
        alarm = alarm + AlarmManager.INTERVAL_DAY;
        PendingIntent pendingIntent5 = PendingIntent.getBroadcast(context,
                5,
                new Intent(context, AlarmReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarm, pendingIntent5);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarm, pendingIntent5);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, alarm, pendingIntent5);
            }
        }

        //alarm6
        alarm = alarm + AlarmManager.INTERVAL_DAY;
        // This is the last daily alarm, at T+5d, which AlarmReceiver reports as day 6. Its check
        // for day numbers below 7 covers exactly these six alarms.
        PendingIntent pendingIntent6 = PendingIntent.getBroadcast(context,
                6,
                new Intent(context, AlarmReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarm, pendingIntent6);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarm, pendingIntent6);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, alarm, pendingIntent6);
            }
        }

        //alarm renew HPHT
        PendingIntent pendingIntent7 = PendingIntent.getBroadcast(context,
                7,
                new Intent(context, AlarmReceiver2.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        // Unlike the daily alarms, this one uses its own stored time milisalarmhyad, targets
        // AlarmReceiver2 under request code 7, and is not offset by any day.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, milisRenewAlarm, pendingIntent7);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, milisRenewAlarm, pendingIntent7);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, milisRenewAlarm, pendingIntent7);
            }
        }
    }
}
