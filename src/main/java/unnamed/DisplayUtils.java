/*
 * Holds text for the empty state of a list.
 */
package unnamed;

import android.content.Context;

import freeringtonesforandroid.bestringtoneapp.ringtone.R;

/**
 * Texts of the list screens.
 */
public final class DisplayUtils {

    private DisplayUtils() {
    }

    /**
     * The message of an empty track list; type is the kind of list (1, the ringtone lists).
     */
    public static String getEmptyText(Context context, int type) {
        // Every type gets the same string.
        return context.getString(R.string.empty_favorite_ringtones);
    }
}
