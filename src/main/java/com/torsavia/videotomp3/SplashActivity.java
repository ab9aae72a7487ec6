/*
 * Runs the launch screen: it initialises the app, starts background loading and decides whether an
 * ad comes before MainActivity. shouldShowSplashAd chooses between an app-open ad, taken from
 * OpenAdCache or loaded by OpenAdLoader, and a SplashAd from ExpiringRecord. delayHandler drives
 * the flow, with message 0 as the timeout and MSG_SPLASH and MSG_APP_OPEN as short delayed show
 * steps. Most ad callbacks clear pending messages before moving on, so the timeout does not fire
 * after them. onDestroy, and a finishing onPause, release the ads and drop queued messages.
 */
package com.torsavia.videotomp3;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.torsavia.videotomp3.application.AppContextWrapper;
import com.torsavia.videotomp3.application.AppInitializer;
import com.torsavia.videotomp3.application.BaseActivity;

import freeringtonesforandroid.bestringtoneapp.ringtone.R;

import unnamed.AdUnitIds;
import unnamed.Analytics;
import unnamed.AnalyticsSession;
import unnamed.ExpiringRecord;
import unnamed.Preferences;
import unnamed.RingtoneRepository;
import unnamed.ScreenUtils;

import unnamed.StartupTask;
import unnamed.Preloader;
import unnamed.AdCloseListener;
import unnamed.LocaleHelper;
import unnamed.SplashAd;
import unnamed.AssetLoader;
import unnamed.AppUtils;
import unnamed.OpenAdCache;
import unnamed.AdConfig;
import unnamed.ResourceCache;
import unnamed.FeatureFlags;
import unnamed.AdLoadListener;
import unnamed.DataCache;
import unnamed.OpenAdLoader;

public class SplashActivity extends BaseActivity implements SplashAd.Listener, AdCloseListener, AdLoadListener {

    private SplashAd splashAd;
    private OpenAdLoader appOpenAd;

    /**
     * MSG_SPLASH binds and shows the splash ad only while the ad is ready and the activity is not
     * finishing. Message 0, the timeout, falls to the else branch.
     */
    private final Handler delayHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SPLASH) {
                if (splashAd != null && splashAd.isReady() && !isFinishing()) {
                    splashAd.bind(SplashActivity.this);
                    splashAd.show(SplashActivity.this);
                }
            } else if (msg.what == MSG_APP_OPEN) {
                showAppOpenOrProceed();
            } else {
                // Timeout: no ad shown in time
                goToMain();
            }
        }
    };

    /**
     * Set by shouldShowSplashAd when it chooses the app-open path; onCreate reads it right after.
     */
    private boolean useAppOpenAd;

    private static final int MSG_SPLASH = 1;
    private static final int MSG_APP_OPEN = 2;
    /**
     * Replaced in onCreate from "qaU9l5Yt" before shouldShowSplashAd reads it.
     */
    private boolean firstLaunch = true;

    private void loadSplashImages() {
        ImageView topImage = findViewById(R.id.cx);
        AppUtils.setImage(topImage, R.drawable.oo);
        ImageView bottomImage = findViewById(R.id.l1);
        AppUtils.setImage(bottomImage, R.drawable.ir);
    }

    private void goToMain() {
        // No enter or exit animation, so MainActivity replaces the splash without a transition.
        overridePendingTransition(0, 0);
        MainActivity.launch(this);
        finish();
    }

    /**
     * Used as the app-open ad's completion callback, which may run after the activity is already
     * finishing.
     */
    private void goToMainIfActive() {
        if (!isFinishing()) {
            goToMain();
        }
    }

    /**
     * Returns false when "kmgJSgyY" is set. A first launch always takes the app-open path. Later
     * launches take it when "ouSaoAd" is enabled, and otherwise take the splash path if the
     * ExpiringRecord test instance is available: its wait since the last shown ad has expired
     * (never while ads are removed, as with ExpiringRecord.isValid).
     */
    private boolean shouldShowSplashAd() {
        if (Preferences.getBoolean("kmgJSgyY", false)) {
            return false;
        }
        if (!firstLaunch) {
            if (FeatureFlags.isEnabled("ouSaoAd")) {
                useAppOpenAd = true;
                return true;
            }
            return ExpiringRecord.getTestInstance().isExpired();
        }
        useAppOpenAd = true;
        return true;
    }

    /**
     * Each part is null-guarded, so it can run from onPause and then again from onDestroy.
     */
    private void releaseAds() {
        if (splashAd != null) {
            splashAd.removeListener(this);
            splashAd = null;
        }
        if (appOpenAd != null) {
            appOpenAd.removeListener(this);
            appOpenAd = null;
        }
    }

    private void showAppOpenOrProceed() {
        if (isFinishing()) {
            return;
        }
        // A loaded app-open ad hides the m4 and z1 views before it shows, and goToMainIfActive
        // runs when it completes. A missing or unloaded ad leads straight to MainActivity.
        if (appOpenAd != null && appOpenAd.isLoaded()) {
            findViewById(R.id.m4).setVisibility(View.GONE);
            findViewById(R.id.z1).setVisibility(View.GONE);
            appOpenAd.show(this, () -> goToMainIfActive());
            return;
        }
        goToMain();
    }

    @Override
    public void onAdClicked() {
    }

    @Override
    public void onAdClosed() {
        delayHandler.removeCallbacksAndMessages(null);
        showAppOpenOrProceed();
    }

    @Override
    public void onAdSkipped() {
        goToMain();
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        delayHandler.removeCallbacksAndMessages(null);
        goToMain();
    }

    @Override
    public void onAdLoaded() {
    }

    @Override
    public void onAdTimedOut() {
        delayHandler.removeCallbacksAndMessages(null);
        goToMain();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ar);

        ScreenUtils.setFullScreen(getWindow());
        disableNavBarContrast();
        AppInitializer.init(this);

        loadSplashImages();

        // Defaults to true when "qaU9l5Yt" was never stored; nothing in this class writes it.
        firstLaunch = Preferences.getBoolean("qaU9l5Yt", true);
        AppContextWrapper.getInstance().setFirstLaunch(firstLaunch);

        boolean needShowSplashAd = shouldShowSplashAd();
        System.err.println("====== need show splash ad : " + needShowSplashAd);
        if (needShowSplashAd) {
            // Fallback timeout: message 0 opens MainActivity after AdConfig's splash timeout,
            // unless an ad step clears it first.
            delayHandler.sendEmptyMessageDelayed(0, AdConfig.getInstance().getSplashTimeout());

            if (useAppOpenAd) {
                appOpenAd = OpenAdCache.getInstance().poll();
                // A cached ad replaces the timeout with MSG_APP_OPEN after 100 ms. Otherwise a new
                // loader starts and the timeout stays queued.
                if (appOpenAd != null) {
                    delayHandler.removeCallbacksAndMessages(null);
                    delayHandler.sendEmptyMessageDelayed(MSG_APP_OPEN, 100L);
                } else {
                    appOpenAd = new OpenAdLoader();
                    // The first launch passes a fixed unit id and later launches pass
                    // AdUnitIds.getSplashAoId(). This activity is the load listener.
                    appOpenAd.load(
                            firstLaunch ? "ca-app-pub-0000000000000000/0000000000" : AdUnitIds.getSplashAoId(),
                            this);
                }
            } else {
                splashAd = ExpiringRecord.getTestInstance().obtainRequest(this);
                // Only a ready splash ad cancels the timeout and schedules MSG_SPLASH after 100
                // ms. A request that is not ready leaves the timeout in place.
                if (splashAd.isReady()) {
                    delayHandler.removeCallbacksAndMessages(null);
                    delayHandler.sendEmptyMessageDelayed(MSG_SPLASH, 100L);
                    Analytics.logAdEvent("SplashAd", "Show/Splash");
                }
            }
        } else {
            // Without an ad, the splash stays for 4000 ms before message 0 opens MainActivity.
            delayHandler.sendEmptyMessageDelayed(0, 4000L);
        }

        // These startup loads run on every path, after the ad timers are queued.
        LocaleHelper.apply(this);
        Preloader.start();
        RingtoneRepository.getInstance().loadIfNeeded();
        AssetLoader.load();
        DataCache.getInstance().warmUp();
        ResourceCache.getInstance().prepare();

        // StartupTask runs only when it reports itself pending for this context.
        if (StartupTask.isPending(this)) {
            StartupTask.run(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseAds();
        delayHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a finishing pause releases the ads. An ordinary pause keeps them and their queued
        // messages.
        if (isFinishing()) {
            releaseAds();
            delayHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Analytics.logScreen("Splash");
        Analytics.logPageView(AnalyticsSession.current(), "SplashPV");
    }
}
