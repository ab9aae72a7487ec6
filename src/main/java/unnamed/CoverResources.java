/*
 * Holds constant resource tables for covers, card backgrounds and the wallpaper colour picker.
 */
package unnamed;

import freeringtonesforandroid.bestringtoneapp.ringtone.R;

/**
 * Fixed art: track-row covers, ringtone card backgrounds, and the wallpaper colours (swatch,
 * the colour's name as the photo search knows it, and its title).
 */
public final class CoverResources {
    public static final int[] TRACK_COVERS = {R.drawable.cover_1, R.drawable.cover_2, R.drawable.cover_3, R.drawable.cover_4};
    public static final int[] CARD_BACKGROUNDS = {R.drawable.card_bg_1, R.drawable.card_bg_2, R.drawable.card_bg_3, R.drawable.card_bg_4};
    /**
     * COLOR_ICONS, colorNames and colorTitles are parallel. One index picks the swatch, the search
     * name and the title together; index 5 is the blue swatch, "blue" and color_blue. All three
     * must keep the same ten entries in the same order.
     */
    public static final int[] COLOR_ICONS = {R.drawable.swatch_red, R.drawable.swatch_orange, R.drawable.swatch_yellow,
            R.drawable.swatch_green, R.drawable.swatch_teal, R.drawable.swatch_blue, R.drawable.swatch_purple,
            R.drawable.swatch_magenta, R.drawable.swatch_black, R.drawable.swatch_white};
    public static final String[] colorNames = {"red", "orange", "yellow", "green", "teal", "blue", "purple",
            "magenta", "black", "white"};
    public static final int[] colorTitles = {R.string.color_red, R.string.color_orange, R.string.color_yellow,
            R.string.color_green, R.string.color_teal, R.string.color_blue, R.string.color_purple,
            R.string.color_magenta, R.string.color_black, R.string.color_white};

    private CoverResources() {
    }
}
