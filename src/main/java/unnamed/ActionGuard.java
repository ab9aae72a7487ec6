/*
 * Checks that the activity exists and is not finishing, then that the network is connected. Only
 * then does it run the action, at once, on the calling thread.
 */
package unnamed;

import android.app.Activity;

import freeringtonesforandroid.bestringtoneapp.ringtone.R;

/**
 * Runs an action that needs the network only while the screen is alive and a connection exists;
 * without one it says so.
 */
public final class ActionGuard {

    private ActionGuard() {
    }

    public static void runIfAllowed(Activity activity, Runnable action) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (!NetworkUtils.isConnected(activity)) {
            ToastUtils.show(R.string.cg);
            return;
        }
        action.run();
    }
}
