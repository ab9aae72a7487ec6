/*
 * Declares the banner's loaded, clicked and failed callbacks.
 */
package unnamed;

/**
 * Stand-in for the ad SDK's banner callback. No ad ever fills, so only onAdFailed is called.
 */
public interface AdListener {
    void onAdLoaded();

    void onAdClicked();

    void onAdFailed(int errorCode);
}
