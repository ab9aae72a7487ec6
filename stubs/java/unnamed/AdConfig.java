/*
 * One shared instance, with the splash timeout fixed at 5000 ms.
 */
package unnamed;

/**
 * Stand-in for the ad SDK's settings: how long the splash screen waits for an ad.
 */
public class AdConfig {
    private static final AdConfig INSTANCE = new AdConfig();

    public static AdConfig getInstance() {
        return INSTANCE;
    }

    /** How long the splash screen waits for an ad, in milliseconds. */
    public long getSplashTimeout() {
        return 5000L;
    }
}
