package unnamed;

/**
 * Stand-in for the event-reporting SDK wrapper: events are dropped.
 */
public class EventLogger {
    public static void logEvent(String event) {
    }
}
