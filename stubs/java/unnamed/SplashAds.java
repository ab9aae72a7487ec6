package unnamed;

/**
 * Stand-in for the ad SDK's full-screen ad preloader. No ad ever fills, so there is nothing to
 * preload.
 */
public class SplashAds {
    private static final SplashAds INSTANCE = new SplashAds();

    public static AdUnit fullAdUnit = AdUnit.EMPTY;
    public static AdUnit splashAdUnit = AdUnit.EMPTY;

    public static SplashAds getInstance() {
        return INSTANCE;
    }

    public void preload() {
    }
}
