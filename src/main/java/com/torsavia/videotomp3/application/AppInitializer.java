/*
 * Holds the two entry points of process setup. init covers an activity starting before setup has
 * run, and setupApplication is the one-time work done from AppContextWrapper.
 */
package com.torsavia.videotomp3.application;

import android.app.Activity;
import android.app.Application;

import unnamed.AdUnitIds;

/**
 * Process setup shared by the Application and the first activity.
 */
public final class AppInitializer {

    /**
     * Has only static members, so it cannot be instantiated.
     */
    private AppInitializer() {
    }

    /**
     * Runs the process setup when an activity starts before it has run (AppContextWrapper.init
     * does nothing on later calls).
     */
    public static void init(Activity activity) {
        // When the Application has already run setup, the instance exists and the call is skipped.
        if (AppContextWrapper.getInstance() == null) {
            AppContextWrapper.init(activity.getApplication());
        }
    }

    /**
     * Called once from AppContextWrapper.setup: applies the app language to the application's
     * resources and hands the ad unit ids to the ad classes.
     */
    static void setupApplication(Application app) {
        // current is null if MyApp.onCreate has not run yet; then the locale step is skipped but
        // the ad ids are still applied.
        if (MyApp.current != null) {
            MyApp.current.attachToApp(app);
        }
        AdUnitIds.applyAdIds();
    }
}
