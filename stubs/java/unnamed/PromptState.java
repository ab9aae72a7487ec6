package unnamed;

import android.app.Activity;

/**
 * Stand-in for the SDK's after-action prompt (shown after a wallpaper is set): there is no prompt
 * to show here.
 */
public class PromptState {
    public static void init() {
    }

    /** Shows the prompt for the given source if one is due; returns whether it showed (never). */
    public static boolean tryShow(Activity activity, String from) {
        return false;
    }
}
