/*
 * sendEvent has an empty body.
 */
package unnamed;

/**
 * Stand-in for a second analytics SDK wrapper: events are dropped.
 */
public class AnalyticsHelper {
    public static void sendEvent(String category, String action) {
    }
}
