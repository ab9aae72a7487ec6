package unnamed;

/**
 * Stand-in for the ad SDK's cache of preloaded app-open ads. No ad ever fills, so it stays empty.
 */
public class OpenAdCache {
    private static final OpenAdCache INSTANCE = new OpenAdCache();

    public static OpenAdCache getInstance() {
        return INSTANCE;
    }

    /** Takes the next cached ad, or null when there is none (always, here). */
    public OpenAdLoader poll() {
        return null;
    }
}
