package unnamed;

import android.util.Log;

/**
 * Stand-in for a second SDK debug logger: writes to the Android log.
 */
public class DebugLog {
    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
