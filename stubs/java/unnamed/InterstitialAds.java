package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ad SDK's in-feed (simple card) ad loader. No ad ever fills: the cache is
 * empty and requestAd() reports failure to the listeners on the main thread.
 */
public class InterstitialAds {
    private static final InterstitialAds INSTANCE = new InterstitialAds();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static AdUnit interstitialAdUnit = AdUnit.EMPTY;

    private final List<AdLoadListener> listeners = new ArrayList<>();

    public static InterstitialAds getInstance() {
        return INSTANCE;
    }

    public void addListener(AdLoadListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(AdLoadListener listener) {
        listeners.remove(listener);
    }

    /** The preloaded ad, or null when there is none (always, here). */
    public AdResult getCachedAd() {
        return null;
    }

    public void requestAd() {
        MAIN.post(() -> {
            for (AdLoadListener listener : new ArrayList<>(listeners)) {
                listener.onAdFailedToLoad(RecordTask.ERROR_NO_FILL);
            }
        });
    }

    /** Marks the ad as placed on screen; no ad ever fills, so this never has one to track. */
    public void attachAd(NativeAd ad) {
    }
}
