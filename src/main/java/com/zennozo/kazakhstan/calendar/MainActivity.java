/*
 * Hosts a calendar page loaded from bundled HTML assets in a WebView and passes data both ways.
 * The page calls the JsBridge methods registered as "locater" to fetch events as JSON, read a
 * month's picture and height, open the note dialog or ask for a new picture. The activity answers
 * by running page functions such as getEvent, changePhoto, changeHeight and setStartDay through
 * javascript: URLs once its data has changed. Events and per-month pictures go through
 * DatabaseHelper into a writable SQLite database opened in onCreate, while the week start day and
 * the rating flag live in the activity's private SharedPreferences. Fields such as selectedMonth,
 * dueDate, editId and currentEvent are set by bridge calls and read later by dialogs and saves, so
 * setNote or setFile must run before the save or photo step that uses them.
 */
package com.zennozo.kazakhstan.calendar;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    /**
     * Media store entry created by launchCamera for the camera to write into; the request 5 branch
     * of onActivityResult queries it for the file path.
     */
    Uri imageUri;
    /**
     * Holds the activity itself, so dialogs, toasts and the bridge can use it as their Context.
     */
    final Context context;
    /**
     * startDay is "0" for Sunday and "1" for Monday; isRate stays "0" until the rate button is
     * pressed. loadPreferences refreshes both.
     */
    public String startDay, isRate;
    /**
     * "0" means the note dialog creates a new event; any other value is the id of the event being
     * edited, which saveEvent reuses and the cancel button deletes.
     */
    String editId;
    /**
     * These widget fields belong to the most recently opened note dialog, because showEventDialog
     * reassigns them each time it runs.
     */
    CheckBox annualCheck, notifCheck;
    EditText titleInput;
    Spinner spinnerType;
    int lastValue;
    /**
     * Month last reported by the page; it picks the imagecal row that photo and height changes
     * update.
     */
    public int selectedMonth;
    /**
     * "default" means the current month has no picture, and showHeightDialog refuses to run in
     * that case.
     */
    public String imagePath;
    int locationCalls;
    /**
     * Date string handed over by the page in setNote and stored on the next saved event.
     */
    public String dueDate;
    ArrayList<EventCal> events;
    /**
     * Event being edited: it is loaded by the three-argument setNote or newly created in
     * saveEvent.
     */
    EventCal currentEvent;
    WebView webView;
    /**
     * Static so the static getEventNameByKey can search it; populateEventTypes refills it, and its
     * positions match the spinner positions because the adapter is built on this same list.
     */
    public static ArrayList<EventType> eventTypes = new ArrayList<EventType>();

    EventTypeAdapter spinnerAdapter;

    /**
     * Opened in onCreate and closed in onDestroy; every bridge and dialog method that touches the
     * database uses this handle.
     */
    private SQLiteDatabase database = null;
    /**
     * Cursor left open by getLocation so onDestroy can close it.
     */
    private Cursor cur = null;
    private DatabaseHelper dbh = null;
    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HH:mm:ss");

    /**
     * These defaults hold until onCreate loads preferences; "1" and "0" are the same fallbacks
     * that loadPreferences uses when nothing has been saved yet.
     */
    public MainActivity() {
        dueDate = "";
        startDay = "1";
        isRate = "0";
        selectedMonth = 1;
        imagePath = "default";
        events = new ArrayList<EventCal>();
        editId = "0";
        context = this;
        lastValue = 1;
        locationCalls = 0;
    }

    /**
     * Inserts an empty image entry whose title is based on the current time and gets back a
     * content Uri. Passing that Uri as EXTRA_OUTPUT makes the camera write the full image there.
     * Request code 5 sends the result to the camera branch of onActivityResult.
     */
    private void launchCamera() {
        final String fileName = "img_" + System.currentTimeMillis() + ".jpg";
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, fileName);
        imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, 5);
    }

    /**
     * Renders the whole window (the root view, not only the given view) through the drawing cache.
     * createBitmap copies the cache, so the returned bitmap still holds the picture after the
     * cache is switched off again.
     */
    public static Bitmap captureView(View view) {
        View vscreen = view.getRootView();
        vscreen.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(vscreen.getDrawingCache());
        vscreen.setDrawingCacheEnabled(false);
        return bitmap;
    }

    /**
     * Resolves a picked image to a file path in up to three queries. First it reads the DATA
     * column of the Uri itself. If that is null, it reads column 0 of the Uri as a document id,
     * drops everything up to the last colon (an id "image:42" becomes "42") and looks that _ID up
     * in the external images table. Any exception, such as a null cursor or a missing column,
     * closes the open cursor and returns the Uri's own path.
     */
    private String getRealPathFromUri(Uri u) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = getContentResolver().query(u, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            String result = cursor.getString(column_index);
            cursor.close();

            // no direct path: look the document id up in the media store
            if (result == null) {
                cursor = getContentResolver().query(u, null, null, null, null);
                cursor.moveToFirst();

                String document_id = cursor.getString(0);
                document_id = document_id.substring(document_id.lastIndexOf(":") + 1);
                cursor.close();

                cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media._ID + " = ? ", new String[]{document_id}, null);
                cursor.moveToFirst();
                result = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                cursor.close();
            }
            return result;
        } catch (Exception ex) {
            if (cursor != null) cursor.close();
            return u.getPath();
        }
    }

    /**
     * Linear search for the first type whose key matches; the index equals the spinner position
     * because the adapter wraps the same list. An unknown key leaves the current selection as it
     * is.
     */
    private void selectSpinnerItem(Spinner spin, ArrayList<EventType> eventTypes, String key) {
        for (int i=0;i<eventTypes.size();i++) {
            if (eventTypes.get(i).getKey().equals(key)) {
                spin.setSelection(i);
                break;
            }
        }
    }

    private void shareImage(File file) {
        Uri uri = Uri.fromFile(file);

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        final String appPackageName = getPackageName();
        intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.calendarwithfoto));
        intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.askphotocalendar) + "\nhttp://play.google.com/store/apps/details?id=" + appPackageName);
        intent.putExtra(Intent.EXTRA_STREAM, uri);

        try {
            startActivity(Intent.createChooser(intent, "Share Calendar"));
        } catch (ActivityNotFoundException exception) {
            Toast.makeText(context, "No App Available", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * commit writes synchronously, so a loadPreferences call made right after, as in the day
     * dialog, already sees the new value.
     */
    private void savePreference(String key, String value) {
        SharedPreferences sp = getPreferences(Activity.MODE_PRIVATE);
        SharedPreferences.Editor ed;
        ed = sp.edit();
        ed.putString(key, value);
        ed.commit();
    }

    /**
     * Display name for a type key; an unknown key, or an empty list before populateEventTypes has
     * run, yields "task".
     */
    public static String getEventNameByKey(String key) {
        for (EventType evt: eventTypes) {
            if (evt.getKey().equals(key)) {
                return evt.getName();
            }
        }
        return "task";
    }

    private void loadPreferences() {
        SharedPreferences sp = getPreferences(Activity.MODE_PRIVATE);
        startDay = sp.getString("START_DAY", "1");
        isRate = sp.getString("ISRATE", "0");
    }

    /**
     * Fills eventTypes before the adapter is built, so the spinner starts with all 21 types and
     * shares the same list instance.
     */
    private void setupSpinnerAdapter() {
        populateEventTypes();
        Resources res = getResources();
        spinnerAdapter = new EventTypeAdapter(MainActivity.this, R.layout.spinner_rows, eventTypes, res);
    }

    /**
     * Converts the display height from pixels to dp. For example, 1920 px at density 3 is 640 dp,
     * which counts as small, while 2400 px at density 3 is 800 dp, which counts as large.
     */
    private boolean isLargeScreen() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();

        float heightDp = metrics.heightPixels / metrics.density;
        boolean smallScreen = false;
        if (heightDp < 650)
            smallScreen = true;

        return !smallScreen;
    }

    private void pickImage() {
        Intent picImage = new Intent(Intent.ACTION_PICK);
        picImage.setType("image/*");
        String[] mimetypes = { "image/jpeg", "image/png" };
        picImage.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);
        startActivityForResult(picImage, 0);
    }

    /**
     * On Lollipop and later it colours the status bar and action bar and shows a white title
     * through an HTML font tag. Older versions only set the action bar background.
     */
    private void setupActionBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.FireBrick));
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.Red)));
            getSupportActionBar().setTitle(Html.fromHtml("<font color='#ffffff'>" + getResources().getString(R.string.app_name) + " </font>"));
        } else
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.FireBrick)));
    }

    /**
     * Until the user has pressed Rate, back opens a yes/no/rate dialog; after that, back finishes
     * at once. Rate first tries the store app's market Uri and falls back to a web address when no
     * activity handles it, then stores ISRATE "1" so the dialog is not shown again.
     */
    private void showExitDialog() {
        if (isRate.equals("0")) {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialogexit);
            Button btnYes = dialog.findViewById(R.id.btnDialogYes);
            Button btnNo = dialog.findViewById(R.id.btnDialogNo);
            Button btnRate = dialog.findViewById(R.id.btnDialogRate);
            btnYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    finish();
                }
            });
            btnNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            btnRate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    String packageName = getPackageName();
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
                    }
                    savePreference("ISRATE", "1");
                }
            });

            dialog.show();
        } else {
            finish();
        }
    }

    /**
     * Writes the bitmap as PNG into an ahcalendar folder under the external storage root, creating
     * the folder when needed, and shares the file only if writing succeeded. PNG is lossless, so
     * the quality value 85 has no effect. Any failure is only printed, and nothing is shared.
     */
    public void saveBitmap(Bitmap bitmap, String title) {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ahcalendar";
        FileOutputStream ostream = null;
        File dir = new File(path);
        if (!dir.exists())
            dir.mkdirs();
        File file = new File (path, title);

        try {
            ostream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 85, ostream);
            ostream.flush();
            ostream.close();
            shareImage(file);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * After the row is removed, the page reload is posted to the WebView so loadUrl runs on the UI
     * thread whichever thread called this; getEvent(1) makes the page fetch the events again.
     */
    public void deleteEvent(final String id) {
        dbh.deleteEvent(database, id);
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:getEvent(1)");
            }
        });
    }
    /**
     * Builds a new dialog on every call and points titleInput, spinnerType, annualCheck and
     * notifCheck at its widgets. A caller that wants to prefill the dialog must therefore set
     * these widgets after this call returns.
     */
    public void showEventDialog(String date) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_event);
        TextView dateText = dialog.findViewById(R.id.textViewDate);
        dateText.setText(date);

        loadPreferences();

        spinnerType = dialog.findViewById(R.id.spinnerType);
        spinnerType.setAdapter(spinnerAdapter);
        titleInput = dialog.findViewById(R.id.editTextTitle);
        annualCheck = dialog.findViewById(R.id.checkBoxAnnual);
        notifCheck = dialog.findViewById(R.id.checkBoxNotif);
        ImageButton btnSave = dialog.findViewById(R.id.buttonSaveEvent);
        ImageButton btnCancel = dialog.findViewById(R.id.buttonCancelEvent);

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a completely empty title is rejected; a title of spaces passes and is
                // saved.
                if (titleInput.getText().toString().equals("")) {
                    Toast toast = Toast.makeText(getBaseContext(), "Please Fill Note !", Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    saveEvent();
                    dialog.dismiss();
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // cancelling an existing note removes it
                if (!editId.equals("0"))
                    deleteEvent(editId);

                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Stores the picture for selectedMonth by updating its imagecal row and inserting a new one
     * when the update touched no rows. Height goes in as "100" on both paths, so a new picture
     * also resets any height set earlier. The path is then escaped for the single-quoted
     * JavaScript string passed to changePhoto.
     */
    public void savePhotoPath(String filePath) {
        imagePath = filePath;
        ContentValues cv = new ContentValues();
        cv.put("imagepath",filePath);
        cv.put("smonth",selectedMonth);
        cv.put("height", "100");
        cv.put("width", "200");
        try {
            if (database.update("imagecal",cv,"SMONTH="+ selectedMonth,null) == 0) {
                database.insert("imagecal","smonth",cv);
            }
        } catch (Exception ex) {ex.printStackTrace();}

        Log.d("TAG", "photopath:" + filePath);
        // Backslashes are doubled before quotes are escaped; the reverse order would double the
        // backslashes just added, so O'k becomes O\'k and not O\\'k.
        webView.loadUrl("javascript:changePhoto('" + String.valueOf(imagePath).replace("\\", "\\\\").replace("'", "\\'") + "')");
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Only WRITE_EXTERNAL_STORAGE is checked; request code 2 makes onRequestPermissionsResult open
     * the gallery once that permission is granted.
     */
    public void checkStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(MainActivity.this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                    2);
        } else {
            pickPhoto();
        }
    }

    public void pickPhoto() {
        pickImage();
    }

    /**
     * Sends results by request code: 5 is the camera, whose file path is read back from imageUri;
     * 1 takes a path from the return_value1 extra; 0 is the gallery pick. Each branch ends in
     * savePhotoPath, and a cancelled result does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 5) {
            try {
                String[] projection = {MediaStore.Images.Media.DATA};
                Cursor cur = getContentResolver().query(imageUri, projection, null, null, null);
                int colId = cur.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
                cur.moveToFirst();
                String fPath = cur.getString(colId);
                cur.close();
                // A failed lookup of the camera image is printed and skipped, so the month keeps
                // its old picture.
                savePhotoPath(fPath);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (resultCode == RESULT_OK && requestCode == 1) {
            if (data.hasExtra("return_value1")) {
                savePhotoPath(data.getExtras().getString("return_value1"));
            }
        }

        if (resultCode == RESULT_OK && requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                Uri selectedImage = data.getData();
                savePhotoPath(getRealPathFromUri(selectedImage));
            }
        }
    }

    /**
     * Preferences are reloaded first so showExitDialog sees a freshly read ISRATE.
     */
    @Override
    public void onBackPressed() {
        loadPreferences();
        showExitDialog();
    }

    /**
     * Reminders are scheduled only when the launching intent has no extras. The database is opened
     * and the event types are filled before the page is loaded, because bridge calls from the page
     * use dbh, database and eventTypes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadPreferences();
        if (getIntent().getExtras() == null) {
            ReminderHelper.scheduleReminders(context);
        }

        dbh = new DatabaseHelper(this);
        database = dbh.getWritableDatabase();

        setContentView(R.layout.main);
        setupActionBar();

        webView = findViewById(R.id.webkit);
        // A plain WebViewClient keeps link loads inside the WebView rather than handing them to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        WebSettings settings = webView.getSettings();

        // JavaScript runs the calendar page, and the file access settings let that asset page load
        // local files, such as picture paths passed to changePhoto.
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setAllowUniversalAccessFromFileURLs(true);
        settings.setAllowFileAccess(true);

        JsBridge jsBridge = new JsBridge(context);
        webView.addJavascriptInterface(jsBridge, "locater");
        // Page alert() calls are shown as a non-cancelable dialog titled with the app name.
        // result.confirm() on OK lets the page's alert return, and returning true tells the
        // WebView the alert has been handled.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this.context);
                builder.setTitle(getResources().getString(R.string.app_name));
                builder.setMessage(message);
                builder.setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        });
                builder.setCancelable(false);
                builder.create().show();
                return true;
            }
        });
        // Screens exactly 650 dp high also count as large here, because isLargeScreen only treats
        // heights under 650 as small.
        setupSpinnerAdapter();

        // screens at least 650dp high load us/inlinebig.htm,
        // smaller ones load us/inline2.htm
        if (isLargeScreen()) {
            webView.loadUrl("file:///android_asset/us/inlinebig.htm");
        } else {
            webView.loadUrl("file:///android_asset/us/inline2.htm");
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Any exception while closing is ignored, because the activity is going away anyway.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // cur is null if getLocation never ran.
        try {
            if (cur != null) cur.close();
            database.close();
        } catch (Exception ex) {}
    }

    /**
     * The camera item needs storage permission first; request code 1 makes
     * onRequestPermissionsResult start the camera once it is granted. Share captures the whole
     * window and saves it under a name carrying the current time in milliseconds. The method
     * returns true for every item, including ones it does not know.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_camera) {

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(MainActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                        1);
            } else {
                launchCamera();
            }

            return true;
        } else if (id == R.id.action_changeday) {
            showDayDialog();
            return true;
        } else if (id == R.id.action_changepic) {
            checkStoragePermission();
            return true;
        } else if (id == R.id.action_changeheight) {
            showHeightDialog();
            return true;
        } else if (id == R.id.action_share) {
            try {
                long start = System.currentTimeMillis();
                saveBitmap(captureView(getWindow().getDecorView().findViewById(R.id.webkit)), "myphotocalendar_" + start + ".png");
            } catch (Exception ex) {
                ex.printStackTrace();
                Toast toast = Toast.makeText(getBaseContext(), "You Can't the Calendar at this time", Toast.LENGTH_SHORT);
                toast.show();
            }
        } else if (id == R.id.action_about) {
            showAbout();
        } else if (id == R.id.action_icon_license) {
            Intent iconLicenseIntent = new Intent(this, IconLicenseActivity.class);
            startActivity(iconLicenseIntent);
        }

        return true;
    }

    /**
     * Only the first grant result, WRITE_EXTERNAL_STORAGE, is checked. If it is denied, neither
     * the camera nor the gallery opens and nothing is reported.
     */
    @Override
    public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    launchCamera();
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickPhoto();
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The input accepts digits only and at most 3 characters, so heights range from 0 to 999. OK
     * writes the height into the imagecal row of selectedMonth and passes it to the page's
     * changeHeight. Empty input and Cancel change nothing.
     */
    public void showHeightDialog() {
        if (imagePath.equals("default")) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.changepicturefirst), Toast.LENGTH_SHORT).show();
            return;
        }
        final EditText heightInput = new EditText(MainActivity.this);
        heightInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(3);
        heightInput.setFilters(filterArray);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.setheight));
        builder.setMessage(getResources().getString(R.string.height));
        builder.setView(heightInput);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String sInput = heightInput.getText().toString();
                if (!sInput.equals("")) {
                    ContentValues cv = new ContentValues();
                    cv.put("height", sInput);
                    database.update("imagecal",cv,"SMONTH="+ selectedMonth,null);
                    webView.loadUrl("javascript:changeHeight('" + sInput + "')");
                }
            }


        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    /**
     * Reads the current dialog's widgets: the spinner position indexes eventTypes to get the type
     * key, and the two checkboxes become "1" or "0". A new event gets its id from dbh.nextId,
     * while an edit keeps the id of the currentEvent loaded by setNote. The page refreshes only
     * when dbh.saveEvent reports more than 0.
     */
    public void saveEvent() {
        String evtype, title, repeat_type, notif;
        evtype = eventTypes.get(spinnerType.getSelectedItemPosition()).getKey();
        title = titleInput.getText().toString();
        if (annualCheck.isChecked()) {
            repeat_type = "1";
        } else {
            repeat_type = "0";
        }

        if (notifCheck.isChecked()) {
            notif = "1";
        } else {
            notif = "0";
        }

        if (editId.equals("0")) {
            currentEvent = new EventCal();
            currentEvent.setId(String.valueOf(dbh.nextId(database, "tbl_event")));
        }
        currentEvent.setTitle(title);
        currentEvent.setEvtype(evtype);
        currentEvent.setRepeat_type(repeat_type);
        currentEvent.setNotif(notif);
        currentEvent.setDuedate(dueDate);

        if (dbh.saveEvent(database, currentEvent) > 0) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:getEvent(1)");
                }
            });
        }
    }

    /**
     * Checks the radio button that matches the stored startDay. On Set, the checked button's text
     * is compared with the monday string: a match stores "1", and anything else stores "0". The
     * value is saved, reloaded and passed to the page's setStartDay.
     */
    public void showDayDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialogday);

        loadPreferences();

        TextView dateText = dialog.findViewById(R.id.textViewDate);
        dateText.setText(getResources().getString(R.string.setstartday));
        final RadioGroup radioGroup = dialog.findViewById(R.id.radioDay);
        Button btnSet = dialog.findViewById(R.id.btnSaveDay);
        RadioButton rs = dialog.findViewById(R.id.radioSunday);
        RadioButton rm = dialog.findViewById(R.id.radioMonday);

        if (startDay.equals("0")) {
            radioGroup.check(rs.getId());
        } else if (startDay.equals("1")) {
            radioGroup.check(rm.getId());
        }

        Button btnCancel = dialog.findViewById(R.id.buttonCancelDay);

        btnSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selectedId = radioGroup.getCheckedRadioButtonId();
                RadioButton radioButton = dialog.findViewById(selectedId);
                String val;
                CharSequence day = radioButton.getText();
                if (day.equals(getResources().getString(R.string.monday)))
                    val = "1";
                else
                    val = "0";

                savePreference("START_DAY", val);
                loadPreferences();
                webView.loadUrl("javascript:setStartDay(" + val + ")");
                dialog.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * Clears the list first so repeated calls do not duplicate entries. Keys run from "1" to "21"
     * in spinner order, so key "n" sits at position n-1.
     */
    public void populateEventTypes() {
        eventTypes.clear();
        eventTypes.add(new EventType("1", "махаббат", R.drawable.love, "love"));
        eventTypes.add(new EventType("2", "идея", R.drawable.idea, "idea"));
        eventTypes.add(new EventType("3", "туған күні", R.drawable.birthday, "birthday"));
        eventTypes.add(new EventType("4", "күлімсіреу", R.drawable.smile, "smile"));
        eventTypes.add(new EventType("5", "қайғылы", R.drawable.sad, "sad"));
        eventTypes.add(new EventType("6", "сауда", R.drawable.shopping, "shopping"));
        eventTypes.add(new EventType("7", "ұшақ", R.drawable.plane, "plane"));
        eventTypes.add(new EventType("8", "бітіру", R.drawable.college, "college"));
        eventTypes.add(new EventType("9", "тапсырма", R.drawable.task, "task"));
        eventTypes.add(new EventType("10", "ақша", R.drawable.dollar, "money"));
        eventTypes.add(new EventType("11", "сыйақы", R.drawable.reward, "reward"));
        eventTypes.add(new EventType("12", "мереке", R.drawable.celebration, "celebration"));
        eventTypes.add(new EventType("13", "машина", R.drawable.car, "car"));
        eventTypes.add(new EventType("14", "автобус", R.drawable.bus, "bus"));
        eventTypes.add(new EventType("15", "поезд", R.drawable.train, "train"));
        eventTypes.add(new EventType("16", "қайық", R.drawable.boat, "boat"));
        eventTypes.add(new EventType("17", "пилюля", R.drawable.pill, "pill"));
        eventTypes.add(new EventType("18", "дәрігер", R.drawable.doctor, "doctor"));
        eventTypes.add(new EventType("19", "футбол", R.drawable.soccer, "soccer"));
        eventTypes.add(new EventType("20", "баскетбол", R.drawable.basket, "basket"));
        eventTypes.add(new EventType("21", "жүзік", R.drawable.ring, "ring"));
    }

    /**
     * Shows the about layout in a dialog with the launcher icon and app name and no buttons.
     */
    protected void showAbout() {
        // Inflate the about message contents
        View messageView = getLayoutInflater().inflate(R.layout.about,
                null, false);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_launcher);
        builder.setTitle(R.string.app_name);
        builder.setView(messageView);
        builder.show();
    }

    // bridge exposed to the calendar page as "locater"
    public class JsBridge {
        JsBridge (Context c) {};

        @JavascriptInterface
        public String getEvent() {
            events = dbh.getEvents(database, ">0");
            Gson gson = new Gson();
            return gson.toJson(events);
        }

        @JavascriptInterface
        public String getLocation(int smonth) throws JSONException {
            locationCalls++;
            selectedMonth = smonth;
            // The cursor is kept in the field so onDestroy can close it; the last one is closed first.
            if (cur != null) cur.close();
            cur = database.rawQuery("SELECT _ID, IMAGEPATH, HEIGHT FROM imagecal where SMONTH=" + selectedMonth, null);

            // try to read it, falling back to the first month's picture
            String imgPath = "", height = "";
            if (cur.moveToFirst()) {
                while (! cur.isAfterLast()) {
                    imgPath = cur.getString(1);
                    height = cur.getString(2);
                    break;
                }
            } else {
                cur.close();
                cur = database.rawQuery("SELECT _ID, IMAGEPATH, HEIGHT FROM imagecal where SMONTH=1", null);
                while (cur.moveToFirst()){
                    imgPath = cur.getString(1);
                    height = cur.getString(2);
                    break;
                }
            }
            if (imgPath.equals("")) {
                imgPath = "default";
                height = "100";
            }
            JSONObject jresponse = new JSONObject();
            // Keeping the returned path lets showHeightDialog tell whether a picture is shown,
            // even when that path came from the month 1 fallback.
            imagePath = imgPath;
            jresponse.put("imgpath",imgPath);
            jresponse.put("height", height);
            jresponse.put("firstday", startDay);

            return jresponse.toString();
        }

        @JavascriptInterface
        public void setNote(final String date, String dDate) {
            dueDate = dDate;
            editId = "0";
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showEventDialog(date);
                }
            });
        }

        @JavascriptInterface
        public void setNote(final String date, String dDate, String id) {
            dueDate = dDate;
            editId = id;

            if ((id.equals("0")) || (editId.equals("undefined"))) {
                editId = "0";
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showEventDialog(date);
                    }
                });
                return;
            }
            currentEvent = dbh.getEvent(database, id);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showEventDialog(date);
                    titleInput.setText(currentEvent.getTitle());
                    selectSpinnerItem(spinnerType, eventTypes, currentEvent.getEvtype());
                    if (currentEvent.getRepeat_type().equals("1"))
                        annualCheck.setChecked(true);
                    else
                        annualCheck.setChecked(false);

                    if (currentEvent.getNotif().equals("1"))
                        notifCheck.setChecked(true);
                    else
                        notifCheck.setChecked(false);
                }
            });
        }

        @JavascriptInterface
        public void setFile(int smonth) {
            selectedMonth = smonth;
            checkStoragePermission();
        }

        @JavascriptInterface
        public void setSelMonth(int smonth) {
            selectedMonth = smonth;
        }

        @JavascriptInterface
        public void setHeight() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showHeightDialog();
                }
            });
        }

    }

}
