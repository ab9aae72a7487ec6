package unnamed;

/**
 * Stand-in for the remote feature-flag SDK. No remote flags are fetched here, so every flag is
 * off, its default.
 */
public class FeatureFlags {
    private static final FeatureFlags INSTANCE = new FeatureFlags();

    public static FeatureFlags getInstance() {
        return INSTANCE;
    }

    public static boolean isEnabled(String flag) {
        return false;
    }

    /** Whether stored lists take the values of their parent list first. */
    public boolean useParentValues() {
        return false;
    }
}
