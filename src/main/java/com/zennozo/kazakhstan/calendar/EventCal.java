/*
 * Plain holder for one note row, filled by DatabaseHelper.readEvent and written by saveEvent field
 * for field, with every value kept as a string.
 */
package com.zennozo.kazakhstan.calendar;

/**
 * One note on a day. Gson hands these fields to the calendar page under their own names.
 * repeat_type "1" is annual, notif "1" asks for a reminder, duedate is the day as yyyyMMdd.
 */
public class EventCal {
    /**
     * Holds the decimal row id, which ReminderHelper parses for use as both the alarm request code
     * and the notification id.
     */
    private String id;
    private String title;
    /**
     * Holds the chosen EventType's key; in the tests, the third spinner entry is stored as "3".
     */
    private String evtype;
    private String repeat_type;
    private String notif;
    private String duedate;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getEvtype() {
        return evtype;
    }

    public void setEvtype(String evtype) {
        this.evtype = evtype;
    }

    public String getRepeat_type() {
        return repeat_type;
    }

    public void setRepeat_type(String repeat_type) {
        this.repeat_type = repeat_type;
    }

    public String getNotif() {
        return notif;
    }

    public void setNotif(String notif) {
        this.notif = notif;
    }

    public String getDuedate() {
        return duedate;
    }

    public void setDuedate(String duedate) {
        this.duedate = duedate;
    }
}
