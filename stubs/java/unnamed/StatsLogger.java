package unnamed;

/**
 * Stand-in for the statistics SDK wrapper: events and page views are dropped.
 */
public class StatsLogger {
    public static void logEvent(String category, String action) {
    }

    public static void logPageView(String category, String page) {
    }
}
