package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the ad SDK's app-open ad loader. No ad ever fills: load() reports failure to its
 * listener on the main thread, and isLoaded() stays false.
 */
public class OpenAdLoader {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private AdLoadListener listener;

    public void load(String adUnitId, AdLoadListener listener) {
        this.listener = listener;
        MAIN.post(() -> {
            AdLoadListener current = this.listener;
            if (current != null) {
                current.onAdFailedToLoad(RecordTask.ERROR_NO_FILL);
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    /** Nothing is loaded, so nothing shows: the close callback runs at once. */
    public void show(Activity activity, AdCloseListener onClosed) {
        if (onClosed != null) {
            onClosed.onAdClosed();
        }
    }

    public void removeListener(AdLoadListener listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }
}
