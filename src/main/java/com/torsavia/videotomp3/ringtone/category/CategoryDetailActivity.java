/*
 * Reads the category id, position, track name and languages from the intent, and clears the
 * languages for any category but "Top Songs". It then builds the toolbar title and hosts a
 * RingtoneCategoryFragment in R.id.category_tracks. The fragment is created only on a fresh start;
 * after recreation, the instance the FragmentManager restored is looked up instead. Activity
 * results and permission results are then passed on to that fragment.
 */
package com.torsavia.videotomp3.ringtone.category;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.widget.Toolbar;

import com.torsavia.videotomp3.application.AppActivity;
import com.torsavia.videotomp3.ringtone.RingtoneCategoryFragment;
import com.torsavia.videotomp3.ringtone.bean.CategoryInfo;

import freeringtonesforandroid.bestringtoneapp.ringtone.R;

import unnamed.RingtoneRepository;

/**
 * A category's tracks (RingtoneCategoryFragment, list type 0), for "Top Songs" optionally only one
 * language of it, opened at a track (position, or the track's name) or at the top (-1, "").
 */
public class CategoryDetailActivity extends AppActivity {
    private static final String EXTRA_CATEGORY_ID = "categoryId";
    private static final String EXTRA_POSITION = "position";
    private static final String EXTRA_TRACK_NAME = "trackName";
    private static final String EXTRA_LANGUAGE = "language";
    private static final String EXTRA_SUB_LANGUAGE = "subLanguage";

    /**
     * Null if no fragment is found in the container after recreation; both forwarding methods
     * check for that.
     */
    private RingtoneCategoryFragment fragment;

    public static void start(Context context, String categoryId, int position, String trackName,
                             String language, String subLanguage) {
        Intent intent = new Intent(context, CategoryDetailActivity.class);
        intent.putExtra(EXTRA_CATEGORY_ID, categoryId);
        intent.putExtra(EXTRA_POSITION, position);
        intent.putExtra(EXTRA_TRACK_NAME, trackName);
        intent.putExtra(EXTRA_LANGUAGE, language);
        intent.putExtra(EXTRA_SUB_LANGUAGE, subLanguage);
        // Android requires the NEW_TASK flag when an activity is started from a context that is
        // not an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_detail);
        Intent intent = getIntent();
        String categoryId = intent.getStringExtra(EXTRA_CATEGORY_ID);
        String language = intent.getStringExtra(EXTRA_LANGUAGE);
        String subLanguage = intent.getStringExtra(EXTRA_SUB_LANGUAGE);
        // Only "Top Songs" is split by language; a track found in another category opens it whole.
        if (!"Top Songs".equals(categoryId)) {
            language = null;
            subLanguage = null;
        }

        Toolbar toolbar = findViewById(R.id.category_toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());
        // An id the repository does not know still opens, titled with the raw id.
        CategoryInfo category = RingtoneRepository.getInstance().findCategory(categoryId);
        String title = category != null ? category.displayName : categoryId;
        // A language of "Top Songs" is named after the language.
        if (!TextUtils.isEmpty(subLanguage)) {
            // subLanguage takes priority over language: with language X and subLanguage Y the
            // title is Y, and with only X it is X.
            title = subLanguage;
        } else if (!TextUtils.isEmpty(language)) {
            title = language;
        }
        toolbar.setTitle(title);

        // The FragmentManager re-adds fragments itself on recreation, so adding one again here
        // would stack a second list.
        if (savedInstanceState == null) {
            // A missing position extra reads as -1, which opens the list at the top.
            fragment = RingtoneCategoryFragment.newInstance(categoryId, intent.getIntExtra(EXTRA_POSITION, -1),
                    intent.getStringExtra(EXTRA_TRACK_NAME), language, subLanguage);
            getSupportFragmentManager().beginTransaction().add(R.id.category_tracks, fragment).commit();
        } else {
            fragment = (RingtoneCategoryFragment) getSupportFragmentManager().findFragmentById(R.id.category_tracks);
        }
        setupAdContainer();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of requests the fragment started through the activity arrive here first; passing
        // them on lets the fragment finish its own flow.
        if (fragment != null) {
            fragment.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // super runs first; the fragment then also receives the result through
        // forwardPermissionResult.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (fragment != null) {
            fragment.forwardPermissionResult(requestCode, permissions, grantResults);
        }
    }
}
