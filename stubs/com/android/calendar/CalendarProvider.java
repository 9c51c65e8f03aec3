// Stand-in for the device's calendar provider (authority com.android.calendar), which Robolectric
// lacks: the calendars, events and reminders tables with the columns this app writes and reads, on
// SQLite. Like a device, it starts with one calendar (_id 1) that the app may write to. It is
// registered for that authority by whoever plays the device (the runner and the tests).
package com.android.calendar;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class CalendarProvider extends ContentProvider {
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "calendar.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_access_level INTEGER)");
                db.execSQL("INSERT INTO calendars (calendar_access_level) VALUES (700)");
                db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER,"
                        + " title TEXT, description TEXT, dtstart INTEGER, dtend INTEGER, eventLocation TEXT,"
                        + " eventTimezone TEXT, uid2445 TEXT, hasAlarm INTEGER, deleted INTEGER NOT NULL DEFAULT 0)");
                db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER,"
                        + " method INTEGER, minutes INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** The table is the URI's first path segment: calendars, events or reminders. */
    private static String table(Uri uri) {
        return uri.getPathSegments().get(0);
    }

    /** The row id at the end of the URI, as a selection argument. */
    private static String[] id(Uri uri) {
        return new String[] {uri.getLastPathSegment()};
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return helper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, helper.getWritableDatabase().insert(table(uri), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // The selection and its arguments are ignored and only the row whose id ends the URI
        // changes; Android's calendar provider also applies a selection.
        return helper.getWritableDatabase().update(table(uri), values, "_id = ?", id(uri));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Delete likewise ignores the selection and takes the id from the URI.
        return helper.getWritableDatabase().delete(table(uri), "_id = ?", id(uri));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
