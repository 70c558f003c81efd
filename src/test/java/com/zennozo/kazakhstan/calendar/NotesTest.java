/*
 * Robolectric tests of the note dialog opened from the page. Calling setNote with a display date
 * and a yyyyMMdd date opens an empty dialog for a new note. Adding a note id as a third argument
 * opens that note for editing. fill types into whichever dialog is newest, and notes reads the
 * stored rows back as the JSON the page receives.
 */
package com.zennozo.kazakhstan.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NotesTest {
    /**
     * Sets the title, spinner position and annual box in the latest dialog, and returns the dialog
     * so the caller can press a button.
     */
    private static Dialog fill(String title, int type, boolean annual) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextTitle)).setText(title);
        ((Spinner) dialog.findViewById(R.id.spinnerType)).setSelection(type);
        ((CheckBox) dialog.findViewById(R.id.checkBoxAnnual)).setChecked(annual);
        return dialog;
    }

    private static JSONArray notes(MainActivity activity) throws Exception {
        return new JSONArray(Launcher.bridge(activity).getEvent());
    }

    @Test
    public void tappingDayAddsNoteOrAsksForTitle() throws Exception {
        MainActivity activity = Launcher.start();
        Launcher.bridge(activity).setNote("16 December 2026", "20261216");
        Dialog dialog = fill("", 0, false);
        assertEquals("16 December 2026", ((TextView) dialog.findViewById(R.id.textViewDate)).getText().toString());
        Spinner spinner = dialog.findViewById(R.id.spinnerType);
        // Rows are built straight from the adapter, so the labels are checked without opening the
        // spinner.
        TextView label = spinner.getAdapter().getView(2, null, spinner).findViewById(R.id.label);
        assertEquals("туған күні", label.getText().toString());
        label = spinner.getAdapter().getView(5, null, spinner).findViewById(R.id.label);
        assertEquals("сауда", label.getText().toString());

        // An empty title only shows a toast, saves nothing and leaves the dialog open, so the same
        // dialog is filled again below.
        dialog.findViewById(R.id.buttonSaveEvent).performClick();
        assertEquals("Please Fill Note !", ShadowToast.getTextOfLatestToast());
        assertEquals(0, notes(activity).length());

        fill("Birthday", 2, true);
        dialog.findViewById(R.id.buttonSaveEvent).performClick();
        JSONObject note = notes(activity).getJSONObject(0);
        assertEquals("1", note.getString("id"));
        assertEquals("Birthday", note.getString("title"));
        // Spinner position 2 is stored as key 3, and the unchecked reminder is stored as 0.
        assertEquals("3", note.getString("evtype"));
        assertEquals("1", note.getString("repeat_type"));
        assertEquals("0", note.getString("notif"));
        assertEquals("20261216", note.getString("duedate"));
        // After saving, the page is told to reload notes using the new id.
        assertEquals("javascript:getEvent(1)", Launcher.lastUrl(activity));
    }

    @Test
    public void tappingNoteEditsItInPlace() throws Exception {
        MainActivity activity = Launcher.start();
        Launcher.bridge(activity).setNote("1 May 2027", "20270501");
        fill("Trip", 6, false).findViewById(R.id.buttonSaveEvent).performClick();
        Launcher.bridge(activity).setNote("2 May 2027", "20270502");
        fill("Exam", 7, false).findViewById(R.id.buttonSaveEvent).performClick();

        // The third argument is the id of the note tapped on the page.
        Launcher.bridge(activity).setNote("1 May 2027", "20270501", "1");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Trip", ((EditText) dialog.findViewById(R.id.editTextTitle)).getText().toString());
        assertEquals(6, ((Spinner) dialog.findViewById(R.id.spinnerType)).getSelectedItemPosition());
        assertFalse(((CheckBox) dialog.findViewById(R.id.checkBoxAnnual)).isChecked());
        // Saving an opened note keeps its id of 1, so the list stays at two notes, ordered by id.
        fill("Long trip", 6, true).findViewById(R.id.buttonSaveEvent).performClick();

        JSONArray notes = notes(activity);
        assertEquals(2, notes.length());
        assertEquals("1", notes.getJSONObject(0).getString("id"));
        assertEquals("Long trip", notes.getJSONObject(0).getString("title"));
        assertEquals("1", notes.getJSONObject(0).getString("repeat_type"));
        assertEquals("Exam", notes.getJSONObject(1).getString("title"));
    }

    @Test
    public void cancelOnNoteDeletesIt() throws Exception {
        MainActivity activity = Launcher.start();
        Launcher.bridge(activity).setNote("1 May 2027", "20270501");
        Dialog dialog = fill("Trip", 6, false);
        dialog.findViewById(R.id.buttonSaveEvent).performClick();
        Launcher.bridge(activity).setNote("2 May 2027", "20270502");
        // Cancel on a new note deletes nothing.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonCancelEvent).performClick();
        assertEquals(1, notes(activity).length());

        Launcher.bridge(activity).setNote("1 May 2027", "20270501", "1");
        // Cancel on an existing note deletes it and refreshes the page with that note's id.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonCancelEvent).performClick();
        assertEquals(0, notes(activity).length());
        assertEquals("javascript:getEvent(1)", Launcher.lastUrl(activity));
    }
}
