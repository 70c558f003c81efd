/*
 * Robolectric tests of month photos and their heights. A photo reaches the activity in one of two
 * ways: from the gallery after setFile names a month, or from the camera menu item for the month
 * set by setSelMonth. Both paths first request storage permission, which grant answers. The stored
 * path and height are read back per month through getLocation. The page is told of changes through
 * changePhoto and changeHeight calls.
 */
package com.zennozo.kazakhstan.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhotoTest {
    /**
     * Both storage permissions are requested and granted together.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /** The file path that the host's media provider keeps for an image. */
    private static String mediaPath(MainActivity activity, Uri uri) {
        // The shadow media provider fills in a DATA path for each inserted image, and the activity
        // is expected to store that path.
        Cursor row = activity.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        row.moveToFirst();
        String path = row.getString(0);
        row.close();
        assertTrue(path.endsWith(".jpg"));
        return path;
    }

    private static JSONObject location(MainActivity activity, int month) throws Exception {
        return new JSONObject(Launcher.bridge(activity).getLocation(month));
    }

    /** Answers the storage permission request as the user granting it. */
    private static void grant(MainActivity activity, int requestCode) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The request code shows which flow asked: 2 for the gallery and 1 for the camera.
        assertEquals(requestCode, request.requestCode);
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        activity.onRequestPermissionsResult(requestCode, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
    }

    @Test
    public void galleryPhotoIsStoredForTappedMonth() throws Exception {
        MainActivity activity = Launcher.start();
        Launcher.bridge(activity).setFile(4);
        grant(activity, 2);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        ContentValues image = new ContentValues();
        image.put(MediaStore.Images.Media.DISPLAY_NAME, "steppe.jpg");
        // Inserting into the media provider gives a real content URI to return as the picked
        // image.
        Uri picked = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        String path = mediaPath(activity, picked);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));

        assertEquals("javascript:changePhoto('" + path + "')", Launcher.lastUrl(activity));
        assertEquals(path, location(activity, 4).getString("imgpath"));
        // A new photo gets the default height of 100.
        assertEquals("100", location(activity, 4).getString("height"));
    }

    @Test
    public void cameraPhotoIsStoredForSelectedMonth() throws Exception {
        MainActivity activity = Launcher.start();
        Launcher.bridge(activity).setSelMonth(6);
        shadowOf(activity).clickMenuItem(R.id.action_camera);
        grant(activity, 1);
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The capture itself runs under request code 5, separate from the permission request.
        assertEquals(5, camera.requestCode);
        // The camera writes into this pre-made media entry, so its path is the one that ends up
        // stored.
        Uri taken = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        String path = mediaPath(activity, taken);
        // The camera returns no data intent; the activity relies on the output URI it created.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);

        assertEquals(path, location(activity, 6).getString("imgpath"));
    }

    @Test
    public void monthWithoutPhotoFallsBackToJanuaryThenDefault() throws Exception {
        MainActivity activity = Launcher.start();
        // With no photo saved for any month, getLocation reports default and a height of 100.
        assertEquals("default", location(activity, 7).getString("imgpath"));
        assertEquals("100", location(activity, 7).getString("height"));
        Launcher.bridge(activity).setSelMonth(1);
        activity.savePhotoPath("/sdcard/it's.jpg");
        // The quote in the path is escaped inside the JavaScript string, while the stored path
        // keeps it raw.
        assertEquals("javascript:changePhoto('/sdcard/it\\'s.jpg')", Launcher.lastUrl(activity));
        // Month 7 has no photo of its own, so it shows January's.
        assertEquals("/sdcard/it's.jpg", location(activity, 7).getString("imgpath"));
    }

    /** Calls the bridge from a thread of its own, as the WebView does, then runs the UI thread. */
    private static void fromPage(Runnable call) throws Exception {
        // Joining the thread before idling ensures that anything the call posted to the UI thread
        // gets run.
        Thread page = new Thread(call);
        page.start();
        page.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void heightIsStoredForMonthWithPhoto() throws Exception {
        MainActivity activity = Launcher.start();
        // Reading month 3 makes it the current month, which setHeight and the later savePhotoPath
        // act on, as the asserts on month 3 show.
        location(activity, 3);
        fromPage(Launcher.bridge(activity)::setHeight);
        // Without a photo, no height dialog opens; only a toast appears.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("change picture first", ShadowToast.getTextOfLatestToast());

        activity.savePhotoPath("/sdcard/a.jpg");
        fromPage(Launcher.bridge(activity)::setHeight);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText number = (EditText) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        // An entry of 2500 is expected to end up as 250, both in the page call and in the stored
        // height.
        number.setText("2500");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("javascript:changeHeight('250')", Launcher.lastUrl(activity));
        assertEquals("250", location(activity, 3).getString("height"));
    }
}
