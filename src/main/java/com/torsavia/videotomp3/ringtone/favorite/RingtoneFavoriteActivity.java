/*
 * Shows the ringtone list in a RingtoneCategoryFragment and passes the activity's result,
 * permission and window-focus callbacks on to it. onCreate builds the toolbar, menu and fragment
 * before registering with the BillingManager singleton, and onDestroy unregisters, so billing
 * callbacks only arrive between those two calls. A purchased billing state hides the ad container.
 * Toolbar clicks drive edit mode, and edit mode changes only go through setEditMode.
 */
package com.torsavia.videotomp3.ringtone.favorite;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.torsavia.videotomp3.application.AppActivity;
import com.torsavia.videotomp3.ringtone.RingtoneCategoryFragment;

import freeringtonesforandroid.bestringtoneapp.ringtone.R;

import unnamed.DialogHelper;
import unnamed.BillingManager;

/**
 * Hosts a RingtoneCategoryFragment and switches it between browse and edit mode from the toolbar. Edit
 * mode's own state lives in the editMode field, kept in step with the fragment and menu by
 * setEditMode.
 */
public class RingtoneFavoriteActivity extends AppActivity implements BillingManager.BillingListener, Toolbar.OnMenuItemClickListener {

    private Toolbar toolbar;
    private RingtoneCategoryFragment ringtoneFragment;
    private Context activity;
    private boolean editMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLightStatusBars(false);
        setContentView(R.layout.activity_ringtone_favorite);
        // Kept as the Context that the remove-confirmation dialog is shown with.
        activity = this;
        toolbar = findViewById(R.id.v1);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In edit mode the back arrow leaves edit mode instead of closing, so a second
                // press is needed to finish.
                if (editMode) {
                    setEditMode(false);
                } else {
                    finish();
                }
            }
        });
        // The menu must be inflated here because setEditMode looks up its items by id, and
        // findItem would return null without it.
        toolbar.inflateMenu(R.menu.b);
        toolbar.setOnMenuItemClickListener(this);
        ringtoneFragment = RingtoneCategoryFragment.newInstance(1);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Tagging with the class name lets the fragment manager find this fragment again by that
        // tag.
        ft.replace(R.id.hc, ringtoneFragment, ringtoneFragment.getClass().getName());
        ft.commit();
        setupAdContainer();
        // Paired with removeListener in onDestroy, so the manager stops calling back into this
        // activity once it is destroyed.
        BillingManager.getInstance().addListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BillingManager.getInstance().removeListener(this);
    }

    @Override
    public void onBillingStateChanged(BillingManager.BillingState event) {
        // Only a purchased state hides the ads.
        if (event.isPurchased()) {
            hideAdContainer();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (isFinishing()) {
            return;
        }
        if (ringtoneFragment != null) {
            ringtoneFragment.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (isFinishing()) {
            // Every path returns false, so no menu click is reported as consumed.
            return false;
        }
        switch (item.getItemId()) {
            case R.id.jp:
                setEditMode(true);
                break;
            case R.id.j4:
                // The removal dialog only opens when at least one track is selected. With a null
                // or empty selection the click does nothing.
                if (ringtoneFragment != null && ringtoneFragment.getSelectedTracks() != null && ringtoneFragment.getSelectedTracks().size() > 0) {
                    DialogHelper.showRemoveDialog(activity, 1, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Edit mode is left before the removal. setEditMode returns early on
                            // an empty list, so if removing every track ran first, the menu and
                            // icon would stay in edit state.
                            setEditMode(false);
                            if (ringtoneFragment != null) {
                                ringtoneFragment.removeSelectedTracks();
                            }
                        }
                    });
                }
                break;
        }
        return false;
    }

    private void setEditMode(boolean editMode) {
        // When the activity is finishing, the fragment is missing or the list is empty, nothing
        // changes, including the field, so edit mode cannot be entered on an empty list.
        if (isFinishing() || ringtoneFragment == null || ringtoneFragment.isListEmpty()) {
            return;
        }
        this.editMode = editMode;
        ringtoneFragment.setSelectable(editMode);
        // The two items are shown one at a time: the one that starts edit mode in browse mode, and
        // the remove item in edit mode.
        toolbar.getMenu().findItem(R.id.jp).setVisible(!editMode);
        toolbar.getMenu().findItem(R.id.j4).setVisible(editMode);
        toolbar.setNavigationIcon(editMode ? R.drawable.hh : R.drawable.gv);
    }

    @Override
    public void onPurchaseResult(int eventType, boolean fromUpdate, int result) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (ringtoneFragment != null) {
            // Forwarded after the superclass call, and only once the fragment exists.
            ringtoneFragment.forwardPermissionResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (ringtoneFragment != null) {
            ringtoneFragment.handleWindowFocusChanged(hasFocus);
        }
    }
}
