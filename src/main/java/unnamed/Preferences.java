/*
 * Wraps one SharedPreferences file behind static typed getters and setters. The file is named
 * after the package plus "_preferences" and opened in private mode. Every call looks the file up
 * again through the application context from AppContextWrapper, so that context must exist before
 * any method here runs. Writes use apply(), which updates the in-memory values at once and saves
 * to disk in the background, so a get right after a put already sees the new value.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.torsavia.videotomp3.application.AppContextWrapper;

import java.util.Set;

/**
 * The app's one preference store: the default SharedPreferences of the application context.
 */
public final class Preferences {

    private Preferences() {
    }

    public static SharedPreferences getPreferences() {
        Context context = AppContextWrapper.getAppContext();
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    /**
     * Each put opens its own editor, so several puts in a row are separate writes, not one batch.
     */
    public static void putBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return getPreferences().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }

    public static long getLong(String key, long defValue) {
        return getPreferences().getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        getPreferences().edit().putLong(key, value).apply();
    }

    public static Set<String> getStringSet(String key, Set<String> defValue) {
        // A set read from SharedPreferences must not be modified in place; copy it, change the
        // copy and pass that to putStringSet.
        return getPreferences().getStringSet(key, defValue);
    }

    public static void putStringSet(String key, Set<String> value) {
        getPreferences().edit().putStringSet(key, value).apply();
    }

    public static void remove(String key) {
        getPreferences().edit().remove(key).apply();
    }
}
