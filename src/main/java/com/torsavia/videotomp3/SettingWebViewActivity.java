/*
 * Chooses one of two bundled HTML assets from the content extra and shows it in a WebView under a
 * matching toolbar title.
 */
package com.torsavia.videotomp3;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import com.torsavia.videotomp3.application.AppActivity;

import freeringtonesforandroid.bestringtoneapp.ringtone.R;

/**
 * Shows a bundled page from assets: the privacy policy for "content" = "Policy", the terms of use
 * for "TermsOfUse".
 */
public class SettingWebViewActivity extends AppActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_web_view);

        // Any value other than exactly "TermsOfUse" falls back to the privacy policy, including a
        // missing extra or a different letter case.
        boolean terms = "TermsOfUse".equals(getIntent().getStringExtra("content"));
        Toolbar toolbar = findViewById(R.id.web_toolbar);
        toolbar.setTitle(terms ? R.string.terms_of_use : R.string.privacy_policy);
        toolbar.setNavigationOnClickListener(v -> finish());

        WebView webView = findViewById(R.id.web_view);
        webView.loadUrl(terms ? "file:///android_asset/terms.html" : "file:///android_asset/policy.html");
    }
}
