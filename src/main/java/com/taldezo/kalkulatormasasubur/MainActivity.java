/*
 * Connects the Flutter side to Android through the "masasubur" method channel. It keeps small
 * values in shared preferences: the language flag, the last-period date and cycle length, and
 * whether calendar reading is allowed. It also reads and writes events through the calendar
 * provider, where events with a "saya-" UID are the user's period records and a single event with
 * the UID "nexthaid" holds the predicted next period. configureFlutterEngine must register the
 * handler before any call arrives. After a setIsID or datahamil call, scheduleWidgetUpdate sets an
 * alarm whose broadcast makes SimpleAppWidget redraw every widget instance from those stored
 * values.
 */
package com.taldezo.kalkulatormasasubur;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.widget.Toast;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FlutterActivity {
    /**
     * Handles every call on the "masasubur" channel by matching the string in methodCall.method.
     * Toast text follows the stored "isID" flag: true gives Indonesian, false English.
     */
    private void handleMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        Context applicationContext = getApplicationContext();
        SharedPreferences sharedPreferencesA = applicationContext.getSharedPreferences("ISID", Context.MODE_PRIVATE);
        // Read once before the branch chain, so on a setIsID call this local still holds the
        // previous value; only the toast and event-title branches use it.
        Boolean IsID = sharedPreferencesA.getBoolean("isID", false);
        if (methodCall.method.equals("setIsID")) {
            // The argument is unboxed into a primitive, so a missing or null "isID" throws
            // NullPointerException before anything is saved.
            boolean isID = methodCall.argument("isID");
            SharedPreferences.Editor editor = sharedPreferencesA.edit();
            editor.putBoolean("isID", isID);
            editor.apply();
            result.success("Nilai isID disimpan di SharedPreferences di Java");
        } else if (methodCall.method.equals("datahamil")) {
            String origTanggal = methodCall.argument("tanggal");
            String origBulan = methodCall.argument("bulan");
            String origTahun = methodCall.argument("tahun");
            String origSiklus = methodCall.argument("siklus");

            // The four values are stored as strings; SimpleAppWidget.updateWidget parses them with
            // Integer.parseInt and skips drawing until "SIKLUS" exists.
            SharedPreferences.Editor editor = getSharedPreferences("HAMIL", Context.MODE_PRIVATE).edit();
            editor.putString("TANGGAL", origTanggal);
            editor.putString("BULAN", origBulan);
            editor.putString("TAHUN", origTahun);
            editor.putString("SIKLUS", origSiklus);
            editor.apply();
            result.success(null);
        } else if (methodCall.method.equals("tambahwidget")) {
            //add widget biasanya lewat API 26
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                AppWidgetManager appWidgetManager = getSystemService(AppWidgetManager.class);
                ComponentName myProvider = new ComponentName(this, SimpleAppWidget.class);
                // When the launcher does not support pinning, nothing happens and the result is
                // still success.
                if (appWidgetManager.isRequestPinAppWidgetSupported()) {
                    // Use PendingIntent.getBroadcast() to create a PendingIntent that will trigger the receiver
                    int immutableFlag;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // For Android 6.0 (Marshmallow) or higher
                        immutableFlag = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
                    } else {
                        // For older versions (pre-Marshmallow)
                        immutableFlag = PendingIntent.FLAG_UPDATE_CURRENT;
                    }

                    Intent intent = new Intent(MainActivity.this, SimpleAppWidget.class);
                    // Request code 0 keeps this PendingIntent separate from the alarm's request
                    // code 4. Once the widget is pinned, the broadcast reaches
                    // SimpleAppWidget.onReceive, which refreshes all instances.
                    PendingIntent receiver = PendingIntent.getBroadcast(MainActivity.this, 0, intent, immutableFlag);
                    appWidgetManager.requestPinAppWidget(myProvider, null, receiver);
                }
            } else {
                if (IsID) {
                    Toast.makeText(MainActivity.this, "Versi Android tidak didukung, silakan tambahkan widget lewat halaman depan.", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(MainActivity.this, "The Android version is not supported, please add the widget through the home page.", Toast.LENGTH_LONG).show();
                }
            }
            result.success(null);
        } else if (methodCall.method.equals("ijinkal")) {
            // A null argument would be unboxed by putBoolean and throw; getSavedEvents reads this
            // flag to decide whether to query the calendar.
            Boolean isiijin = methodCall.argument("isiijin");
            SharedPreferences.Editor editor2 = getSharedPreferences("IJINKAL", Context.MODE_PRIVATE).edit();
            editor2.putBoolean("ISIIJIN", isiijin);
            editor2.apply();
            result.success(null);
        } else if (methodCall.method.equals("nexthaid")) {
            // Month arrives 1-based from Dart while Calendar months are 0-based, hence bulan - 1
            // below.
            int tahun = methodCall.argument("tahun");
            int bulan = methodCall.argument("bulan");
            int tanggal = methodCall.argument("tanggal");

            Calendar cal1 = Calendar.getInstance();
            cal1.set(tahun, bulan - 1, tanggal, 06, 00);
            long timeStart = cal1.getTimeInMillis();

            Calendar cal2 = Calendar.getInstance();
            // Calendar is lenient, so minute 60 rolls over into the hour. For example 2024-05-10
            // 06:60 becomes 07:00, giving a one-hour event from 06:00 to 07:00.
            cal2.set(tahun, bulan - 1, tanggal, 06, 60);
            long timeAkhir = cal2.getTimeInMillis();

            //AmblAllEvent
            ContentResolver resolver = getContentResolver();
            Uri uri = Uri.parse("content://com.android.calendar/events");
            String[] projection = new String[] {"_id", "title", "description", "dtstart", "dtend", "eventLocation", "uid2445"};
            String selection = "deleted = ?";
            String[] selectionArgs = new String[] {"0"}; // Exclude deleted events
            String sortOrder = "dtstart DESC";
            // This query is repeated in getSavedEvents; the column indexes read below follow the
            // projection order, so index 6 is uid2445 and index 0 is _id.
            Cursor cursor = resolver.query(uri, projection, selection, selectionArgs, sortOrder);
            cursor.moveToFirst();
            int count = cursor.getCount();
            int cHaid = 0;
            String IDHaid = null;
            // Rows come sorted by dtstart descending and IDHaid is overwritten on each match. It
            // therefore ends as the earliest-starting "nexthaid" event, while cHaid counts all of
            // them.
            for (int i = 0; i < count; i++) {
                String Kode = cursor.getString(6);
                if (Kode != null && Kode.equals("nexthaid")) {
                    IDHaid = cursor.getString(0);
                    cHaid = cHaid + 1;
                }
                cursor.moveToNext();
            }
            cursor.close();
            //AmblAllEvent END

            TimeZone timeZone = TimeZone.getDefault();
            String timezone = timeZone.getID();
            long calendarId = getWritableCalendarId();
            // Returns before any write when no calendar grants at least contributor access.
            if (calendarId < 0) {
                result.error("CALENDAR_NOT_WRITABLE", "Kalender tidak bisa ditulis.", null);
                return;
            }

            ContentResolver cr = getContentResolver();
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Events.DTSTART, timeStart);
            values.put(CalendarContract.Events.DTEND, timeAkhir);
            String IsiTitle = "Perkiraan Haid";
            String IsiDeskripsi = "Apakah haid terjadi hari ini?";
            // Only the language flag picks the title and description; the defaults above equal the
            // Indonesian pair.
            if (IsID) {
                IsiTitle = "Perkiraan Haid";
                IsiDeskripsi = "Apakah haid terjadi hari ini?";		}
            else {
                IsiTitle = "Estimated Menstruation";
                IsiDeskripsi = "Is menstruation occurring today?";
            }
            values.put(CalendarContract.Events.TITLE, IsiTitle);
            values.put(CalendarContract.Events.DESCRIPTION, IsiDeskripsi);
            values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
            values.put(CalendarContract.Events.EVENT_TIMEZONE, timezone);
            // This fixed UID marks the prediction event, so the scan above finds it on the next
            // call and updates it instead of adding another.
            values.put(CalendarContract.Events.UID_2445, "nexthaid");
            values.put(CalendarContract.Events.HAS_ALARM, 1);
            // The update path rewrites the event fields but adds no reminder row; only a freshly
            // inserted event gets the 30-minute alert below.
            if (cHaid > 0) {//udah ada isinya? update aja!
                long IdEvent = Long.parseLong(IDHaid);
                Uri updateUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, IdEvent);
                cr.update(updateUri, values, null, null);
            } else {//tambah baru
                Uri uri_simpan = cr.insert(CalendarContract.Events.CONTENT_URI, values);
                if (uri_simpan == null) {
                    result.error("CALENDAR_NOT_WRITABLE", "Kalender tidak bisa ditulis.", null);
                    return;
                }
                // The inserted row's URI ends in its numeric _id, which the reminder row needs as
                // EVENT_ID.
                long eventID = Long.parseLong(uri_simpan.getLastPathSegment());

                ContentValues remindVal = new ContentValues();
                remindVal.put(CalendarContract.Reminders.EVENT_ID, eventID);
                remindVal.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
                // The alert fires 30 minutes before DTSTART, at 05:30 for the fixed 06:00 start.
                remindVal.put(CalendarContract.Reminders.MINUTES, 30);
                cr.insert(CalendarContract.Reminders.CONTENT_URI, remindVal);
            }
            result.success(null);
        } else if (methodCall.method.equals("ambilhaid")) {
            String gabungan = null;
            try {
                // A JSONException is only printed, so gabungan stays null and Flutter receives
                // null rather than a JSON array.
                gabungan = getSavedEvents(MainActivity.this);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            result.success(gabungan);
        } else if (methodCall.method.equals("tambahhaid")) {
            System.out.println("status HAID");
            String Catt = methodCall.argument("catt");
            int tahun = methodCall.argument("tahun");
            int bulan = methodCall.argument("bulan");
            int tanggal = methodCall.argument("tanggal");
            int jam = methodCall.argument("jam");
            int menit = methodCall.argument("menit");

            String siklus = methodCall.argument("siklus");

            String nama = methodCall.argument("nama");

            Calendar cal1 = Calendar.getInstance();
            cal1.set(tahun, bulan - 1, tanggal, jam, menit);
            long timeStart = cal1.getTimeInMillis();
            Calendar cal2 = Calendar.getInstance();
            // Adding 60 minutes relies on lenient rollover. For example jam 23 and menit 30 give
            // an end of 00:30 on the next day.
            cal2.set(tahun, bulan - 1, tanggal, jam, menit + 60);
            long timeAkhir = cal2.getTimeInMillis();

            TimeZone timeZone = TimeZone.getDefault();
            String timezone = timeZone.getID();
            long calendarId = getWritableCalendarId();

            ContentResolver cr = getContentResolver();
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Events.DTSTART, timeStart);
            values.put(CalendarContract.Events.DTEND, timeAkhir);
            values.put(CalendarContract.Events.TITLE, nama);
            values.put(CalendarContract.Events.DESCRIPTION, Catt);
            values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
            values.put(CalendarContract.Events.EVENT_TIMEZONE, timezone);
            // getSavedEvents returns only events whose UID starts with "saya", so this prefix is
            // what lets a record be listed later.
            values.put(CalendarContract.Events.UID_2445, "saya-" + siklus);//"saya" untuk bedakan data haid
            values.put(CalendarContract.Events.HAS_ALARM, 0);
            // The || short-circuits, so no insert is attempted when calendarId is -1. A null URI
            // from insert is reported with the same error code.
            if (calendarId < 0 || cr.insert(CalendarContract.Events.CONTENT_URI, values) == null) {
                result.error("CALENDAR_NOT_WRITABLE", "Kalender tidak bisa ditulis.", null);
                return;
            }
            String IsiToast = "Data Added";
            if (IsID) {
                IsiToast = "Data Berhasil Ditambahkan";
            } else {
                IsiToast = "Data Added";
            }
            Toast.makeText(MainActivity.this, IsiToast, Toast.LENGTH_LONG).show();
            result.success(null);

        } else if (methodCall.method.equals("edithaid")) {
            String eventID = methodCall.argument("eventID");
            // A non-numeric eventID makes parseInt throw NumberFormatException before any change
            // is made.
            int IdEvent = Integer.parseInt(eventID);
            String Catt = methodCall.argument("catt");
            int tahun = methodCall.argument("tahun");
            int bulan = methodCall.argument("bulan");
            int tanggal = methodCall.argument("tanggal");
            int jam = methodCall.argument("jam");
            int menit = methodCall.argument("menit");
            String siklus =  methodCall.argument("siklus");

            Calendar cal1 = Calendar.getInstance();
            cal1.set(tahun, bulan - 1, tanggal, jam, menit);
            long timeStart = cal1.getTimeInMillis();
            Calendar cal2 = Calendar.getInstance();
            cal2.set(tahun, bulan - 1, tanggal, jam, menit + 60);
            long timeAkhir = cal2.getTimeInMillis();

            TimeZone timeZone = TimeZone.getDefault();
            String timezone = timeZone.getID();

            ContentResolver cr = getContentResolver();
            // TITLE and CALENDAR_ID are not put here, so the edited event keeps its existing name
            // and calendar.
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Events.DTSTART, timeStart);
            values.put(CalendarContract.Events.DTEND, timeAkhir);
            values.put(CalendarContract.Events.DESCRIPTION, Catt);
            values.put(CalendarContract.Events.EVENT_TIMEZONE, timezone);
            values.put(CalendarContract.Events.UID_2445, "saya-" + siklus);//"saya" untuk bedakan data haid
            values.put(CalendarContract.Events.HAS_ALARM, 0);

            Uri updateUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, IdEvent);
            // The update result is not checked, so the "edited" toast and success are sent even if
            // no row matched the id.
            cr.update(updateUri, values, null, null);

            String IsiToast = "Data Edited";
            if (IsID) {
                IsiToast = "Data Berhasil Diedit";
            } else {
                IsiToast = "Data Edited";
            }
            Toast.makeText(MainActivity.this, IsiToast, Toast.LENGTH_LONG).show();
            result.success(null);

        } else if (methodCall.method.equals("hapushaid")) {
            String eventID = methodCall.argument("eventID");
            int IdEvent = Integer.parseInt(eventID);
            Uri selectedUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, IdEvent);

            ContentResolver cr = getContentResolver();
            // Deletes by event id whatever its UID. The toast and success follow without checking
            // the returned row count.
            cr.delete(selectedUri, null,null);

            String IsiToast = "Data Deleted";
            if (IsID) {
                IsiToast = "Berhasil Dihapus";
            } else {
                IsiToast = "Data Deleted";
            }
            Toast.makeText(MainActivity.this, IsiToast, Toast.LENGTH_LONG).show();
            result.success(null);
        } else {
            // Any name not matched above ends here; the widget-refresh check below still runs but
            // matches nothing.
            result.error("METHOD_NOT_FOUND", "Metode tidak ditemukan.", null);
        }

        // Runs after result was already sent. Only these two calls change values the widget draws,
        // namely the language and the period data, so only they schedule a refresh.
        if (methodCall.method.equals("setIsID") || methodCall.method.equals("datahamil")) {
            // Memperbarui widget
            Calendar calendar = Calendar.getInstance();
            long fiveSecondsFromNow = calendar.getTimeInMillis() + 5000; // 5000 milliseconds = 5 seconds
            scheduleWidgetUpdate(fiveSecondsFromNow);
        }
    }

    /**
     * Returns a JSON array string of the user's period records, or "[]" until "ijinkal" has stored
     * true. Each object has the keys eventid, title, deskripsi, waktuawal, waktuakhir, lokasinya
     * and kodeunik, all read as strings, so the times are epoch milliseconds in text form.
     */
    public static String getSavedEvents(MainActivity activity) throws JSONException {
		SharedPreferences sharedPreferencesA = activity.getSharedPreferences("IJINKAL", Context.MODE_PRIVATE);
		Boolean sudahbaca = sharedPreferencesA.getBoolean("ISIIJIN", false);
		if (sudahbaca) {
			ContentResolver resolver = activity.getContentResolver();
			Uri uri = Uri.parse("content://com.android.calendar/events");
			String[] projection = new String[] {"_id", "title", "description", "dtstart", "dtend", "eventLocation", "uid2445"};
			String selection = "deleted = ?";
			String[] selectionArgs = new String[] {"0"}; // Exclude deleted events
			String sortOrder = "dtstart DESC";
			Cursor cursor = resolver.query(uri, projection, selection, selectionArgs, sortOrder);
			cursor.moveToFirst();
			int count = cursor.getCount();
			JSONObject jsonObject = new JSONObject();
			JSONArray jsonArray = new JSONArray();
			for (int i = 0; i < count; i++) {
				String Kode = cursor.getString(6);
				// Events created by other apps, or the "nexthaid" prediction, lack the "saya"
				// prefix and are left out.
				if (Kode != null && Kode.startsWith("saya")) { //"saya" adalah identitas event yang dibuat lewat apk
					jsonObject.put("eventid",cursor.getString(0));
					jsonObject.put("title",cursor.getString(1));
					jsonObject.put("deskripsi",cursor.getString(2));
					jsonObject.put("waktuawal",cursor.getString(3));
					jsonObject.put("waktuakhir", cursor.getString(4));
					jsonObject.put("lokasinya",cursor.getString(5));
					jsonObject.put("kodeunik",cursor.getString(6));
					jsonArray.put(jsonObject);
					// A fresh object per match keeps array entries from sharing one instance and
					// being overwritten by later rows.
					jsonObject = new JSONObject();
				}
				cursor.moveToNext();
			}
			cursor.close();
			String gabungan = jsonArray.toString();
			System.out.println("gabungan");
			System.out.println(gabungan);
			return gabungan;
		}
		else
		{
			return "[]";
		}
    }

    /**
     * Returns the _id of the first calendar that this app may add events to, or -1 when the device
     * has none.
     */
    private long getWritableCalendarId() {
        // Keeps calendars whose access level is contributor or higher, ordered by _id, so the
        // lowest such id is chosen.
        Cursor cursor = getContentResolver().query(CalendarContract.Calendars.CONTENT_URI, new String[] {"_id"},
                CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + " >= ?",
                new String[] {String.valueOf(CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR)}, "_id");
        // An empty result gives -1, which the callers treat as "calendar not writable".
        long calendarId = cursor.moveToFirst() ? cursor.getLong(0) : -1;
        cursor.close();
        return calendarId;
    }

    /**
     * timeAling is an absolute wall-clock time in milliseconds, matched to RTC_WAKEUP below.
     */
    public void scheduleWidgetUpdate(Long timeAling) {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(MainActivity.this, SimpleAppWidget.class);
        int immutableFlag;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // For Android 6.0 (Marshmallow) or higher
            immutableFlag = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        } else {
            // For older versions (pre-Marshmallow)
            immutableFlag = PendingIntent.FLAG_UPDATE_CURRENT;
        }

        // Request code 4 with the same intent yields an equal PendingIntent on each call, and
        // AlarmManager replaces an alarm set with an equal PendingIntent. Rapid repeated calls
        // therefore leave one pending refresh.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(MainActivity.this, 4, intent, immutableFlag);

        // setExactAndAllowWhileIdle, added in API 23, lets the refresh fire while the device is
        // dozing. Older versions fall back to setExact.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // For Android 6.0 (Marshmallow) or higher
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timeAling, pendingIntent);
        } else {
            // For versions lower than Android 6.0 (Marshmallow)
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, timeAling, pendingIntent);
        }
    }

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        // Each call on the channel is passed straight to handleMethodCall; the channel name must
        // match the one used on the Dart side.
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "masasubur").setMethodCallHandler((call, result) -> handleMethodCall(call, result));
    }
}
