package unnamed;

/**
 * Stand-in for a start-up warm-up hook of an outside SDK: the code shows no work for it, so it
 * does nothing.
 */
public final class ResourceCache {
    private static final ResourceCache INSTANCE = new ResourceCache();

    public static ResourceCache getInstance() {
        return INSTANCE;
    }

    public void prepare() {
    }
}
