/*
 * get has an empty body and keeps no reference to the activity.
 */
package botX;

import android.app.Activity;

/**
 * Stand-in for an SDK hook attached to an activity before it is created: it does nothing here.
 */
public class ActivityHook {
    public static void get(Activity activity) {
    }
}
