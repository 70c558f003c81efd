/*
 * Activity with no logic beyond setting its layout; MainActivityTest checks that its text view
 * shows the iconlicense string.
 */
package com.zennozo.kazakhstan.calendar;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the licence of the app's icons.
 */
public class IconLicenseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.icon_license);
    }
}
