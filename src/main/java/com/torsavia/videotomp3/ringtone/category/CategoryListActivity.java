/*
 * Hosts a RingtonesFragment built with newInstance(true) under a toolbar whose back arrow closes
 * the page, and start is the way in from any kind of context.
 */
package com.torsavia.videotomp3.ringtone.category;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.torsavia.videotomp3.application.BaseActivity;

import freeringtonesforandroid.bestringtoneapp.ringtone.R;

import unnamed.RingtonesFragment;

/**
 * Every category of the catalogue, music and notification sounds; a tap opens the category.
 */
public class CategoryListActivity extends BaseActivity {

    /**
     * From a non-Activity context, such as a service or the application, startActivity needs
     * FLAG_ACTIVITY_NEW_TASK because there is no task to join, while an Activity launches into its
     * own task.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, CategoryListActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_list);
        Toolbar toolbar = findViewById(R.id.category_list_toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());
        // Adds the fragment only on first creation, because after recreation the fragment manager
        // restores the one already added and adding again would stack a second copy. commitNow
        // makes the fragment present before onCreate returns.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.category_list_container, RingtonesFragment.newInstance(true))
                    .commitNow();
        }
    }
}
