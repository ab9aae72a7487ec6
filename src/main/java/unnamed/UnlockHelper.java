/*
 * Turns a request to unlock a category into an ad request and reports the outcome to an
 * UnlockListener. show sets a pending flag and asks the shared InterstitialAds loader for an ad;
 * onAdLoaded or onAdFailedToLoad then clears the flag and reports granted or cancelled. init must
 * register the helper before show, and release removes it and drops the activity and listener so
 * late ad callbacks are ignored. onPause and onResume only decide whether the failure toast
 * appears.
 */
package unnamed;

import android.app.Activity;

import com.torsavia.videotomp3.ringtone.bean.CategoryInfo;

import freeringtonesforandroid.bestringtoneapp.ringtone.R;

/**
 * The ad-based unlock of locked tracks: show() asks the ad loader for an ad, and an ad shown to
 * the user unlocks the category. Here the ad loader is the stand-in, where no ad ever fills, so
 * the unlock is never granted: the listener hears a cancelled result and a toast tells the user
 * that no ad is available.
 */
public class UnlockHelper implements AdLoadListener {

    public interface UnlockListener {
        /**
         * @param cancelled   true when nothing was unlocked
         * @param adAvailable true when an ad could be shown
         */
        void onUnlockResult(boolean cancelled, boolean adAvailable);
    }

    private Activity activity;
    private UnlockListener listener;
    private final String source;
    private CategoryInfo category;
    private boolean unlocked;
    /** An unlock was asked for and waits for the ad. */
    private boolean pending;
    /**
     * Starts true so a failure before any onPause still shows the toast.
     */
    private boolean resumed = true;

    public UnlockHelper(Activity activity, UnlockListener listener, String source) {
        this.activity = activity;
        this.listener = listener;
        this.source = source;
    }

    public void init() {
        InterstitialAds.getInstance().addListener(this);
    }

    /** Loads an ad ahead of the first unlock. */
    public void preload() {
        if (InterstitialAds.getInstance().getCachedAd() == null) {
            InterstitialAds.getInstance().requestAd();
        }
    }

    /** True once an unlock was granted, until setUnlocked(false). */
    public boolean isUnlocked() {
        return unlocked;
    }

    public void setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
    }

    public void setCategory(CategoryInfo category) {
        this.category = category;
    }

    /**
     * Asks for an ad to unlock the current category.
     */
    public void show(int type, String from) {
        // A second show while one is pending is ignored, so one ad answer yields at most one
        // result; after release the activity is null and nothing is requested.
        if (activity == null || pending) {
            return;
        }
        // The event name gets the category id when a category is set, so a category with id 7 logs
        // UnlockRequest_7; without one it is plain UnlockRequest.
        Analytics.logEvent(from, "UnlockRequest" + (category != null ? "_" + category.id : ""));
        pending = true;
        InterstitialAds.getInstance().requestAd();
    }

    public void onPause() {
        resumed = false;
    }

    public void onResume() {
        resumed = true;
    }

    /** Drops a waiting unlock; its ad result is then ignored. */
    public void cancel() {
        pending = false;
    }

    public void release() {
        cancel();
        InterstitialAds.getInstance().removeListener(this);
        activity = null;
        listener = null;
    }

    /**
     * The ad was shown to the user, which earns the unlock.
     */
    @Override
    public void onAdLoaded() {
        // Ad events from loads that show did not start, such as preload, find pending false and
        // are ignored.
        if (!pending || activity == null) {
            return;
        }
        pending = false;
        unlocked = true;
        Analytics.logEvent(source, "Unlocked");
        if (listener != null) {
            listener.onUnlockResult(false, true);
        }
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        if (!pending || activity == null) {
            return;
        }
        pending = false;
        // While paused the toast is skipped, but the listener still hears the cancelled result.
        if (resumed) {
            ToastUtils.show(R.string.unlock_no_ad);
        }
        if (listener != null) {
            listener.onUnlockResult(true, false);
        }
    }
}
