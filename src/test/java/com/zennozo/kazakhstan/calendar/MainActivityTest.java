/*
 * Robolectric tests of MainActivity's screen: start-up, the first-day dialog, the close-and-rate
 * dialog, sharing, the about and licence screens, and page alerts. Each test starts a fresh
 * activity through Launcher. It then drives that activity with menu clicks, back presses and
 * button clicks in the latest dialog. Effects on the page are read back either as the last URL
 * loaded into the WebView or through the JsBridge getters.
 */
package com.zennozo.kazakhstan.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.webkit.JsResult;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startShowsTitleOpensDatabaseAndLoadsSmallPage() throws Exception {
        MainActivity activity = Launcher.start();
        // trim makes the check ignore any spacing around the title text.
        assertEquals("Kazakhstan Calendar", activity.getSupportActionBar().getTitle().toString().trim());
        assertEquals(0xFFB22222, activity.getWindow().getStatusBarColor());
        // At the default screen size the small page is loaded; tallScreenLoadsBigPage covers the
        // other case.
        assertEquals("file:///android_asset/us/inline2.htm", Launcher.lastUrl(activity));
        // A fresh database holds no notes, so the bridge returns an empty JSON array.
        assertEquals("[]", Launcher.bridge(activity).getEvent());
        // The note dialog's spinner holds 21 note types.
        assertEquals(21, activity.spinnerAdapter.getCount());
    }

    @Test
    @Config(qualifiers = "h700dp")
    public void tallScreenLoadsBigPage() throws Exception {
        // The h700dp qualifier gives a 700dp tall screen, which switches the activity to the big
        // page.
        assertEquals("file:///android_asset/us/inlinebig.htm", Launcher.lastUrl(Launcher.start()));
    }

    @Test
    public void firstDayDialogSavesOnSetOnly() throws Exception {
        MainActivity activity = Launcher.start();
        shadowOf(activity).clickMenuItem(R.id.action_changeday);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.radioSunday).performClick();
        dialog.findViewById(R.id.btnSaveDay).performClick();
        assertEquals("0", activity.getPreferences(Activity.MODE_PRIVATE).getString("START_DAY", null));
        // Saving the choice stores START_DAY and also tells the page through setStartDay.
        assertEquals("javascript:setStartDay(0)", Launcher.lastUrl(activity));

        shadowOf(activity).clickMenuItem(R.id.action_changeday);
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.radioMonday).performClick();
        dialog.findViewById(R.id.buttonCancelDay).performClick();
        // Cancel keeps the saved Sunday even though Monday was picked in the dialog, and
        // getLocation still reports Sunday as firstday.
        assertEquals("0", activity.getPreferences(Activity.MODE_PRIVATE).getString("START_DAY", null));
        assertEquals("0", new org.json.JSONObject(Launcher.bridge(activity).getLocation(1)).getString("firstday"));
    }

    @Test
    public void backAsksBeforeClosing() throws Exception {
        MainActivity activity = Launcher.start();
        // Back only opens the dialog: No keeps the activity running, and Yes finishes it.
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogNo).performClick();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogYes).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rateOpensStorePageOnceThenBackCloses() throws Exception {
        MainActivity activity = Launcher.start();
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogRate).performClick();
        // Rate starts the store app's details view for this package.
        assertEquals(Uri.parse("market://details?id=com.zennozo.kazakhstan.calendar"), shadowOf(activity).getNextStartedActivity().getData());
        activity.onBackPressed();
        // After rating, a second back press finishes the activity at once, without showing the
        // dialog.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rateFallsBackToWebPageWithoutStoreApp() throws Exception {
        MainActivity activity = Launcher.start();
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.zennozo.kazakhstan.calendar"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
        // checkActivities makes starting an unresolved intent throw. Only the browser intent
        // registered above can start, which forces the fallback path.
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogRate).performClick();
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void shareWritesPngAndOpensChooser() throws Exception {
        MainActivity activity = Launcher.start();
        shadowOf(activity).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("My calendar with photos", send.getStringExtra(Intent.EXTRA_SUBJECT));
        File png = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // The shared file is written to the ahcalendar folder on external storage.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "ahcalendar"), png.getParentFile());
        byte[] head = new byte[4];
        try (java.io.FileInputStream in = new java.io.FileInputStream(png)) {
            in.read(head);
        }
        // Bytes 1 to 3 of a PNG file's signature read PNG, which shows that an image was actually
        // written.
        assertEquals("PNG", new String(head, 1, 3, "US-ASCII"));
    }

    @Test
    public void aboutShowsCredits() throws Exception {
        MainActivity activity = Launcher.start();
        shadowOf(activity).clickMenuItem(R.id.action_about);
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertEquals(activity.getString(R.string.credits), ((TextView) about.findViewById(R.id.about_credits)).getText().toString());
    }

    @Test
    public void iconLicenceScreenShowsLicence() throws Exception {
        MainActivity activity = Launcher.start();
        shadowOf(activity).clickMenuItem(R.id.action_icon_license);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(IconLicenseActivity.class.getName(), intent.getComponent().getClassName());
        IconLicenseActivity licence = Robolectric.buildActivity(IconLicenseActivity.class, intent).setup().get();
        assertEquals(activity.getString(R.string.iconlicense), ((TextView) licence.findViewById(R.id.icon_license)).getText().toString());
    }

    @Test
    public void pageAlertShowsDialogWhoseOkConfirms() throws Exception {
        MainActivity activity = Launcher.start();
        final boolean[] confirmed = {false};
        // The lambda runs when the result is confirmed, so the flag records the OK click.
        JsResult result = new JsResult(r -> confirmed[0] = true);
        shadowOf(Launcher.webView(activity)).getWebChromeClient().onJsAlert(Launcher.webView(activity), "file:///", "hello", result);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("hello", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs anything posted to the UI thread before the flag is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(confirmed[0]);
    }
}
