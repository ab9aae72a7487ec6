/*
 * bannerAdUnit is a public, non-final field that starts as AdUnit.EMPTY.
 */
package unnamed;

/**
 * Stand-in for the ad SDK's list-banner settings: the unit its banners use.
 */
public class BannerAds {
    public static AdUnit bannerAdUnit = AdUnit.EMPTY;
}
