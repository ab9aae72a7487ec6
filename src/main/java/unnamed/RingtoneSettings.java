/*
 * Reads the system default phone ringtone and turns it into the key form RingtoneTrack uses, so
 * the current ringtone can be found among the device tracks.
 */
package unnamed;

import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;

/**
 * The device's ringtone settings.
 */
public final class RingtoneSettings {

    private RingtoneSettings() {
    }

    /**
     * The key of the default phone ringtone: its content URI without query, as RingtoneTrack
     * keys are; empty when none is set.
     */
    public static String getCurrentRingtone(Context context) {
        Uri uri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
        if (uri == null) {
            return "";
        }
        // e.g. ".../audio/media/42?title=x" becomes ".../audio/media/42".
        return uri.buildUpon().clearQuery().build().toString();
    }
}
