/*
 * The constructor stores the key and ids without checks.
 */
package unnamed;

/**
 * Stand-in for the ad SDK's ad unit: a key name with up to three unit ids, tried in order.
 */
public class AdUnit {
    public static final AdUnit EMPTY = new AdUnit("", "", "", "");

    private final String key;
    private final String[] ids;

    public AdUnit(String key, String id1, String id2, String id3) {
        this.key = key;
        this.ids = new String[]{id1, id2, id3};
    }
}
