/*
 * Sets up the process when the app starts and resolves the app language, applying it to any
 * Resources it is given.
 */
package com.torsavia.videotomp3.application;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

import unnamed.LocaleHelper;
import unnamed.SystemSoundReceiver;
import unnamed.WallpaperFavorites;

/**
 * The Application class (manifest android:name). It sets up AppContextWrapper once per process,
 * loads the stored wallpaper favourites, and holds the app language that BaseActivity applies to
 * every screen's resources.
 */
public class MyApp extends Application {
    static MyApp current;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before AppContextWrapper.init, so setupApplication, which that call reaches,
        // already finds this instance.
        current = this;
        AppContextWrapper.init(this);
        SystemSoundReceiver.register(this);
        WallpaperFavorites.getInstance().startLoad(null);
    }

    /**
     * The language chosen in Settings, or the system's first locale while "system" is chosen.
     */
    public Locale getLocale() {
        // A null from LocaleHelper is the only case that falls through to the system locale.
        Locale chosen = LocaleHelper.getLocale(LocaleHelper.getLanguage(this));
        if (chosen != null) {
            return chosen;
        }
        // Resources.getSystem reflects the device setting, not this app's changed configuration,
        // so this fallback ignores any locale applied earlier.
        return Resources.getSystem().getConfiguration().getLocales().get(0);
    }

    /**
     * Switches res to the given locale. Resources already on that locale are left alone, because
     * BaseActivity calls this on every getResources.
     */
    public static void applyLocale(Resources res, Locale locale) {
        if (res == null || locale == null) {
            return;
        }
        Configuration config = res.getConfiguration();
        if (locale.equals(config.getLocales().get(0))) {
            return;
        }
        // The configuration is copied before setLocale so the object held by res is not changed in
        // place; updateConfiguration then installs the copy.
        config = new Configuration(config);
        config.setLocale(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    /**
     * Applies the current app language to base's resources (the application context after a
     * language change).
     */
    public void attachToApp(Context base) {
        applyLocale(base.getResources(), getLocale());
    }
}
