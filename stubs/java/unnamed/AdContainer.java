/*
 * The constructor ignores its arguments, and calling destroy() before the posted callback runs
 * stops it.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the ad SDK's banner ad. No ad ever fills: load() reports onAdFailed to its
 * listener on the main thread.
 */
public class AdContainer {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private AdListener listener;
    private boolean destroyed;

    public AdContainer(Context context, AdUnit adUnit, Bundle options) {
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public void load() {
        MAIN.post(() -> {
            if (!destroyed && listener != null) {
                listener.onAdFailed(RecordTask.ERROR_NO_FILL);
            }
        });
    }

    public void destroy() {
        destroyed = true;
    }

    public boolean isDestroyed() {
        return destroyed;
    }
}
