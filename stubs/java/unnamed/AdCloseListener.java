/*
 * A single callback with no arguments.
 */
package unnamed;

/**
 * Stand-in for the ad SDK's close callback: told when a full-screen ad goes away. No ad ever
 * shows here, so it is only called where a caller asks to show an ad that is not there.
 */
public interface AdCloseListener {
    void onAdClosed();
}
