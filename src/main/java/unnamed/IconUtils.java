/*
 * Maps a row's play state to its icon resource.
 */
package unnamed;

import freeringtonesforandroid.bestringtoneapp.ringtone.R;

/**
 * Play-state icons of the track rows.
 */
public final class IconUtils {

    private IconUtils() {
    }

    /**
     * The icon for a row: state 1 is the playing track (a pause glyph), anything else a play
     * glyph. position is the row's, for rows that differ by position; these icons don't.
     */
    public static int getPlayIcon(int state, int position) {
        // Only state 1 shows jk; every other value, including unknown ones, shows jl.
        return state == 1 ? R.drawable.jk : R.drawable.jl;
    }
}
