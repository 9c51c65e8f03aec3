/*
 * Each test builds a fresh ChannelHost and moves the default time zone so that it is half past a
 * chosen hour, which lets day counts and the six o'clock notice be tested at any real time.
 * datahamil sends a last period placed so the next one falls a given number of days from today.
 * widgetFor pins the widget once, delivers the refresh alarm that datahamil schedules and reads
 * the widget back. The alarm tests instead store reminder times through boot, then check the
 * scheduled alarms and what each delivered one posts.
 */
package com.taldezo.kalkulatormasasubur;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/** The home-screen widget, its daily notice and the reminder alarms, each run from its start. */
@RunWith(RobolectricTestRunner.class)
public class WidgetAndAlarmsTest {
    /**
     * One day in millis, used to place reminder times and to turn gaps between trigger times into
     * whole days.
     */
    private static final long DAY = 86400000;
    /**
     * Indexed by DAY_OF_WEEK minus one, since Calendar counts Sunday as 1; MONTH_NAMES is indexed
     * by Calendar's 0-based month.
     */
    private static final String[] DAY_NAMES = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
    private static final String[] MONTH_NAMES = {"January", "February", "March", "April", "May", "June", "July",
            "August", "September", "October", "November", "December"};

    /**
     * Read before any test moves the zone; restoreZone puts it back so later tests in the same JVM
     * see the machine's zone.
     */
    private final TimeZone machineZone = TimeZone.getDefault();
    private ChannelHost host;

    @Before
    public void start() {
        host = new ChannelHost();
        // Half past noon keeps today's date far from midnight while the test runs.
        setHour(12);
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(machineZone);
    }

    /** Picks a time zone without daylight saving in which it is now half past that hour. */
    private static void setHour(int hour) {
        // Minutes past midnight UTC, from 0 to 1439.
        long utcMinute = System.currentTimeMillis() / 60000 % (24 * 60);
        // The offset that puts local time at hour:30, folded into -11:00 to +12:59. With hour 12
        // at 09:10 UTC, utcMinute is 550 and floorMod(720 + 30 - 550 + 660, 1440) - 660 = 200,
        // which gives GMT+03:20 and 12:30 local.
        long offset = Math.floorMod(hour * 60 + 30 - utcMinute + 11 * 60, 24 * 60) - 11 * 60;
        // A custom GMT zone id like this has no daylight saving.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d",
                offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
    }

    /** Sends datahamil for a last period whose 28-day cycle ends that many days from today. */
    private void datahamil(int daysToNextPeriod) throws Exception {
        Calendar last = Calendar.getInstance();
        // Calendar carries the change across months and years; for 20 days the last period was 8
        // days ago.
        last.add(Calendar.DAY_OF_MONTH, daysToNextPeriod - 28);
        // Calendar months are 0-based, hence the + 1; every field goes as a string.
        host.call("datahamil", String.format("{\"tanggal\": \"%d\", \"bulan\": \"%d\", \"tahun\": \"%d\", \"siklus\": \"28\"}",
                last.get(Calendar.DAY_OF_MONTH), last.get(Calendar.MONTH) + 1, last.get(Calendar.YEAR)));
    }

    /** The widget after datahamil and the refresh alarm it schedules; the widget is pinned first. */
    private String widgetFor(int daysToNextPeriod) throws Exception {
        datahamil(daysToNextPeriod);
        // The widget list stays non-empty after the first pin, so repeated calls within one test
        // reuse the same widget.
        if (host.widgets().isEmpty()) {
            host.call("tambahwidget", null);
        }
        // The widget is read only after the refresh that datahamil scheduled has been delivered.
        assertEquals(".SimpleAppWidget", host.deliverNextAlarm());
        return host.widgets().get(0);
    }

    private String afterBand(int daysToNextPeriod) throws Exception {
        // The limit of 2 drops the band and keeps "<date> | <text>" whole.
        return widgetFor(daysToNextPeriod).split(" \\| ", 2)[1];
    }

    private static String date(int daysFromToday) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, daysFromToday);
        // English names in any locale, as "<day name>, <day> <month name> <year>" with no leading
        // zero.
        return DAY_NAMES[day.get(Calendar.DAY_OF_WEEK) - 1] + ", " + day.get(Calendar.DAY_OF_MONTH) + " "
                + MONTH_NAMES[day.get(Calendar.MONTH)] + " " + day.get(Calendar.YEAR);
    }

    @Test
    public void tambahwidgetPinsTheWidgetAndFillsItAtOnce() throws Exception {
        datahamil(20);
        assertEquals("reply: null", host.call("tambahwidget", null));
        // Ovulation falls 14 days before the next period, so with 20 days to go it is 6 days away,
        // and the date shown is that day.
        assertEquals(Collections.singletonList("Moderately Fertile | " + date(6) + " | Ovulation is 6 days away"),
                host.widgets());
    }

    @Test
    public void aWidgetPinnedBeforeAnyDateIsFilledOnceDatahamilComes() throws Exception {
        assertEquals("reply: null", host.call("tambahwidget", null));
        datahamil(20);
        // The refresh from datahamil fills the widget that was pinned while empty.
        assertEquals(".SimpleAppWidget", host.deliverNextAlarm());
        assertEquals(Collections.singletonList("Moderately Fertile | " + date(6) + " | Ovulation is 6 days away"),
                host.widgets());
    }

    @Test
    public void theWidgetFollowsTheLanguageAndOpensTheApp() throws Exception {
        widgetFor(10);
        host.call("setIsID", "{\"isID\": true}");
        // setIsID schedules another refresh; delivering it redraws the widget in Indonesian.
        host.deliverNextAlarm();
        String[] shown = host.widgets().get(0).split(" \\| ");
        assertEquals("Cukup Subur", shown[0]);
        assertEquals("Haid 10 hari lagi", shown[2]);

        // Clicking the view with id semua is expected to start MainActivity.
        shadowOf(AppWidgetManager.getInstance(host.context)).getViewFor(host.widgetIds()[0])
                .findViewById(R.id.semua).performClick();
        Intent opened = shadowOf(host.context).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void theBandFollowsTheDaysToTheNextPeriod() throws Exception {
        String[] bands = {"Check LMP", "Less Fertile", "Less Fertile", "Moderately Fertile", "Moderately Fertile",
                "Very Fertile", "Very Fertile", "Moderately Fertile", "Moderately Fertile", "Less Fertile"};
        // Paired by index with bands, these mark each edge: 0 is Check LMP, 1 to 7 Less, 8 to 10
        // Moderately, 11 to 16 Very, 17 to 21 Moderately and 22 Less again.
        int[] days = {0, 1, 7, 8, 10, 11, 16, 17, 21, 22};
        for (int i = 0; i < days.length; i++) {
            // The days go into the message so a failure names its case; one widget is reused
            // through the loop.
            assertEquals(days[i] + " days", bands[i], widgetFor(days[i]).split(" \\| ")[0]);
        }
    }

    @Test
    public void theDateAndTextShowOvulationWhileItIsAhead() throws Exception {
        // While ovulation is ahead, at 15 or 14 days, the date is the ovulation day; from 13 down
        // it is the next period, and at 0 it is today.
        assertEquals(date(1) + " | Ovulation is 1 day away", afterBand(15));
        assertEquals(date(0) + " | Ovulation is today", afterBand(14));
        assertEquals(date(13) + " | Menstruation is 13 days away", afterBand(13));
        assertEquals(date(1) + " | Menstruation is 1 day away", afterBand(1));
        assertEquals(date(0) + " | Estimated menstruation has passed", afterBand(0));
    }

    @Test
    public void aDaylightSavingChangeBeforeTheNextPeriodCostsNoDay() throws Exception {
        Calendar change = Calendar.getInstance();
        int endMonth = change.get(Calendar.MONTH);
        int endDay = change.get(Calendar.DAY_OF_MONTH);
        change.add(Calendar.DAY_OF_MONTH, 3);
        // Summer time began a year ago and ended at 00:00 today; it begins again in three days.
        TimeZone.setDefault(new SimpleTimeZone(TimeZone.getDefault().getRawOffset(), "Summer",
                change.get(Calendar.MONTH), change.get(Calendar.DAY_OF_MONTH), 0, 0, endMonth, endDay, 0, 0));
        // Within those 20 days one day is an hour short, yet the expected date and the 6 days
        // match what they would be without the change.
        assertEquals(date(6) + " | Ovulation is 6 days away", afterBand(20));
    }

    @Test
    public void theWidgetPostsEachDailyNoticeOnceFromSixOClock() throws Exception {
        setHour(5);
        widgetFor(14);
        // At 05:30 the refresh posts no notice.
        assertEquals(Collections.emptyList(), host.takeNotifications());
        setHour(6);
        widgetFor(14);
        // At 06:30 the same period's refresh posts the day's notice.
        assertEquals(Collections.singletonList("Halo, | Today is the estimated ovulation day"), host.takeNotifications());

        // An update for the pinned ids, like a launcher sends; delivered by idle, it posts no
        // second notice on the same day.
        host.context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, host.widgetIds()));
        host.idle();
        assertEquals(Collections.emptyList(), host.takeNotifications());
        widgetFor(13);
        // A new period date changes the notice, and it is posted even though a notice already went
        // out today; 13 days to go is the 5th fertile day.
        assertEquals(Collections.singletonList("Halo, | Today is the 5th day of the fertile period"), host.takeNotifications());
    }

    @Test
    public void bootSchedulesSixDailyRemindersAndTheRenewal() {
        // Reminders start a day ahead so none is already due; the renewal comes 30 days after.
        long start = System.currentTimeMillis() + DAY;
        host.boot(start, start + 30 * DAY);
        List<String> alarms = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(host.context.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            alarms.add(shadowOf(alarm.operation).getSavedIntent().getComponent().getShortClassName()
                    + "+" + (alarm.triggerAtTime - start) / DAY);
        }
        // Sorting works because '+' sorts before '2', so every .AlarmReceiver+ entry comes before
        // .AlarmReceiver2+30.
        Collections.sort(alarms);
        assertEquals(Arrays.asList(".AlarmReceiver+0", ".AlarmReceiver+1", ".AlarmReceiver+2", ".AlarmReceiver+3",
                ".AlarmReceiver+4", ".AlarmReceiver+5", ".AlarmReceiver2+30"), alarms);
    }

    @Test
    public void theDailyReminderCountsDaysOneToSixOnly() {
        long now = System.currentTimeMillis();
        // A first time two days and one second ago makes the delivered reminder name day 3; the
        // extra second keeps the elapsed time past two whole days.
        host.boot(now - 2 * DAY - 1000, now + 30 * DAY);
        assertEquals(".AlarmReceiver", host.deliverNextAlarm());
        assertEquals(Collections.singletonList("Hari Ke-3 Masa Subur | Ketuk untuk membuka aplikasi"), host.takeNotifications());
        host.boot(now - 5 * DAY - 1000, now + 30 * DAY);
        host.deliverNextAlarm();
        assertEquals(Collections.singletonList("Hari Ke-6 Masa Subur | Ketuk untuk membuka aplikasi"), host.takeNotifications());
        host.boot(now - 6 * DAY - 1000, now + 30 * DAY);
        host.deliverNextAlarm();
        // Past day 6 the reminder posts nothing.
        assertEquals(Collections.emptyList(), host.takeNotifications());
    }

    @Test
    public void theRenewalAsksForANewPeriodDate() {
        long now = System.currentTimeMillis();
        // The renewal time has already passed while the reminders start tomorrow, so the renewal
        // is the earliest alarm.
        host.boot(now + DAY, now - 1000);
        assertEquals(".AlarmReceiver2", host.deliverNextAlarm());
        assertEquals(Collections.singletonList("Masa subur sudah lewat jauh | Silakan masukkan HPHT yang baru"),
                host.takeNotifications());
    }
}
