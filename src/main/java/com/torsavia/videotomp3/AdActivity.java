/*
 * Finishes in its own onCreate without setting a layout, so starting it always returns straight to
 * the previous screen.
 */
package com.torsavia.videotomp3;

import android.app.Activity;
import android.os.Bundle;

/**
 * The screen the app-open ad unit is registered for (AdUnitIds.applyAdIds). It hosts a full-screen
 * ad; with no ad to show it closes at once.
 */
public class AdActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
