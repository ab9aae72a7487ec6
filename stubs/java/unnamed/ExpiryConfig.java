package unnamed;

import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the ad SDK's settings of an ad record: its name, the preference key of its stored
 * time, whether a request needs an active session, the kind of request, and how long a loaded ad
 * stays fresh.
 */
public class ExpiryConfig {
    static final int KIND_SPLASH = 0;
    static final int KIND_SPLASH_TEST = 1;

    final String name;
    final String prefKey;
    final boolean requiresActive;
    final int taskKind;

    public ExpiryConfig(boolean test) {
        this.name = test ? "SplashTest" : "Splash";
        this.prefKey = "expiry_" + name;
        this.requiresActive = true;
        this.taskKind = test ? KIND_SPLASH_TEST : KIND_SPLASH;
    }

    /** A loaded ad is kept for four hours. */
    public long getStaleOffset() {
        return TimeUnit.HOURS.toMillis(4);
    }

    /** No grace period after the session starts: with nothing stored the record is due at once. */
    public long getOffsetMinutes() {
        return 0;
    }
}
