package unnamed;

import android.content.Context;

/**
 * Stand-in for a third-party SDK started with the app: it is not present here, so it reports
 * itself disabled and setup does nothing.
 */
public class Sdk {
    private static final Sdk INSTANCE = new Sdk();

    public static Sdk getInstance() {
        return INSTANCE;
    }

    public static boolean isEnabled(Context context) {
        return false;
    }

    public void setup(Context context) {
    }
}
