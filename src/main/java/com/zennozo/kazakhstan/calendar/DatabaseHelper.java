/*
 * Stores month photos and calendar notes in one SQLite database opened through SQLiteOpenHelper.
 * Every method works on a SQLiteDatabase the caller passes in, and none of them opens or closes
 * the database itself; each one closes only its own cursor. A new note takes its id from nextId
 * and is written by saveEvent. Notes come back through getEvents or getEvent, and both turn cursor
 * rows into EventCal objects through readEvent.
 */
package com.zennozo.kazakhstan.calendar;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * imagecal holds one photo row a month (SMONTH 1 to 12); tbl_event holds the notes.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * The column order here fixes the positions that readEvent reads: 0 for id through 5 for
     * duedate.
     */
    private static final String[] EVENT_COLUMNS = {"id", "title", "evtype", "repeat_type", "notif", "duedate"};

    public DatabaseHelper(Context context) {
        // This is calendar.db at schema version 1, and onCreate runs only when that file does not
        // exist yet.
        super(context, "calendar.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE imagecal (_ID INTEGER PRIMARY KEY AUTOINCREMENT, IMAGEPATH TEXT, SMONTH INTEGER, HEIGHT TEXT, WIDTH TEXT)");
        // Because id is declared INTEGER PRIMARY KEY, it is the table's rowid, which is why nextId
        // can read MAX(rowid) to find the next free id.
        db.execSQL("CREATE TABLE tbl_event (id INTEGER PRIMARY KEY, title TEXT, evtype TEXT, repeat_type TEXT, notif TEXT, duedate TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The next free row id of the table, 1 when it is empty.
     */
    public int nextId(SQLiteDatabase db, String table) {
        // For example, ids 1, 2 and 5 give 6, while an empty table gives MAX of NULL, which IFNULL
        // turns into 0 + 1 = 1. The aggregate always yields one row, so moveToFirst has a row to
        // read. When the top row is deleted, its id is handed out again.
        Cursor c = db.rawQuery("SELECT IFNULL(MAX(rowid), 0) + 1 FROM " + table, null);
        c.moveToFirst();
        int id = c.getInt(0);
        c.close();
        return id;
    }

    /**
     * Overwrites the note with the event's id, or adds it when there is none. Returns the number
     * of rows written.
     */
    public int saveEvent(SQLiteDatabase db, EventCal event) {
        ContentValues cv = new ContentValues();
        cv.put("id", event.getId());
        cv.put("title", event.getTitle());
        cv.put("evtype", event.getEvtype());
        cv.put("repeat_type", event.getRepeat_type());
        cv.put("notif", event.getNotif());
        cv.put("duedate", event.getDuedate());
        // The update runs first and returns 1 when a row with that id exists. Only a count of 0
        // falls through to the insert, and an insert that fails with -1 leaves the result at 0.
        int rows = db.update("tbl_event", cv, "id=?", new String[]{event.getId()});
        if (rows == 0 && db.insert("tbl_event", null, cv) != -1)
            rows = 1;
        return rows;
    }

    /**
     * The notes whose id meets the condition, such as ">0" for all.
     */
    public ArrayList<EventCal> getEvents(SQLiteDatabase db, String condition) {
        ArrayList<EventCal> events = new ArrayList<EventCal>();
        // The condition is joined straight after id, so ">0" becomes the clause id>0. Rows come
        // back ordered by id, lowest first.
        Cursor c = db.query("tbl_event", EVENT_COLUMNS, "id" + condition, null, null, null, "id");
        while (c.moveToNext())
            events.add(readEvent(c));
        c.close();
        return events;
    }

    /**
     * The note with the id, or null.
     */
    public EventCal getEvent(SQLiteDatabase db, String id) {
        Cursor c = db.query("tbl_event", EVENT_COLUMNS, "id=?", new String[]{id}, null, null, null);
        // moveToFirst is false when no row has the id, and that case gives null.
        EventCal event = c.moveToFirst() ? readEvent(c) : null;
        c.close();
        return event;
    }

    public void deleteEvent(SQLiteDatabase db, String id) {
        db.delete("tbl_event", "id=?", new String[]{id});
    }

    /**
     * Values are read by position, so these indices must follow EVENT_COLUMNS. Every value comes
     * back as a string, including the integer id.
     */
    private static EventCal readEvent(Cursor c) {
        EventCal event = new EventCal();
        event.setId(c.getString(0));
        event.setTitle(c.getString(1));
        event.setEvtype(c.getString(2));
        event.setRepeat_type(c.getString(3));
        event.setNotif(c.getString(4));
        event.setDuedate(c.getString(5));
        return event;
    }
}
