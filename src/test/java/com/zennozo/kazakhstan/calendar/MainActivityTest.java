package com.zennozo.kazakhstan.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startShowsTitleOpensDatabaseAndLoadsSmallPage() throws Exception {
        MainActivity activity = Launcher.start();
        assertEquals("Kazakhstan Calendar", activity.getSupportActionBar().getTitle().toString().trim());
        assertEquals(0xFFB22222, activity.getWindow().getStatusBarColor());
        assertEquals("file:///android_asset/us/inline2.htm", Launcher.lastUrl(activity));
        assertEquals("[]", Launcher.bridge(activity).getEvent());
        assertEquals(21, activity.spinnerAdapter.getCount());
    }

    @Test
    @Config(qualifiers = "h700dp")
    public void tallScreenLoadsBigPage() throws Exception {
        assertEquals("file:///android_asset/us/inlinebig.htm", Launcher.lastUrl(Launcher.start()));
    }
}
