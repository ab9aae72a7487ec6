package unnamed;

import android.view.View;

/**
 * Stand-in for the ad SDK's native ad. No ad ever fills, so no instance ever holds an ad view:
 * it is never ready and counts as expired.
 */
public class NativeAd extends AdResult {
    private View adView;
    private boolean destroyed;

    public View getAdView() {
        return adView;
    }

    public boolean isReady() {
        return adView != null && !destroyed;
    }

    public boolean isExpired() {
        return adView == null || destroyed;
    }

    public void destroy() {
        destroyed = true;
        adView = null;
    }
}
