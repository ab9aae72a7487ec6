/*
 * Only debug writes to android.util.Log. logInfo and logWithTag have empty bodies, so logOkHttp,
 * which forwards under the OkHttp tag, also writes nothing.
 */
package unnamed;

import android.util.Log;

public abstract class LogUtils {
    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }


    public static void logInfo(String tag, String message) {

    }

    public static void logOkHttp(String message) {
        logWithTag("OkHttp", message);
    }


    public static void logWithTag(String tag, String message) {

    }
}
