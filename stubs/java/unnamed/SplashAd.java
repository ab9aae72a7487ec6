package unnamed;

import android.app.Activity;

/**
 * Stand-in for the ad SDK's splash ad. The only kind is the ad record's request (RecordTask),
 * which never fills: isReady() stays false.
 */
public abstract class SplashAd {

    /** Load results (RecordTask.Callback) plus what a shown splash ad reports. */
    public interface Listener extends RecordTask.Callback, AdCloseListener {
        void onAdClicked();

        void onAdSkipped();

        void onAdTimedOut();
    }

    public abstract boolean isReady();

    public abstract void bind(Activity activity);

    public abstract void show(Activity activity);

    public abstract void removeListener(Listener listener);
}
