package unnamed;

/**
 * Stand-in for a start-up warm-up hook of an outside SDK: the code shows no work for it, so it
 * does nothing.
 */
public final class DataCache {
    private static final DataCache INSTANCE = new DataCache();

    public static DataCache getInstance() {
        return INSTANCE;
    }

    public void warmUp() {
    }
}
