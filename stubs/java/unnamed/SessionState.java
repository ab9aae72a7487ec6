package unnamed;

/**
 * Stand-in for the ad SDK's session: it begins when first asked for (the app's start) and is
 * active while the app runs.
 */
public class SessionState {
    private static final SessionState INSTANCE = new SessionState();

    private final long baseTime = System.currentTimeMillis();

    public static SessionState getInstance() {
        return INSTANCE;
    }

    public long getBaseTime() {
        return baseTime;
    }

    public boolean isActive() {
        return true;
    }
}
