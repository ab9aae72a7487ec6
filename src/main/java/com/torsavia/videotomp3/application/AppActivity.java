/*
 * Counts live activities in a static field and gives each activity one banner holder. Subclasses
 * call setupAdContainer, onResume creates and attaches the holder unless ads are disabled, and the
 * holder is detached and dropped in onStop when finishing, or else in onDestroy.
 */
package com.torsavia.videotomp3.application;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import freeringtonesforandroid.bestringtoneapp.ringtone.R;

import unnamed.AdBannerHolder;
import unnamed.AdManager;
import unnamed.Preferences;

public abstract class AppActivity extends BaseActivity {
    
    private AdBannerHolder bannerAd;
    /**
     * Rises in onCreate and falls in onDestroy, so it counts instances that lie between those two
     * calls.
     */
    public static int liveCount;
    
    protected ViewGroup adContainer;
    protected boolean adDisabled;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        liveCount++;
        super.onCreate(savedInstanceState);
    }
    
    /**
     * Call this after the layout is set, since the container is looked up by id and would be null
     * before then.
     */
    protected void setupAdContainer() {
        adContainer = findViewById(R.id.bc);
        adDisabled = Preferences.getBoolean("kmgJSgyY", false);
        
        if (adDisabled) {
            hideAdContainer();
        }
    }
    
    protected void hideAdContainer() {
        if (adContainer != null) {
            adContainer.setVisibility(View.GONE);
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        liveCount--;
        
        if (bannerAd != null) {
            bannerAd.detachAd(adContainer);
            bannerAd = null;
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        if (!adDisabled) {
            if (bannerAd == null) {
                bannerAd = new AdBannerHolder();
            }
            // Attaches only when this container differs from the one AdManager reports, so nothing
            // is attached when they are the same view.
            if (adContainer != AdManager.getInstance().getAdContainer()) {
                bannerAd.attachAd(this, adContainer, null);
            }
        }
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        
        // Only when finishing; a plain stop keeps the holder for the next onResume.
        if (isFinishing()) {
            if (bannerAd != null) {
                bannerAd.detachAd(adContainer);
                bannerAd = null;
            }
        }
    }
}
