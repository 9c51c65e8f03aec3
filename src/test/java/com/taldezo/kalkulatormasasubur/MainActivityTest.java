/*
 * Each test builds a fresh ChannelHost and sends calls as the Flutter side would. It checks the
 * reply text, then what the app left behind: preferences, rows in the stub calendar provider,
 * toasts and scheduled alarms. The events and reminders helpers query the provider directly. at
 * and minutes bring expected and stored times down to whole minutes, so they compare no matter the
 * seconds. The tests cover calendar permission, listing, adding, editing, deleting and
 * forecasting, the calendar's write access, an unknown method and the Indonesian flag.
 */
package com.taldezo.kalkulatormasasubur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.provider.CalendarContract;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The calls on the "masasubur" channel, sent to MainActivity as the Flutter side sends them. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * An entry at 23:30 on the day that fills %d, in month 3, lasting one cycle of "28" sent as a
     * string; String.format(ENTRY, 5) gives day 5.
     */
    private static final String ENTRY = "{\"catt\": \"mulai\", \"tahun\": 2026, \"bulan\": 3, \"tanggal\": %d,"
            + " \"jam\": 23, \"menit\": 30, \"siklus\": \"28\", \"nama\": \"Haid\"}";

    /**
     * Moves event 1 to 07:00 on day 6 with cycle 30; it carries no nama, so the title seen after
     * an edit is the one already stored.
     */
    private static final String EDIT = "{\"eventID\": \"1\", \"catt\": \"ubah\", \"tahun\": 2026, \"bulan\": 3,"
            + " \"tanggal\": 6, \"jam\": 7, \"menit\": 0, \"siklus\": \"30\"}";

    private ChannelHost host;

    @Before
    public void start() {
        // The tests rely on calendar ids starting at 1 in each test, as when hapushaid deletes
        // eventID 1 after two adds.
        host = new ChannelHost();
    }

    /** The events' columns that the app writes, one "title|description|start|end|uid" a row. */
    private String[] events() {
        // Sorted by _id, so rows come in insertion order; uid2445 holds the marker the tests
        // check, such as saya-28 or nexthaid.
        Cursor cursor = host.context.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                new String[] {"title", "description", "dtstart", "dtend", "uid2445"}, null, null, "_id");
        // getCount sizes the array before the loop, which moves from before the first row to past
        // the last.
        String[] rows = new String[cursor.getCount()];
        for (int i = 0; cursor.moveToNext(); i++) {
            rows[i] = cursor.getString(0) + "|" + cursor.getString(1) + "|" + cursor.getLong(2) + "|"
                    + cursor.getLong(3) + "|" + cursor.getString(4);
        }
        cursor.close();
        return rows;
    }

    /** Each reminder's event id and minutes before it, "1:30" a reminder. */
    private String reminders() {
        Cursor cursor = host.context.getContentResolver().query(CalendarContract.Reminders.CONTENT_URI,
                new String[] {"event_id", "minutes"}, null, null, null);
        StringBuilder rows = new StringBuilder();
        while (cursor.moveToNext()) {
            // No sort order is given, so with several reminders the order is whatever the provider
            // returns; the tests only ever expect one reminder.
            rows.append(rows.length() > 0 ? " " : "").append(cursor.getLong(0)).append(':').append(cursor.getInt(1));
        }
        cursor.close();
        return rows.toString();
    }

    /**
     * Month is 1-based here, while Calendar's is 0-based. Dividing by 60000 drops the seconds left
     * over from now, so at(2026, 3, 5, 23, 30) matches any millis inside that local minute.
     */
    private static long at(int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month - 1, day, hour, minute);
        return calendar.getTimeInMillis() / 60000;
    }

    /**
     * Turns millis held as text, from a reply or a split row, into whole minutes to compare with
     * at.
     */
    private static long minutes(String millis) {
        return Long.parseLong(millis) / 60000;
    }

    @Test
    public void setIsIDStoresTheFlagAndSchedulesAWidgetRefresh() throws Exception {
        assertEquals("reply: Nilai isID disimpan di SharedPreferences di Java",
                host.call("setIsID", "{\"isID\": true}"));
        assertTrue(host.context.getSharedPreferences("ISID", 0).getBoolean("isID", false));
        // setIsID is expected to leave behind one widget refresh alarm, delivered to
        // SimpleAppWidget.
        assertEquals(".SimpleAppWidget", host.deliverNextAlarm());
    }

    @Test
    public void datahamilStoresThePeriodAndSchedulesAWidgetRefresh() throws Exception {
        assertEquals("reply: null", host.call("datahamil",
                "{\"tanggal\": \"5\", \"bulan\": \"12\", \"tahun\": \"2026\", \"siklus\": \"28\"}"));
        SharedPreferences hamil = host.context.getSharedPreferences("HAMIL", 0);
        // The four fields are stored exactly as sent, as strings.
        assertEquals("5/12/2026/28", hamil.getString("TANGGAL", "") + "/" + hamil.getString("BULAN", "") + "/"
                + hamil.getString("TAHUN", "") + "/" + hamil.getString("SIKLUS", ""));
        assertEquals(".SimpleAppWidget", host.deliverNextAlarm());
        // Exactly one alarm was scheduled, so a second delivery finds none.
        assertEquals(null, host.deliverNextAlarm());
    }

    @Test
    public void ambilhaidReadsTheCalendarOnlyOnceIjinkalRecordedPermission() throws Exception {
        host.call("tambahhaid", String.format(ENTRY, 5));
        // Although an entry exists, the reply is an empty list until ijinkal has stored
        // permission.
        assertEquals("reply: []", host.call("ambilhaid", null));
        assertEquals("reply: null", host.call("ijinkal", "{\"isiijin\": true}"));
        assertTrue(host.context.getSharedPreferences("IJINKAL", 0).getBoolean("ISIIJIN", false));
        // substring(7) strips "reply: " to leave the JSON array.
        assertEquals(1, new JSONArray(host.call("ambilhaid", null).substring(7)).length());
    }

    @Test
    public void ambilhaidListsOnlyTheEntriesNewestFirst() throws Exception {
        host.call("ijinkal", "{\"isiijin\": true}");
        host.call("tambahhaid", String.format(ENTRY, 5));
        host.call("tambahhaid", String.format(ENTRY, 9));
        // This adds a forecast too, yet ambilhaid lists only the two entries.
        host.call("nexthaid", "{\"tahun\": 2026, \"bulan\": 4, \"tanggal\": 2}");
        JSONArray entries = new JSONArray(host.call("ambilhaid", null).substring(7));
        assertEquals(2, entries.length());
        JSONObject newest = entries.getJSONObject(0);
        // Newest first, so the day-9 entry, inserted second and given id 2, comes first.
        assertEquals("2", newest.getString("eventid"));
        assertEquals("Haid|mulai|saya-28", newest.getString("title") + "|" + newest.getString("deskripsi") + "|"
                + newest.getString("kodeunik"));
        assertEquals(at(2026, 3, 9, 23, 30), minutes(newest.getString("waktuawal")));
        // Each entry lasts one hour, here from 23:30 across midnight to 00:30 the next day.
        assertEquals(at(2026, 3, 10, 0, 30), minutes(newest.getString("waktuakhir")));
        assertEquals("1", entries.getJSONObject(1).getString("eventid"));
    }

    @Test
    public void nexthaidKeepsOneForecastWithOneReminder() throws Exception {
        assertEquals("reply: null", host.call("nexthaid", "{\"tahun\": 2026, \"bulan\": 4, \"tanggal\": 2}"));
        // The first forecast gets one reminder, on event 1, 30 minutes before it.
        assertEquals("1:30", reminders());
        host.call("nexthaid", "{\"tahun\": 2026, \"bulan\": 4, \"tanggal\": 30}");
        // After a second nexthaid only one forecast row remains, now at the new day.
        String[] forecast = events()[0].split("\\|");
        assertEquals(1, events().length);
        assertEquals("Estimated Menstruation|Is menstruation occurring today?|nexthaid",
                forecast[0] + "|" + forecast[1] + "|" + forecast[4]);
        // The forecast runs from 06:00 to 07:00 on the day sent.
        assertEquals(at(2026, 4, 30, 6, 0), minutes(forecast[2]));
        assertEquals(at(2026, 4, 30, 7, 0), minutes(forecast[3]));
        assertEquals("1:30", reminders());
    }

    @Test
    public void tambahhaidAddsAnEntryOfOneHour() throws Exception {
        assertEquals("reply: null", host.call("tambahhaid", String.format(ENTRY, 5)));
        String[] entry = events()[0].split("\\|");
        // The description is the catt value, and uid2445 is "saya-" followed by the cycle.
        assertEquals("Haid|mulai|saya-28", entry[0] + "|" + entry[1] + "|" + entry[4]);
        assertEquals(at(2026, 3, 5, 23, 30), minutes(entry[2]));
        assertEquals(at(2026, 3, 6, 0, 30), minutes(entry[3]));
        assertEquals("Data Added", host.takeToast());
    }

    @Test
    public void edithaidMovesTheEntryAndKeepsItsTitle() throws Exception {
        host.call("tambahhaid", String.format(ENTRY, 5));
        assertEquals("reply: null", host.call("edithaid", EDIT));
        String[] entry = events()[0].split("\\|");
        // Description and uid follow the edit's catt and cycle, while the title stays.
        assertEquals("Haid|ubah|saya-30", entry[0] + "|" + entry[1] + "|" + entry[4]);
        assertEquals(at(2026, 3, 6, 7, 0), minutes(entry[2]));
        assertEquals(at(2026, 3, 6, 8, 0), minutes(entry[3]));
        assertEquals("Data Edited", host.takeToast());
    }

    @Test
    public void hapushaidDeletesTheEntry() throws Exception {
        host.call("tambahhaid", String.format(ENTRY, 5));
        host.call("tambahhaid", String.format(ENTRY, 9));
        assertEquals("reply: null", host.call("hapushaid", "{\"eventID\": \"1\"}"));
        assertEquals(1, events().length);
        // The row left is the day-9 entry, so only event 1 was removed.
        assertEquals(at(2026, 3, 9, 23, 30), minutes(events()[0].split("\\|")[2]));
        assertEquals("Data Deleted", host.takeToast());
    }

    @Test
    public void entriesGoOnlyToACalendarThatTakesThem() throws Exception {
        ContentResolver resolver = host.context.getContentResolver();
        ContentValues access = new ContentValues();
        access.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_READ);
        // Calendar 1 becomes read-only; the stub updates the row whose id ends the URI.
        resolver.update(ContentUris.withAppendedId(CalendarContract.Calendars.CONTENT_URI, 1), access, null, null);
        // With no writable calendar the call fails, nothing is written and no toast is shown.
        assertEquals("error: CALENDAR_NOT_WRITABLE Kalender tidak bisa ditulis.",
                host.call("tambahhaid", String.format(ENTRY, 5)));
        assertEquals(0, events().length);
        assertEquals(null, host.takeToast());

        access.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        // access still holds only the access level, now owner, so the new calendar gets that
        // single column and, as the second row, _id 2.
        resolver.insert(CalendarContract.Calendars.CONTENT_URI, access);
        host.call("tambahhaid", String.format(ENTRY, 5));
        host.call("nexthaid", "{\"tahun\": 2026, \"bulan\": 4, \"tanggal\": 2}");
        // Both the entry and the forecast go to calendar 2, the one that takes writes.
        Cursor inSecond = resolver.query(CalendarContract.Events.CONTENT_URI, null, "calendar_id = ?", new String[] {"2"}, null);
        assertEquals(2, inSecond.getCount());
        inSecond.close();
    }

    @Test
    public void anUnknownMethodIsRefused() throws Exception {
        // A method name the app does not handle gets this error.
        assertEquals("error: METHOD_NOT_FOUND Metode tidak ditemukan.", host.call("hitung", null));
    }

    @Test
    public void theIndonesianFlagTurnsToastsAndTheForecast() throws Exception {
        // Turning the flag on switches each toast and the forecast's title and description to
        // Indonesian.
        host.call("setIsID", "{\"isID\": true}");
        host.call("tambahhaid", String.format(ENTRY, 5));
        assertEquals("Data Berhasil Ditambahkan", host.takeToast());
        host.call("edithaid", EDIT);
        assertEquals("Data Berhasil Diedit", host.takeToast());
        host.call("hapushaid", "{\"eventID\": \"1\"}");
        assertEquals("Berhasil Dihapus", host.takeToast());
        host.call("nexthaid", "{\"tahun\": 2026, \"bulan\": 4, \"tanggal\": 2}");
        assertTrue(events()[0].startsWith("Perkiraan Haid|Apakah haid terjadi hari ini?|"));
    }
}
