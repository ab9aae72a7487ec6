/*
 * A single shared guard for every caller, so a click on one view can drop a click on another.
 */
package unnamed;

import android.os.SystemClock;

/**
 * Drops a second click that comes within 500 ms of the one before.
 */
public final class ClickGuard {
    private static final long MIN_INTERVAL = 500L;
    private static long lastClickTime;

    private ClickGuard() {
    }

    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        // The first call is never fast. Each call, even a dropped one, moves lastClickTime, so
        // clicks at 1000, 1400 and 1800 ms drop the second and the third.
        boolean fast = lastClickTime != 0 && now - lastClickTime < MIN_INTERVAL;
        lastClickTime = now;
        return fast;
    }
}
