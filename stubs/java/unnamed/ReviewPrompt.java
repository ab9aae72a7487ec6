package unnamed;

import android.app.Activity;

/**
 * Stand-in for the in-app review SDK: no review flow is available here, so the prompt never
 * shows. A given callback runs at once, as after a dismissed prompt.
 */
public class ReviewPrompt {
    /** Shows the prompt if it is due; returns whether it showed (never, here). */
    public static boolean tryShow(Activity activity, boolean force, Runnable onDone) {
        if (onDone != null) {
            onDone.run();
        }
        return false;
    }

    public static void show(Activity activity, boolean force, Runnable onDone) {
        tryShow(activity, force, onDone);
    }

    public static void update(Activity activity, boolean force, Runnable onDone) {
        tryShow(activity, force, onDone);
    }

    public static void requestReview(Activity activity, boolean force, Runnable onDone) {
        tryShow(activity, force, onDone);
    }
}
