/*
 * onAdFailedToLoad has an empty default, so implementers need only onAdLoaded.
 */
package unnamed;

/**
 * Stand-in for the ad SDK's load callback. No ad ever fills, so listeners only ever hear
 * onAdFailedToLoad.
 */
public interface AdLoadListener {
    void onAdLoaded();

    default void onAdFailedToLoad(int errorCode) {
    }
}
