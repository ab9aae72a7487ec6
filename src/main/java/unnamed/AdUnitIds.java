/*
 * Holds fixed ad unit settings, each an AdUnit made from a key name and up to three id strings,
 * and hands them to the ad classes. applyAdIds copies them into static fields of other classes and
 * registers one more unit for AdActivity, so those fields hold these units only after it has run.
 */
package unnamed;

import com.torsavia.videotomp3.AdActivity;

public abstract class AdUnitIds {
    private static final AdUnit adIdFull = new AdUnit(
            "ADID_Full",
            "YOUR_FULL_AD_UNIT_ID_1",
            "YOUR_FULL_AD_UNIT_ID_2",
            "YOUR_FULL_AD_UNIT_ID_3");
    private static final AdUnit adIdSplashFull = new AdUnit(
            "ADID_SplashFull",
            "YOUR_SPLASH_FULL_AD_UNIT_ID_1",
            "YOUR_SPLASH_FULL_AD_UNIT_ID_2",
            "");
    private static final AdUnit adIdBanner = new AdUnit(
            "ADID_Banner",
            "YOUR_BANNER_AD_UNIT_ID_1",
            "YOUR_BANNER_AD_UNIT_ID_2",
            "YOUR_BANNER_AD_UNIT_ID_3");
    private static final AdUnit adIdRv = new AdUnit(
            "ADID_RV",
            "",
            "YOUR_RV_AD_UNIT_ID_1",
            "YOUR_RV_AD_UNIT_ID_2");
    private static final AdUnit adIdSimpleCard = new AdUnit(
            "ADID_SimpleCard",
            "YOUR_SIMPLE_CARD_AD_UNIT_ID_1",
            "YOUR_SIMPLE_CARD_AD_UNIT_ID_2",
            "YOUR_SIMPLE_CARD_AD_UNIT_ID_3");

    /**
     * The units go by field, not by name: the banner holder gets the banner unit, but BannerAds
     * receives the ADID_RV unit and InterstitialAds the simple-card unit.
     */
    public static void applyAdIds() {
        AdBannerHolder.defaultConfig = adIdBanner;      // banner
        SplashAds.fullAdUnit = adIdFull;
        SplashAds.splashAdUnit = adIdSplashFull;
        BannerAds.bannerAdUnit = adIdRv;      // rv
        InterstitialAds.interstitialAdUnit = adIdSimpleCard;        // simple card
        AdManager.registerAdUnit(
                AdActivity.class,
                "ADID_AO",
                "YOUR_AO_AD_UNIT_ID"
        );
    }

    /**
     * Reads the id from stored preferences and falls back to the built-in default when
     * ADID_SplashAO was never stored.
     */
    public static String getSplashAoId() {
        return Preferences.getPreferences().getString("ADID_SplashAO",
                "YOUR_SPLASH_AO_AD_UNIT_ID");
    }

}
