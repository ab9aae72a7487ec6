package unnamed;

import android.app.Activity;

/**
 * Stand-in for an SDK hook told when the home screen is created: it does nothing here.
 */
public class HomeLaunchHelper {
    public static void onHomeCreated(Activity activity) {
    }
}
