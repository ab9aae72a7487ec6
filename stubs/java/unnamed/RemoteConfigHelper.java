package unnamed;

/**
 * Stand-in for the remote-config SDK wrapper. No remote config is fetched here, so every value is
 * the default: the one the caller passes, or "" (no value) where it passes none.
 */
public class RemoteConfigHelper {
    private static final RemoteConfigHelper INSTANCE = new RemoteConfigHelper();

    public static RemoteConfigHelper getInstance() {
        return INSTANCE;
    }

    public static String getString(String key) {
        return "";
    }

    public int getInt(String key, int defaultValue) {
        return defaultValue;
    }
}
