/*
 * The shared instance stores the container and the current ad exactly as set, unchecked;
 * getAdOptions returns a new empty Bundle on every call.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

/**
 * Stand-in for the ad SDK's banner manager: it holds the one banner slot on screen and the current
 * banner ad. No ad ever fills, so it never has a banner view or ad data to hand on.
 */
public class AdManager {
    private static final AdManager INSTANCE = new AdManager();

    private ViewGroup container;
    private AdContainer currentAd;

    public static AdManager getInstance() {
        return INSTANCE;
    }

    /** Registers the unit an activity's ad loads; no ad ever loads here, so nothing is kept. */
    public static void registerAdUnit(Class<?> activityClass, String key, String adUnitId) {
    }

    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    public ViewGroup getContainer() {
        return container;
    }

    /** The banner slot in use; the same as getContainer(). */
    public ViewGroup getAdContainer() {
        return container;
    }

    public AdContainer getCurrentAd() {
        return currentAd;
    }

    public void setCurrentAd(AdContainer ad) {
        this.currentAd = ad;
    }

    /** True when a loaded banner view exists to move into another slot; never, here. */
    public boolean hasAdView() {
        return false;
    }

    /** Moves the loaded banner view into parent; there is none. */
    public void attachAdView(ViewGroup parent) {
    }

    /** True when the current banner ad has loaded content; never, here. */
    public boolean hasAdData() {
        return false;
    }

    /** Request options for a banner; the stand-in sets none. */
    public Bundle getAdOptions(Context context) {
        return new Bundle();
    }

    /** Nothing can be loaded ahead, since no ad ever fills. */
    public void preload() {
    }
}
