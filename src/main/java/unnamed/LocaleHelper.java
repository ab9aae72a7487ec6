/*
 * Saves and reads the chosen language index in preferences and maps it to a Locale. apply() pushes
 * the locale held by AppContextWrapper, when one exists, into an activity's resources, so the
 * saved index takes effect only through that wrapper.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import com.torsavia.videotomp3.application.AppContextWrapper;
import com.torsavia.videotomp3.application.MyApp;

import java.util.Locale;

/**
 * The app language chosen in Settings: an index into LanguageData.languageTags, -1 for the system
 * language.
 */
public final class LocaleHelper {
    private static final String KEY_LANGUAGE = "app_language";

    private LocaleHelper() {
    }

    public static int getLanguage(Context context) {
        // When nothing is saved yet, the result is -1, which getLocale treats as the system
        // language.
        return Preferences.getInt(KEY_LANGUAGE, -1);
    }

    public static void setLanguage(Context context, int index) {
        Preferences.putInt(KEY_LANGUAGE, index);
    }

    /** The locale for a stored index, or null for the system language. */
    public static Locale getLocale(int index) {
        // Any index outside the tag array, -1 or a stale value, falls back to the system language.
        if (index < 0 || index >= LanguageData.languageTags.length) {
            return null;
        }
        return Locale.forLanguageTag(LanguageData.languageTags[index]);
    }

    /** Applies the app language to the activity's resources. */
    public static void apply(Activity activity) {
        // Without an AppContextWrapper instance the activity keeps its current resources
        // unchanged.
        if (AppContextWrapper.getInstance() != null) {
            MyApp.applyLocale(activity.getResources(), AppContextWrapper.getInstance().getLocale());
        }
    }
}
