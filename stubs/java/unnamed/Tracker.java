package unnamed;

import android.content.Context;

/**
 * Stand-in for the attribution/tracking SDK: there is nothing to start.
 */
public class Tracker {
    private static final Tracker INSTANCE = new Tracker();

    public static Tracker getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
    }
}
