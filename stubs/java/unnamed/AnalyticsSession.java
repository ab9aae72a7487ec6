/*
 * All three getters return the same single instance.
 */
package unnamed;

/**
 * Stand-in for the analytics SDK's session handle that session events are logged under. There is
 * one session, for as long as the app runs.
 */
public class AnalyticsSession {
    private static final AnalyticsSession INSTANCE = new AnalyticsSession();

    public static AnalyticsSession current() {
        return INSTANCE;
    }

    public static AnalyticsSession get() {
        return INSTANCE;
    }

    public static AnalyticsSession getInstance() {
        return INSTANCE;
    }
}
