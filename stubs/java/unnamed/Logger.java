package unnamed;

import android.util.Log;

/**
 * Stand-in for the SDK's debug logger: writes to the Android log.
 */
public class Logger {
    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
