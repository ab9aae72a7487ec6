package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ad SDK's request for an ad record (the splash ad it loads). No ad ever fills:
 * submit() reports failure to the callbacks on the main thread, after which the task is completed
 * and never ready. With no ad shown, the record's display hooks (onAttach/onResume/onStop) are
 * never called.
 */
public class RecordTask extends SplashAd {

    /** Load results of the request. */
    public interface Callback {
        void onAdLoaded();

        void onAdFailedToLoad(int errorCode);
    }

    /** The SDK's "no fill" code. */
    public static final int ERROR_NO_FILL = 3;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final List<Callback> callbacks = new ArrayList<>();
    private boolean submitted;
    private boolean completed;
    private boolean disposed;

    private final Runnable failure = this::reportNoFill;

    /** The record, kind and foreground flag do not matter here: the load fails either way. */
    public RecordTask(RecordBase record, int kind, boolean foreground) {
    }

    /** A null callback (a renewal nobody waits on) is ignored. */
    public void addCallback(Callback callback) {
        if (callback != null && !disposed && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    /** Starts the load once. */
    public void submit() {
        if (submitted || disposed) {
            return;
        }
        submitted = true;
        MAIN.post(failure);
    }

    private void reportNoFill() {
        if (disposed) {
            return;
        }
        completed = true;
        for (Callback callback : new ArrayList<>(callbacks)) {
            callback.onAdFailedToLoad(ERROR_NO_FILL);
        }
    }

    public boolean isCompleted() {
        return completed;
    }

    public boolean isDisposed() {
        return disposed;
    }

    public void release() {
        disposed = true;
        MAIN.removeCallbacks(failure);
        callbacks.clear();
    }

    @Override
    public boolean isReady() {
        return false;
    }

    /** There is no ad view to bind to the activity. */
    @Override
    public void bind(Activity activity) {
    }

    /** Nothing to show: listeners hear that the ad closed, so their screen goes on. */
    @Override
    public void show(Activity activity) {
        for (Callback callback : new ArrayList<>(callbacks)) {
            if (callback instanceof SplashAd.Listener) {
                ((SplashAd.Listener) callback).onAdClosed();
            }
        }
    }

    @Override
    public void removeListener(Listener listener) {
        callbacks.remove(listener);
    }
}
