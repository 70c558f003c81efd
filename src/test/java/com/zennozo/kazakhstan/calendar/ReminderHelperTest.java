/*
 * End-to-end Robolectric test of reminder scheduling. Notes are written straight into the
 * database, MainActivity is started twice, and the alarms it sets are checked. One alarm is then
 * fired through ReminderHelper.onReceive.
 */
package com.zennozo.kazakhstan.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class ReminderHelperTest {
    /**
     * Each note takes the next free id, so the four notes below get ids 1 to 4 in order.
     */
    private static void store(DatabaseHelper dbh, SQLiteDatabase db, String title, Calendar day, String annual, String notif) {
        EventCal note = new EventCal();
        note.setId(String.valueOf(dbh.nextId(db, "tbl_event")));
        note.setTitle(title);
        note.setEvtype("1");
        note.setRepeat_type(annual);
        note.setNotif(notif);
        note.setDuedate(new SimpleDateFormat("yyyyMMdd").format(day.getTime()));
        dbh.saveEvent(db, note);
    }

    /**
     * Returns 09:00 sharp, the given number of days and years away from today, matching
     * REMIND_TIME so that trigger times compare exactly.
     */
    private static Calendar morning(int days, int years) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, days);
        day.add(Calendar.YEAR, years);
        day.set(Calendar.HOUR_OF_DAY, 9);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    @Test
    public void startSchedulesRemindersThatPostNotifications() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DatabaseHelper dbh = new DatabaseHelper(context);
        SQLiteDatabase db = dbh.getWritableDatabase();
        // Only Dentist and Anniversary should get alarms: Quiet has no reminder, and Past is over
        // and not annual.
        store(dbh, db, "Dentist", morning(1, 0), "0", "1");
        store(dbh, db, "Quiet", morning(1, 0), "0", "0");
        store(dbh, db, "Past", morning(-1, 0), "0", "1");
        store(dbh, db, "Anniversary", morning(-1, -2), "1", "1");
        dbh.close();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

        // An activity started with an id extra, as it would be from a notification, sets no
        // alarms.
        Robolectric.buildActivity(MainActivity.class, new Intent(context, MainActivity.class).putExtra("id", 1)).setup();
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        Launcher.start();
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = new ArrayList<>(alarms.getScheduledAlarms());
        // Sorting orders the alarms by trigger time, so tomorrow's Dentist alarm comes first.
        Collections.sort(scheduled);
        assertEquals(2, scheduled.size());
        assertEquals(morning(1, 0).getTimeInMillis(), scheduled.get(0).getTriggerAtMs());
        // Anniversary is annual and dated yesterday two years ago, so it moves to yesterday's date
        // next year.
        assertEquals(morning(-1, 1).getTimeInMillis(), scheduled.get(1).getTriggerAtMs());

        // Firing the saved intent of Dentist's alarm posts one notification titled with the note.
        new ReminderHelper().onReceive(context, shadowOf(scheduled.get(0).operation).getSavedIntent());
        List<Notification> posted = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Dentist", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // The tap intent carries the id extra, so opening it does not schedule the reminders
        // again.
        assertNotNull(open.getExtras());
    }
}
