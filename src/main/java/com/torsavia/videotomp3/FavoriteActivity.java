/*
 * Shows the user's favorites in a two-page swipeable pager, ringtones at position 0 and wallpapers
 * at position 1, with a toolbar that puts the visible page into a selection mode for removing
 * items. Both fragments live in fields, are restored from saved state under matching keys, and are
 * reached through currentTab so toolbar actions go to the page on screen. Selection mode is
 * entered from one menu item and left by the navigation button, back handling or a confirmed
 * removal; while on, it hides the tabs and stops swiping. EventBus events and activity and
 * permission results are passed on to the fragments, and EventBus and BillingManager listeners are
 * added in onCreate and removed in onDestroy.
 */
package com.torsavia.videotomp3;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.torsavia.videotomp3.application.AppActivity;
import com.torsavia.videotomp3.ringtone.RingtoneCategoryFragment;
import com.torsavia.videotomp3.utils.widget.MyViewPager;
import com.torsavia.videotomp3.wallpaper.bean.WallpaperChangeEvent;

import freeringtonesforandroid.bestringtoneapp.ringtone.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.BillingManager;
import unnamed.DialogHelper;
import unnamed.FavoriteChangedEvent;
import unnamed.ScreenUtils;
import unnamed.WallpaperListFragment;

public class FavoriteActivity extends AppActivity implements ViewPager.OnPageChangeListener, Toolbar.OnMenuItemClickListener, BillingManager.BillingListener {

    private Context context;
    private RingtoneCategoryFragment ringtoneFragment;
    private WallpaperListFragment wallpaperFragment;
    private TabLayout tabLayout;
    private MyViewPager viewPager;
    private int currentTab;
    private Toolbar toolbar;

    private boolean selectMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus rejects registering the same subscriber twice, so the check keeps a repeated
        // onCreate on this instance from failing.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        context = this;
        setContentView(R.layout.ad);

        initViews();

        setupViewPager(savedInstanceState);

        setupAdContainer();

        // Paired with removeListener in onDestroy so the billing singleton does not keep calling a
        // destroyed activity.
        BillingManager.getInstance().addListener(this);
    }

    private void setupViewPager(Bundle savedInstanceState) {

        // Fragments saved by onSaveInstanceState are looked up again under the same keys; a failed
        // lookup or cast is logged and the null checks below create fresh instances instead.
        if (savedInstanceState != null) {
            try {
                ringtoneFragment = (RingtoneCategoryFragment) getSupportFragmentManager().getFragment(savedInstanceState, stateKey(0));
                wallpaperFragment = (WallpaperListFragment) getSupportFragmentManager().getFragment(savedInstanceState, stateKey(1));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (ringtoneFragment == null) {
            ringtoneFragment = RingtoneCategoryFragment.newInstance(1);
        }
        if (wallpaperFragment == null) {
            wallpaperFragment = WallpaperListFragment.newInstance(3);
        }

        // With only two pages, a limit of 2 keeps both fragments alive, so switching tabs does not
        // recreate either list.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return ringtoneFragment;
                    case 1:
                        return wallpaperFragment;
                    default:
                        return null;
                }
            }

            @Override
            public int getItemPosition(Object object) {
                // Reporting every page as changed makes notifyDataSetChanged re-query all pages
                // rather than keep cached positions.
                return POSITION_NONE;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                switch (position) {
                    case 0:
                        return getString(R.string.ka);
                    case 1:
                        return getString(R.string.mq);
                    default:
                        return "";
                }
            }

        });

        viewPager.addOnPageChangeListener(this);

        // onPageSelected is not fired for the first page shown, so the tab index is set here to
        // match the pager's starting page.
        currentTab = 0;
    }

    @Override
    public void closeActivity() {
        // Back handling first leaves selection mode and only closes the screen when no selection
        // is active.
        if (selectMode) {
            setSelectMode(false);
        } else {
            super.closeActivity();
        }
    }

    /**
     * For example stateKey(1) gives "downloaded:1", the key shared by the restore and save paths.
     */
    private String stateKey(long index) {
        return "downloaded" + ":" + index;
    }

    private void initViews() {
        selectMode = false;
        toolbar = findViewById(R.id.y_);
        toolbar.setNavigationOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selectMode) {
                            setSelectMode(false);
                        } else {
                            finish();
                        }
                    }
                });
        toolbar.inflateMenu(R.menu.c);
        toolbar.setOnMenuItemClickListener(this);
        viewPager = findViewById(R.id.a2q);
        tabLayout = findViewById(R.id.wk);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onPurchaseResult(int type, boolean flag, int value) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
        // The default label sits with case 0, so any position other than 1 is handled as the
        // ringtone page.
        switch (position) {
            case 0:
            default:
                currentTab = 0;
                ringtoneFragment.syncFavoriteActivity();
                break;
            case 1:
                currentTab = 1;
                wallpaperFragment.onTabSelected();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (isFinishing())
            return;
        // Results are forwarded only to the ringtone fragment, and not at all once the activity is
        // finishing.
        if (ringtoneFragment != null)
            ringtoneFragment.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (ringtoneFragment != null)
            ringtoneFragment.forwardPermissionResult(requestCode, permissions, grantResults);
    }

    /**
     * Entering selection mode is refused when the target fragment is missing or its list is empty,
     * leaving the toolbar untouched; leaving it always goes ahead unless the activity is
     * finishing. The toolbar then shows exactly one of the two menu items: l5 outside selection
     * mode, kh inside it.
     */
    private void setSelectMode(boolean selectMode) {
        if (isFinishing())
            return;
        if (currentTab == 1) {
            if (selectMode && (wallpaperFragment == null || wallpaperFragment.isListEmpty()))
                return;
            wallpaperFragment.setEditMode(selectMode);
        } else {
            if (selectMode && (ringtoneFragment == null || ringtoneFragment.isListEmpty()))
                return;
            ringtoneFragment.setSelectable(selectMode);
        }
        this.selectMode = selectMode;
        toolbar.getMenu().findItem(R.id.l5).setVisible(!selectMode);
        toolbar.getMenu().findItem(R.id.kh).setVisible(selectMode);
        toolbar.setNavigationIcon(selectMode ? R.drawable.h5 : R.drawable.gl);
        ScreenUtils.setVisible(tabLayout, !selectMode);
        viewPager.setSlideEnable(!selectMode);
    }

    /**
     * Only changes the icon when not selecting and the given page is the visible one; for example
     * updateMenuIcon(true, 1) while currentTab is 0 does nothing.
     */
    public void updateMenuIcon(boolean listEmpty, int page) {
        if (!this.selectMode && currentTab == page)
            toolbar.getMenu().findItem(R.id.l5).setIcon(listEmpty ? R.drawable.jc : R.drawable.jb);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        BillingManager.getInstance().removeListener(this);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (isFinishing())
            return false;
        switch (item.getItemId()) {
            case R.id.l5:
                setSelectMode(true);
                break;
            case R.id.kh:
                // Removal needs a non-empty selection on the visible page; with nothing selected
                // the click is ignored and no dialog appears.
                if ((currentTab == 1 && (wallpaperFragment == null || wallpaperFragment.getSelectedItems() == null || wallpaperFragment.getSelectedItems().size() <= 0))
                        || (currentTab != 1 && (ringtoneFragment == null || ringtoneFragment.getSelectedTracks() == null || ringtoneFragment.getSelectedTracks().size() <= 0)))
                    return false;
                // The confirm callback reads currentTab when it runs, then deletes from that page
                // and leaves selection mode.
                DialogHelper.showRemoveDialog(context, currentTab, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (currentTab == 1)
                            wallpaperFragment.deleteSelected();
                        else {
                            ringtoneFragment.removeSelectedTracks();
                        }
                        setSelectMode(false);
                    }
                });
                break;
            default:
                break;
        }
        // Every path reports the click as not consumed.
        return false;
    }

    /**
     * MAIN delivery makes the fragment reload run on the UI thread whatever thread posted the
     * event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFavoriteChanged(FavoriteChangedEvent event) {
        if (isFinishing()) {
            return;
        }
        if (ringtoneFragment != null) {
            ringtoneFragment.loadData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshFavoriteChanged(WallpaperChangeEvent event) {
        // Any wallpaper change event reloads the wallpaper page through the same path as a direct
        // call to refreshWallpapers.
        refreshWallpapers();
    }

    public void refreshWallpapers() {
        if (wallpaperFragment != null)
            wallpaperFragment.reload();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The fragment manager can only save fragments it holds, so a fragment not yet added is
        // skipped and recreated on restore.
        if (ringtoneFragment.isAdded())
            getSupportFragmentManager().putFragment(outState, stateKey(0), ringtoneFragment);
        if (wallpaperFragment.isAdded())
            getSupportFragmentManager().putFragment(outState, stateKey(1), wallpaperFragment);
    }

    @Override
    public void onBillingStateChanged(BillingManager.BillingState state) {
        // premium users get no ads
        if (state.isPurchased()) {
            // Sets the flag inherited from AppActivity and hides the container; nothing here shows
            // ads again if the state later changes.
            adDisabled = true;
            hideAdContainer();
        }
    }

}
