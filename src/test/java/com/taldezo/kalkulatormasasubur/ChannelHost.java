/*
 * Builds the device once per instance, then acts as the Flutter side. call wraps a method name and
 * JSON arguments in a MethodCall and sends it through MainActivity's engine messenger. It then
 * idles the main looper, so the answer and any work the call posted are done before it returns.
 * The take methods read toasts and notifications and then clear them, so each read shows only what
 * came after the previous one. deliverNextAlarm and boot stand in for the system's alarm and boot
 * events.
 */
package com.taldezo.kalkulatormasasubur;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.calendar.CalendarProvider;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

/**
 * Plays the device and the Flutter side for the runner and the tests: the calendar provider is
 * registered for its authority, the launcher accepts widget pins, MainActivity is started as the
 * system starts it, and calls go out on the "masasubur" channel.
 */
class ChannelHost {
    /**
     * The application Robolectric creates for the test; the shadows below read its alarms,
     * notifications, widgets and toasts.
     */
    final Application context = RuntimeEnvironment.getApplication();
    final MainActivity activity;

    ChannelHost() {
        // Registered before the activity is built, since Robolectric has no provider for the
        // calendar authority and calendar queries would otherwise find none.
        Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
        // Robolectric's AppWidgetManager refuses pin requests unless told otherwise; with this
        // set, a pin request adds a widget that widgetIds then lists.
        shadowOf(AppWidgetManager.getInstance(context)).setRequestPinAppWidgetSupported(true);
        // setup() takes the activity through create, start and resume, so its onCreate has already
        // handed the engine to configureFlutterEngine before the first call.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Sends one call; answers "reply: <value>", "error: <code> <message>" or "no reply". */
    String call(String method, String arguments) throws JSONException {
        // Held in an array so the anonymous Result can write it; it stays "no reply" when neither
        // success nor error has run by the time the looper is idle.
        String[] answer = {"no reply"};
        // Without arguments the MethodCall answers null for every key.
        JSONObject json = arguments == null ? null : new JSONObject(arguments);
        activity.getFlutterEngine().getDartExecutor().getBinaryMessenger()
                .send("masasubur", new MethodCall(method, json), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                answer[0] = "reply: " + result;
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                answer[0] = "error: " + errorCode + " " + errorMessage;
            }
        });
        // Idling before reading lets an answer that was posted to the main thread still count.
        idle();
        return answer[0];
    }

    /** Runs what the call or broadcast left on the main thread. */
    void idle() {
        // Runs every task that is due now on the main looper, including tasks those tasks post;
        // tasks delayed to a later time stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the toast shown since the last call of this, or null. */
    String takeToast() {
        String text = ShadowToast.getTextOfLatestToast();
        // The reset makes the next take answer null unless a new toast has been shown since.
        ShadowToast.reset();
        return text;
    }

    /**
     * Delivers the earliest scheduled alarm, as the system does when its time comes; answers its
     * receiver's class name, or null when no alarm is left.
     */
    String deliverNextAlarm() {
        ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));
        // The alarm with the earliest trigger time, whether or not that time has come.
        ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
        if (next == null) {
            return null;
        }
        // Sends the alarm's PendingIntent; the tests expect a fired alarm to be gone, so the next
        // call reaches the following alarm.
        alarms.fireAlarm(next);
        idle();
        // The short name drops the package, so a receiver in this package reads ".AlarmReceiver",
        // the form the tests compare.
        return shadowOf(next.operation).getSavedIntent().getComponent().getShortClassName();
    }

    /** Stores the reminder times in "ALARMSP", as the app's Flutter side does, then boots. */
    void boot(long milisalarm, long milisalarmhyad) {
        // apply updates the in-memory values at once, so the boot receiver sees them even before
        // they reach disk.
        context.getSharedPreferences("ALARMSP", Context.MODE_PRIVATE).edit()
                .putLong("milisalarm", milisalarm).putLong("milisalarmhyad", milisalarmhyad).apply();
        // Goes to each receiver the app declares for boot; idle then runs their onReceive.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
    }

    /** The ids of the SimpleAppWidget widgets on the home screen. */
    int[] widgetIds() {
        return AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, SimpleAppWidget.class));
    }

    /** Each home-screen widget of SimpleAppWidget as "<hari> | <htp> | <ket>", once it is filled. */
    List<String> widgets() {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        List<String> shown = new ArrayList<>();
        for (int id : widgetIds()) {
            // Null until the app has given the widget its views; that case shows as "(not filled
            // yet)".
            View view = shadowOf(manager).getViewFor(id);
            shown.add(view == null ? "(not filled yet)"
                    : text(view, R.id.hari) + " | " + text(view, R.id.htp) + " | " + text(view, R.id.ket));
        }
        return shown;
    }

    private static String text(View view, int id) {
        // Line breaks are flattened so each widget stays on one line and splitting on " | " finds
        // exactly three parts.
        return ((TextView) view.findViewById(id)).getText().toString().replace('\n', ' ');
    }

    /** The notifications showing, each as "<title> | <text>"; the user then clears them. */
    List<String> takeNotifications() {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        List<String> shown = new ArrayList<>();
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            shown.add(notification.extras.getString(Notification.EXTRA_TITLE) + " | "
                    + notification.extras.getString(Notification.EXTRA_TEXT));
        }
        // Cleared as a user would clear them, so the next take lists only notifications posted
        // after this one.
        manager.cancelAll();
        return shown;
    }
}
