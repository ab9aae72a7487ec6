/*
 * A static screen with a back arrow. Its one text view is filled from the iap_detail string, with
 * the yearly price and then the monthly price from the BillingManager singleton.
 */
package com.torsavia.videotomp3;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.torsavia.videotomp3.application.AppActivity;

import freeringtonesforandroid.bestringtoneapp.ringtone.R;

import unnamed.BillingManager;

/**
 * The subscription details linked from the premium page: the plans, their prices and how renewal
 * and cancelling work.
 */
public class IAPDetailActivity extends AppActivity {

    /**
     * No NEW_TASK flag is added, so context must be an activity for this start to succeed.
     */
    public static void launch(Context context) {
        context.startActivity(new Intent(context, IAPDetailActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.iap_detail);

        Toolbar toolbar = findViewById(R.id.iap_toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());

        TextView detail = findViewById(R.id.iap_detail_text);
        // The prices are read once at creation and the text is not refreshed afterwards. The
        // argument order, yearly then monthly, must match the placeholders in iap_detail.
        detail.setText(getString(R.string.iap_detail,
                BillingManager.getInstance().getYearlyPrice(), BillingManager.getInstance().getMonthlyPrice()));
    }
}
