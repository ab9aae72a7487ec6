/*
 * Hosts a single WallpaperListFragment under a titled toolbar; the back arrow finishes the screen.
 */
package com.torsavia.videotomp3.wallpaper.collection;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.torsavia.videotomp3.application.AppActivity;

import freeringtonesforandroid.bestringtoneapp.ringtone.R;

import unnamed.WallpaperListFragment;

/**
 * All photo collections, headed by the topics, 30 a page.
 */
public class CollectionListActivity extends AppActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wall_list_host);
        Toolbar toolbar = findViewById(R.id.y_);
        toolbar.setTitle(R.string.wall_collections_title);
        toolbar.setNavigationOnClickListener(v -> finish());
        // Only on first creation; after a restore the fragment manager brings back the existing
        // fragment, and adding another would show two lists.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.wall_container, WallpaperListFragment.newInstance(1, "")).commit();
        }
    }
}
