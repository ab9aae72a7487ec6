/*
 * Hosts two WallpaperListFragment pages, created with 2 and 3, in a tabbed pager whose toolbar
 * toggles an edit mode for deleting selected items. currentPage, kept up to date by
 * onPageSelected, decides which fragment edit mode, deletion and icon updates act on. On
 * recreation the fragments are restored from saved state under keys built by getStateKey, and
 * created fresh when absent. The activity registers with EventBus in onCreate and unregisters in
 * onDestroy; each WallpaperChangeEvent reloads both pages, and sendWallpaperChangeEvent posts one.
 */
package com.torsavia.videotomp3.wallpaper;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.torsavia.videotomp3.application.AppActivity;
import com.torsavia.videotomp3.utils.widget.MyViewPager;
import com.torsavia.videotomp3.wallpaper.bean.WallpaperChangeEvent;

import org.greenrobot.eventbus.ThreadMode;

import freeringtonesforandroid.bestringtoneapp.ringtone.R;

import androidx.fragment.app.FragmentPagerAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import unnamed.DialogHelper;
import unnamed.ScreenUtils;
import unnamed.WallpaperListFragment;

public class DownLoadedActivity extends AppActivity implements
        ViewPager.OnPageChangeListener, Toolbar.OnMenuItemClickListener {

    private Context context;
    private Toolbar toolbar;
    private MyViewPager viewPager;
    private TabLayout tabLayout;

    private WallpaperListFragment firstFragment;
    private WallpaperListFragment secondFragment;

    /**
     * 0 or 1, following the pager; getCurrentFragment maps 1 to secondFragment and any other value
     * to firstFragment.
     */
    private int currentPage;

    /**
     * While true, the tab bar is hidden, swiping is off, and both the navigation button and
     * closeActivity leave edit mode instead of finishing.
     */
    private boolean editMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        setContentView(R.layout.ab);

        // EventBus throws if the same subscriber registers twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // setupToolbar must run first because it assigns viewPager and tabLayout, which
        // setupViewPager uses.
        setupToolbar();
        setupViewPager(savedInstanceState);
    }

    private WallpaperListFragment getCurrentFragment() {
        return currentPage == 1 ? secondFragment : firstFragment;
    }

    /**
     * Gives "downloaded:0" and "downloaded:1", shared by the restore in setupViewPager and the
     * save in onSaveInstanceState.
     */
    private String getStateKey(long id) {
        return "downloaded:" + id;
    }

    private void setupViewPager(Bundle savedInstanceState) {
        // A failed restore is only printed; any fragment still null afterwards is created new
        // below.
        if (savedInstanceState != null) {
            try {
                firstFragment = (WallpaperListFragment) getSupportFragmentManager().getFragment(savedInstanceState, getStateKey(0));
                secondFragment = (WallpaperListFragment) getSupportFragmentManager().getFragment(savedInstanceState, getStateKey(1));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (firstFragment == null) {
            firstFragment = WallpaperListFragment.newInstance(2);
        }
        if (secondFragment == null) {
            secondFragment = WallpaperListFragment.newInstance(3);
        }
        // With two pages, a limit of 2 keeps both fragments attached while either is shown.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public int getItemPosition(Object object) {
                // pages are recreated whenever the adapter is notified
                return POSITION_NONE;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                switch (position) {
                    case 0:
                        return getString(R.string.a7);
                    case 1:
                        return getString(R.string.d1);
                    default:
                        return "";
                }
            }

            @Override
            public Fragment getItem(int position) {
                // Returns the held fields rather than new instances, so the references used for
                // edit mode, deletion and reload are the fragments the pager shows.
                switch (position) {
                    case 0:
                        return firstFragment;
                    case 1:
                        return secondFragment;
                }
                return null;
            }
        });
        viewPager.addOnPageChangeListener(this);
        // The pager starts on page 0 with a new adapter, so currentPage is reset to match.
        currentPage = 0;
    }

    private void setupToolbar() {
        editMode = false;
        toolbar = findViewById(R.id.y_);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editMode) {
                    setEditMode(false);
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

    /**
     * Enabling is refused when the current fragment is missing or its list is empty; otherwise the
     * mode switches the l5 and kh menu items, the navigation icon, the tab bar and pager swiping
     * together.
     */
    private void setEditMode(boolean enable) {
        if (isFinishing()) {
            return;
        }
        WallpaperListFragment fragment = getCurrentFragment();
        if (enable && (fragment == null || fragment.isListEmpty())) {
            return;
        }
        editMode = enable;
        fragment.setEditMode(editMode);

        toolbar.getMenu().findItem(R.id.l5).setVisible(!editMode);
        toolbar.getMenu().findItem(R.id.kh).setVisible(editMode);
        toolbar.setNavigationIcon(
                editMode ? R.drawable.h5 : R.drawable.gl);

        ScreenUtils.setVisible(tabLayout, !editMode);
        viewPager.setSlideEnable(!editMode);
    }

    @Override
    public void closeActivity() {
        if (editMode) {
            setEditMode(false);
        } else {
            super.closeActivity();
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (isFinishing()) {
            return false;
        }
        int id = item.getItemId();
        // kh is the item shown only in edit mode; with nothing selected no dialog appears.
        if (id == R.id.kh) {
            WallpaperListFragment fragment = getCurrentFragment();
            if (fragment == null || fragment.getSelectedItems() == null
                    || fragment.getSelectedItems().size() <= 0) {
                return false;
            }

            DialogHelper.showRemoveDialog(context,
                    currentPage, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // currentPage is read when the dialog's listener fires, not when the
                            // dialog was opened; the current page deletes its selection, the other
                            // page reloads, and edit mode ends.
                            if (currentPage == 1) {
                                secondFragment.deleteSelected();
                                firstFragment.reload();
                            } else {
                                firstFragment.deleteSelected();
                                secondFragment.reload();
                            }
                            setEditMode(false);
                        }
                    });

        } else if (id == R.id.l5) {
            // setEditMode may still refuse this when the current list is empty.
            setEditMode(true);
        }
        return false;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Any position other than 1 is treated as page 0.
        if (position == 1) {
            currentPage = 1;
            secondFragment.onTabSelected();
        } else {
            currentPage = 0;
            firstFragment.onTabSelected();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // FragmentManager.putFragment only accepts a fragment attached to that manager, so each
        // fragment is saved only if added.
        if (firstFragment.isAdded()) {
            getSupportFragmentManager().putFragment(outState, getStateKey(0), firstFragment);
        }
        if (secondFragment.isAdded()) {
            getSupportFragmentManager().putFragment(outState, getStateKey(1), secondFragment);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshFavoriteChanged(WallpaperChangeEvent event) {
        refreshSecondFragment();
        refreshFirstFragment();
    }

    public void sendWallpaperChangeEvent() {
        EventBus.getDefault().post(new WallpaperChangeEvent(true));
    }

    public void refreshFirstFragment() {
        if (firstFragment != null) {
            firstFragment.reload();
        }
    }

    public void refreshSecondFragment() {
        if (secondFragment != null) {
            secondFragment.reload();
        }
    }

    /**
     * Swaps the edit menu icon for the given page unless edit mode is active.
     */
    public void updateEditIcon(boolean listEmpty, int page) {
        // While editing, the l5 item is hidden by setEditMode, so its icon is left unchanged.
        if (editMode) {
            return;
        }
        // page is compared with currentPage, so only 0 or 1 can match.
        if (currentPage == page) {
            toolbar.getMenu().findItem(R.id.l5)
                    .setIcon(listEmpty ? R.drawable.jc : R.drawable.jb);
        }
    }
}
