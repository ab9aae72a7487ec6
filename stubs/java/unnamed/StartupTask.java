package unnamed;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for a one-time start-up task of an outside SDK: none is ever pending.
 */
public final class StartupTask {
    private StartupTask() {
    }

    public static boolean isPending(Context context) {
        return false;
    }

    public static void run(Activity activity) {
    }
}
