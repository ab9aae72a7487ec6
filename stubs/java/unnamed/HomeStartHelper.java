package unnamed;

import android.app.Activity;

/**
 * Stand-in for an SDK hook that may start its own page over the home screen: it has none here,
 * so a given follow-up runs at once.
 */
public class HomeStartHelper {
    public static void start(Activity activity, Runnable next) {
        if (next != null) {
            next.run();
        }
    }
}
