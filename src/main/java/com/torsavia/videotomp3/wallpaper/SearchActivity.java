/*
 * Reuses the shared list-host layout, shows its search field and places a WallpaperListFragment in
 * the container. The keyboard's search action hands the trimmed query to the fragment's search.
 * The fragment is looked up before one is created, so a recreated activity reuses the restored
 * fragment and listFragment points at the one actually shown.
 */
package com.torsavia.videotomp3.wallpaper;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.torsavia.videotomp3.application.AppActivity;

import freeringtonesforandroid.bestringtoneapp.ringtone.R;

import unnamed.Analytics;
import unnamed.ScreenUtils;
import unnamed.WallpaperListFragment;

/**
 * Wallpaper search: the words typed are sent to the photo search, and the photos found show in a
 * grid (a photo opens the pager on the results).
 */
public class SearchActivity extends AppActivity {

    private WallpaperListFragment listFragment;
    private EditText searchInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wall_list_host);
        Toolbar toolbar = findViewById(R.id.y_);
        toolbar.setTitle(R.string.wall_search_title);
        toolbar.setNavigationOnClickListener(v -> finish());
        searchInput = findViewById(R.id.wall_search);
        searchInput.setVisibility(View.VISIBLE);
        searchInput.setOnEditorActionListener(this::onEditorAction);

        listFragment = (WallpaperListFragment) getSupportFragmentManager().findFragmentById(R.id.wall_container);
        if (listFragment == null) {
            // Created with newColorInstance and the arguments 6, two empty strings and "Search",
            // then added without commitNow.
            listFragment = WallpaperListFragment.newColorInstance(6, "", "", "Search");
            getSupportFragmentManager().beginTransaction().add(R.id.wall_container, listFragment).commit();
        }
    }

    private boolean onEditorAction(android.widget.TextView view, int actionId, KeyEvent event) {
        // Other editor actions return false so the field keeps its default handling.
        if (actionId != EditorInfo.IME_ACTION_SEARCH) {
            return false;
        }
        String query = searchInput.getText().toString().trim();
        // Input that is only whitespace is ignored, yet the action is still consumed. A real query
        // is logged, hides the keyboard and then runs.
        if (!query.isEmpty()) {
            Analytics.logEvent("WallpapersSearch", "Search");
            ScreenUtils.toggleSoftInput(searchInput, false);
            listFragment.search(query);
        }
        return true;
    }
}
