/*
 * Hosts a WallpaperListFragment for one collection. start() packs id, title and from into the
 * intent. onCreate titles the toolbar from the intent and, on first creation only, adds the
 * fragment with the id and from. The fragment's arguments come entirely from the intent, so the
 * screen keeps no other state.
 */
package com.torsavia.videotomp3.wallpaper.collection;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.torsavia.videotomp3.application.AppActivity;

import freeringtonesforandroid.bestringtoneapp.ringtone.R;

import unnamed.WallpaperListFragment;

/**
 * One collection's photos in a grid, 30 a page; a photo opens the pager on the collection.
 */
public class CollectionDetailActivity extends AppActivity {

    public static void start(Context context, String id, String title, String from) {
        Intent intent = new Intent(context, CollectionDetailActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("title", title);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wall_list_host);
        Toolbar toolbar = findViewById(R.id.y_);
        toolbar.setTitle(getIntent().getStringExtra("title"));
        toolbar.setNavigationOnClickListener(v -> finish());
        // Skipped after a restore, because the fragment manager re-adds the saved fragment itself
        // and adding again would stack a second list.
        if (savedInstanceState == null) {
            WallpaperListFragment fragment = WallpaperListFragment.newColorInstance(7,
                    getIntent().getStringExtra("id"), "", getIntent().getStringExtra("from"));
            getSupportFragmentManager().beginTransaction().add(R.id.wall_container, fragment).commit();
        }
    }
}
