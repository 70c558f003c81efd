/*
 * Test helper that starts MainActivity the way the home screen would, then reaches into its
 * WebView through Robolectric shadows.
 */
package com.zennozo.kazakhstan.calendar;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a launcher does: the manifest's MAIN/LAUNCHER intent names the activity.
 */
class Launcher {
    static MainActivity start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass fails unless the launcher activity is MainActivity or a subclass of it.
        Class<? extends MainActivity> activity = Class.forName(launch.getComponent().getClassName()).asSubclass(MainActivity.class);
        // setup drives the activity through create, start and resume, so its start-up work has run
        // before the test looks at it.
        return Robolectric.buildActivity(activity, launch).setup().get();
    }

    static WebView webView(MainActivity activity) {
        return activity.findViewById(R.id.webkit);
    }

    static MainActivity.JsBridge bridge(MainActivity activity) {
        // The page reaches MainActivity.JsBridge under the name locater, so this returns the same
        // object the page calls.
        return (MainActivity.JsBridge) shadowOf(webView(activity)).getJavascriptInterface("locater");
    }

    /** Runs what was posted to the UI thread and returns the page's last loaded URL. */
    static String lastUrl(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }
}
