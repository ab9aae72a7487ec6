/*
 * Resolves a list of strings from a preference key, falling back to fixed defaults. resolve()
 * first uses the parent's result when the feature flag allows it and that result is non-empty. It
 * then splits the stored preference on commas, and returns the defaults when the key is empty or
 * the stored value is null or empty. toQueue copies the result into a new ArrayDeque.
 */
package unnamed;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Queue;

public class PrefStringList {

    public static final PrefStringList EMPTY = new PrefStringList("");

    private final String prefKey;
    private final String[] defaults;
    private final PrefStringList parent;

    public PrefStringList(String prefKey, String... defaults) {
        this.prefKey = prefKey;
        this.defaults = defaults;
        this.parent = null;
    }

    public static PrefStringList of(String s) {
        return new PrefStringList("", s);
    }

    public Queue toQueue() {
        return new ArrayDeque<>(Arrays.asList(resolve()));
    }

    public String[] resolve() {
        if (FeatureFlags.getInstance().useParentValues() && parent != null) {
            String[] parentValue = parent.resolve();
            if (parentValue.length > 0) {
                return parentValue;
            }
        }
        if (prefKey.isEmpty()) {
            return defaults;
        }
        String value = Preferences.getPreferences().getString(prefKey, null);
        if (value != null && !value.isEmpty()) {
            return value.split(",");
        }
        return defaults;
    }
}
