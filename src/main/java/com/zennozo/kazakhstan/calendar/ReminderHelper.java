/*
 * scheduleReminders can be called with any Context. It reads every note, works out the next 09:00
 * for each note that asks for a reminder, and hands that time to AlarmManager. The alarm carries
 * an intent aimed back at this receiver with the note's id and title. onReceive then turns that
 * intent into a notification whose tap opens MainActivity with the same id. The two halves share
 * only the intent extras and the CHANNEL name.
 */
package com.zennozo.kazakhstan.calendar;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Sets an alarm for each note with "remind me" on the morning of its day (for an annual note, the
 * next such day), and posts the note's notification when the alarm fires. The note's id is the
 * alarm's request code, so scheduling again replaces an alarm instead of adding one.
 */
public class ReminderHelper extends BroadcastReceiver {
    /**
     * Appended to the yyyyMMdd date so the string fits the parse pattern, for example 20261216
     * 09:00:00.
     */
    static final String REMIND_TIME = " 09:00:00";
    static final String CHANNEL = "reminders";

    public static void scheduleReminders(Context context) {
        DatabaseHelper dbh = new DatabaseHelper(context);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
        Calendar now = Calendar.getInstance();
        for (EventCal event : dbh.getEvents(dbh.getReadableDatabase(), ">0")) {
            if (!"1".equals(event.getNotif()))
                continue;
            Calendar due = Calendar.getInstance();
            try {
                due.setTime(sdf.parse(event.getDuedate() + REMIND_TIME));
            } catch (ParseException ex) {
                continue;
            }
            // Annual notes move forward one year at a time until they lie after now. A note dated
            // yesterday, two years ago, moves three times and lands on yesterday's date next year.
            while ("1".equals(event.getRepeat_type()) && !due.after(now))
                due.add(Calendar.YEAR, 1);
            // A non-annual note whose time has already passed gets no alarm.
            if (!due.after(now))
                continue;
            // The id must be a decimal integer because it becomes the request code.
            // FLAG_UPDATE_CURRENT then replaces the extras of a matching pending intent.
            int id = Integer.parseInt(event.getId());
            Intent intent = new Intent(context, ReminderHelper.class);
            intent.putExtra("id", id);
            intent.putExtra("title", event.getTitle());
            alarmManager.set(AlarmManager.RTC_WAKEUP, due.getTimeInMillis(),
                    PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        dbh.close();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O; on older versions the builder's channel
        // id is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        int id = intent.getIntExtra("id", 0);
        // Started with an extra, MainActivity schedules nothing.
        Intent open = new Intent(context, MainActivity.class);
        open.putExtra("id", id);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(intent.getStringExtra("title"))
                .setContentText(context.getString(R.string.app_name))
                .setContentIntent(PendingIntent.getActivity(context, id, open, PendingIntent.FLAG_UPDATE_CURRENT))
                .setAutoCancel(true);
        // Posting under the note id replaces any earlier notification for the same note.
        manager.notify(id, builder.build());
    }
}
