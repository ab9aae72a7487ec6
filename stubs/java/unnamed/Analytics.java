/*
 * Every overload has an empty body, so all arguments, including the session, are ignored.
 */
package unnamed;

/**
 * Stand-in for the analytics SDK wrapper: every event, screen and page view is dropped (no
 * analytics service is reachable here).
 */
public class Analytics {
    public static void logEvent(String event) {
    }

    public static void logEvent(String category, String action) {
    }

    public static void logEvent(AnalyticsSession session, String event) {
    }

    public static void logAction(String category, String action) {
    }

    public static void logAdEvent(String category, String action) {
    }

    public static void logCountEvent(String category, String action) {
    }

    public static void logEventValue(String event, String value) {
    }

    public static void logEventWithParam(String event, String param) {
    }

    public static void logSimpleEvent(String event) {
    }

    public static void logSessionEvent(AnalyticsSession session, String event) {
    }

    public static void logPageView(String page) {
    }

    public static void logPageView(AnalyticsSession session, String page) {
    }

    public static void logScreen(String screen) {
    }

    public static void reportEvent(String category, String action) {
    }

    public static void sendEvent(String category, String action) {
    }

    public static void trackEvent(String category, String action) {
    }

    public static void trackPageView(AnalyticsSession session, String page) {
    }

    public static void trackScreen(String screen) {
    }

    public static void trackSource(String category, String source) {
    }
}
