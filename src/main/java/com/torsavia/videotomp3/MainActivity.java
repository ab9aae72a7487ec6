/*
 * Runs the app's home screen, which holds four tab fragments, a side drawer, a premium or
 * countdown banner, a notification-bar switch and delayed wallpaper ad loading. In onCreate the
 * views are built, the tab fragments are found or created, the billing and event-bus listeners are
 * registered, and a bottom-navigation item is selected. That selection fires onNavItemSelected,
 * which calls switchTab; switchTab commits a fragment transaction and then calls onTabChanged to
 * set the toolbar icons, the banner and ad scheduling. Shared fields such as currentTab,
 * bannerShown, wallpaperAdPending and the inherited adDisabled link the lifecycle callbacks, click
 * handling and billing updates.
 */
package com.torsavia.videotomp3;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import botX.ActivityHook;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.torsavia.videotomp3.application.AppActivity;
import com.torsavia.videotomp3.application.AppContextWrapper;
import com.torsavia.videotomp3.ringtone.RingtoneHomeFragment;
import com.torsavia.videotomp3.ringtone.RingtonePermissionManager;
import com.torsavia.videotomp3.ringtone.SearchRingtoneActivity;
import com.torsavia.videotomp3.telephone.CallScreenSettingActivity;
import com.torsavia.videotomp3.wallpaper.bean.WallpaperChangeEvent;
import com.torsavia.videotomp3.wallpaper.SearchActivity;
import com.torsavia.videotomp3.widget.CustomSwitchCompat;

import freeringtonesforandroid.bestringtoneapp.ringtone.R;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.PendingJob;
import unnamed.AnalyticsSession;
import unnamed.BillingManager;
import unnamed.CallScreenFragment;
import unnamed.CountDownController;
import unnamed.Analytics;
import unnamed.ExpiringRecord;
import unnamed.GradientStrokeDrawable;
import unnamed.HintPopup;
import unnamed.HomeLaunchHelper;
import unnamed.HomeStartHelper;
import unnamed.LanguageChangedEvent;
import unnamed.Preferences;
import unnamed.PremiumUpdateEvent;
import unnamed.NotificationBar;
import unnamed.RemoteConfigHelper;
import unnamed.ReviewPrompt;
import unnamed.RingtonesFragment;
import unnamed.ScreenUtils;
import unnamed.ShareUtils;
import unnamed.WallpaperHomeFragment;

/**
 * Listens for its own clicks, billing state changes, drawer events and notification-permission
 * grants, and subscribes to event-bus events through the annotated methods below.
 */
public class MainActivity extends AppActivity implements View.OnClickListener, BillingManager.BillingListener, DrawerLayout.DrawerListener, RingtonePermissionManager.GrantListener {
    /**
     * Intent extra and saved-state keys. startWithTabAndSource writes the page-from and target-tab
     * extras. onCreate and onNewIntent read them back, and onSaveInstanceState and onCreate share
     * the saved-tab key.
     */
    private static final String EXTRA_NOTIFICATION_SOURCE = "g361Jk80";
    private static final String EXTRA_PAGE_FROM = "fB9i04pP6";
    private static final String EXTRA_TARGET_TAB = "1Hql23fb";
    private static final String STATE_CURRENT_TAB = "K8iuQP3s";
    /**
     * Preference key for the notification switch. The pause, resume, grant and dismiss paths write
     * it, and onResume reads it with a default of true.
     */
    private static final String KEY_NOTIFICATION_ENABLED = "iu7ytGf3";

    /**
     * Each tag is given both to FragmentTransaction.add and to findFragmentByTag, so the two calls
     * must keep using the same constant per tab.
     */
    private static final String TAG_RINGTONE = "Rt9mK3pL";
    private static final String TAG_WALLPAPER = "Wp7nQ2xM";
    private static final String TAG_CALL_SCREEN = "Cs5jR8vN";
    private static final String TAG_MY = "Mn4hT6wP";

    /**
     * Tab indices, saved in instance state and passed as intent extras. tabToMenuId maps any value
     * outside 0–3 to the ringtone item.
     */
    private static final int TAB_RINGTONE = 0;
    private static final int TAB_WALLPAPER = 1;
    private static final int TAB_CALL_SCREEN = 2;
    private static final int TAB_MY = 3;

    /**
     * Request code compared in onRequestPermissionsResult; results with this id go to
     * notificationHelper instead of the visible tab fragment.
     */
    private static final int GRANT_POST_NOTIFICATION = 6;

    /**
     * Stays -1 until the first onTabChanged, so switchTab's same-tab shortcut cannot match on the
     * first switch and getPageName falls back to its default.
     */
    private int currentTab = -1;
    /**
     * Set when the switch is turned on without permission. While it is true, onResume ignores the
     * stored preference and finishes the request once permission is present.
     */
    private boolean awaitingPermission;
    /**
     * Tracks the drawer through onDrawerOpened/onDrawerClosed, because the menu button and
     * closeActivity need to know whether to close it.
     */
    private boolean drawerOpen;

    private View joinProView;
    private View premiumView;
    private View searchView;
    private View settingsView;
    private CustomSwitchCompat notificationSwitch;
    private DrawerLayout drawerLayout;
    private BottomNavigationView bottomNavigation;
    private TextView countdownText;
    /**
     * True while the countdown text occupies premiumView's place. It stops showCountdownBanner
     * from building a second timer, and the timer's onFinished clears it.
     */
    private boolean bannerShown;
    /**
     * Reentrancy guard for switchTab; the finally block there always resets it.
     */
    private boolean fragmentSwitching;

    private RingtonePermissionManager notificationHelper;
    private HintPopup hintView;
    private CountDownController countdownTimer;

    /**
     * wallpaperAdPending is true while the wallpaper tab wants ad loading. adDelayScheduled keeps
     * more than one delayed runnable from being posted at a time.
     */
    private boolean wallpaperAdPending;
    private boolean adDelayScheduled;

    private RingtonesFragment ringtoneFragment;
    private WallpaperHomeFragment wallpaperFragment;
    private CallScreenFragment callScreenFragment;
    private RingtoneHomeFragment myFragment;

    /**
     * Held in a field because removeCallbacks matches by instance; a fresh method reference at
     * each use would not match the one that was posted.
     */
    private final Runnable adDelayRunnable = this::onAdDelayElapsed;

    /**
     * Same instance is passed to setPendingTask and releaseTask, so the release can match the
     * registration.
     */
    private final PendingJob wallpaperAdListener = this::onWallpaperAdLoaded;

    /**
     * Replaces premiumView with a ticking countdown text. Only an empty stored string or a stored
     * time of exactly 0 stops it at the preference check, and bannerShown makes a repeat call a
     * no-op.
     */
    private void showCountdownBanner() {
        if (adDisabled) {
            return;
        }

        String pkg = Preferences.getString("ggceVxLE", "");
        long localTime = Preferences.getLong("hw9gZ4KI", -1L);
        if (TextUtils.isEmpty(pkg) || localTime == 0) {
            return;
        }
        if (bannerShown) {
            return;
        }

        bannerShown = true;
        premiumView.setVisibility(View.GONE);
        countdownText = findViewById(R.id.zc);
        countdownText.setVisibility(View.VISIBLE);
        // The 50dp and 1dp sizes go through dpToPx, so the shape scales with screen density; the
        // int arrays are passed straight to the drawable.
        GradientStrokeDrawable backgroundDrawable = new GradientStrokeDrawable(ScreenUtils.dpToPx(this, 50.0F), ScreenUtils.dpToPx(this, 1.0F), new int[]{-277497, -281338, -290044}, -1, new int[]{872125188, 16499719});
        countdownText.setBackground(backgroundDrawable);
        countdownText.setOnClickListener(this);

        countdownTimer = new CountDownController();
        countdownTimer.setListener(new CountDownController.Listener() {
            @Override
            public void onTimeUpdate(String[] parts) {
                if (countdownText != null && countdownText.getVisibility() == View.VISIBLE) {
                    // The three parts are joined with colons; for example {"01","05","09"} becomes
                    // "01:05:09". Updates are skipped while the text is hidden, such as on the My
                    // tab.
                    String textStr = String.format(Locale.ENGLISH, "%s:%s:%s", parts[0], parts[1], parts[2]);
                    countdownText.setText(textStr);
                }
            }

            @Override
            public void onFinished() {
                // Clearing bannerShown here lets a later showCountdownBanner or restoreAdViews
                // call build the banner again.
                bannerShown = false;
                if (countdownText != null) {
                    countdownText.setVisibility(View.GONE);
                }
                if (premiumView != null) {
                    premiumView.setVisibility(View.VISIBLE);
                }
            }
        });
        // Starts the timer created just above; until this point countdownTimer was null, and
        // updateCountdown was a no-op.
        updateCountdown();
    }

    private void restoreFragments() {
        ringtoneFragment = new RingtonesFragment();
        wallpaperFragment = WallpaperHomeFragment.newInstance();
        callScreenFragment = CallScreenFragment.newInstance();
        myFragment = new RingtoneHomeFragment();

        // findFragmentByTag returns the instances the fragment manager restored after recreation.
        // A null result means that tab was never added, so a new instance is made and switchTab
        // adds it on first use.
        ringtoneFragment = (RingtonesFragment) getSupportFragmentManager().findFragmentByTag(TAG_RINGTONE);
        if (ringtoneFragment == null) {
            ringtoneFragment = new RingtonesFragment();
        }
        wallpaperFragment = (WallpaperHomeFragment) getSupportFragmentManager().findFragmentByTag(TAG_WALLPAPER);
        if (wallpaperFragment == null) {
            wallpaperFragment = WallpaperHomeFragment.newInstance();
        }
        callScreenFragment = (CallScreenFragment) getSupportFragmentManager().findFragmentByTag(TAG_CALL_SCREEN);
        if (callScreenFragment == null) {
            callScreenFragment = CallScreenFragment.newInstance();
        }
        myFragment = (RingtoneHomeFragment) getSupportFragmentManager().findFragmentByTag(TAG_MY);
        if (myFragment == null) {
            myFragment = new RingtoneHomeFragment();
        }
    }

    private void initViews() {
        drawerLayout = findViewById(R.id.gm);
        drawerLayout.addDrawerListener(this);
        drawerOpen = false;
        drawerLayout.closeDrawer(GravityCompat.START);
        View drawer = findViewById(R.id.tv);
        // The drawer takes 85% of the screen width; for example, a 1080 px screen gives (int)(1080
        // × 0.85) = 918 px.
        drawer.getLayoutParams().width = (int) (AppContextWrapper.getInstance().getScreenWidth() * 0.85F);
        ScreenUtils.applyTopOffset(this, findViewById(R.id.kl), ScreenUtils.dpToPx(this, 12.0F));

        searchView = findViewById(R.id.lr);
        searchView.setOnClickListener(this);
        settingsView = findViewById(R.id.m1);
        settingsView.setOnClickListener(this);
        findViewById(R.id.l2).setOnClickListener(this);
        joinProView = findViewById(R.id.ox);
        joinProView.setOnClickListener(this);
        premiumView = findViewById(R.id.lf);
        premiumView.setOnClickListener(this);
        findViewById(R.id.a1k).setOnClickListener(this);
        findViewById(R.id.a19).setOnClickListener(this);
        findViewById(R.id.a1l).setOnClickListener(this);

        // When this stored string is non-empty, the label text is replaced with a fixed string
        // resource.
        String deviceId = Preferences.getString("kru8b8q1l9", "");
        if (!TextUtils.isEmpty(deviceId)) {
            TextView id = findViewById(R.id.a15);
            id.setText(R.string.lw);
        }

        notificationSwitch = findViewById(R.id.wi);
        boolean checked = Preferences.getBoolean("2Kua1w9f", false);
        // The preference flag is read once, here, and captured by the lambda.
        // onNotificationSwitchChanged receives that value on every toggle.
        notificationSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onNotificationSwitchChanged(checked, buttonView, isChecked));
    }

    /**
     * Returning true lets the bottom bar mark the item as selected. Returning false, while
     * finishing or for an unknown id, leaves the selection as it was.
     */
    private boolean onNavItemSelected(MenuItem item) {
        if (isFinishing()) {
            return false;
        }
        int id = item.getItemId();

        if (id == R.id.qv) {
            switchTab(TAB_CALL_SCREEN);
            return true;
        } else if (id == R.id.qw) {
            switchTab(TAB_MY);
            return true;
        } else if (id == R.id.qx) {
            switchTab(TAB_RINGTONE);
            return true;
        } else if (id == R.id.qy) {
            switchTab(TAB_WALLPAPER);
            return true;
        }
        return false;
    }

    /**
     * Runs when the permission dialog closes. If permission is still not granted, the switch is
     * turned back off and false is stored, so the UI matches the system state.
     */
    private void onPermissionDialogDismissed(DialogInterface dialog) {
        if (!NotificationBar.isAllowed(this)) {
            notificationSwitch.setCheckedProgrammatically(false);
            Preferences.putBoolean(KEY_NOTIFICATION_ENABLED, false);
        }
    }

    /**
     * Keeps the My fragment's copy of the switch in step, then shows or cancels the notification
     * bar. The state is saved only when no permission request is pending.
     */
    private void onNotificationSwitchChanged(boolean savedPermissionState, CompoundButton buttonView, boolean isChecked) {
        if (myFragment != null) {
            myFragment.setNotificationChecked(isChecked);
        }
        // Only changes the user made are logged; programmatic changes from resume or grant
        // callbacks are not.
        if (((CustomSwitchCompat) buttonView).isFromUser()) {
            Analytics.trackEvent("_SideBarPage", "NotificationPanel");
        }
        if (isChecked) {
            // Without permission, the method returns before saving. The outcome arrives later
            // through onGranted, onPermissionDialogDismissed or onResume.
            if (!NotificationBar.isAllowed(this)) {
                awaitingPermission = true;
                // Created lazily and kept, because onRequestPermissionsResult and onResume call
                // back into the same helper.
                if (notificationHelper == null) {
                    notificationHelper = new RingtonePermissionManager(this);
                    notificationHelper.setPermissionListener(this);
                }
                notificationHelper.requestPostNotification(this, this::onPermissionDialogDismissed);
                return;
            }
            NotificationBar.show(this, savedPermissionState);
        } else {
            NotificationBar.cancel(this);
        }
        Preferences.putBoolean(KEY_NOTIFICATION_ENABLED, isChecked);
    }

    /**
     * Clearing the flag first lets the next scheduleWallpaperAd call post a new delay.
     */
    private void onAdDelayElapsed() {
        adDelayScheduled = false;
        if (!isFinishing()) {
            ExpiringRecord.getInstance().renewIfExpired();
        }
    }

    /**
     * Callback registered with ExpiringRecord. It reschedules only while wallpaperAdPending is
     * still true, that is, while the wallpaper tab was the last tab chosen and nothing has
     * cancelled it.
     */
    private void onWallpaperAdLoaded() {
        if (!isFinishing() && wallpaperAdPending) {
            scheduleWallpaperAd();
        }
    }

    /**
     * The job is registered on every call, but only one delayed runnable is posted until it runs
     * or is cancelled. The delay comes from remote config with a default of 3000 ms.
     */
    private void scheduleWallpaperAd() {
        wallpaperAdPending = true;
        ExpiringRecord.getInstance().setPendingTask(wallpaperAdListener);

        if (adDelayScheduled) {
            return;
        }
        adDelayScheduled = true;
        AppContextWrapper.getInstance().postDelayedOnMain(adDelayRunnable, RemoteConfigHelper.getInstance().getInt("WallpaperAdLoadDelay", 3000));
    }

    /**
     * A no-op unless loading is pending. Otherwise it drops the registered job and the posted
     * runnable and resets both flags, so a later schedule starts fresh.
     */
    private void cancelWallpaperAd() {
        if (!wallpaperAdPending) {
            return;
        }
        wallpaperAdPending = false;
        ExpiringRecord.getInstance().releaseTask(wallpaperAdListener);
        AppContextWrapper.getInstance().removeCallbacks(adDelayRunnable);
        adDelayScheduled = false;
    }

    public static void launch(Context context) {
        context.startActivity(new Intent(context, MainActivity.class));
    }

    /**
     * Logs only when the source extra equals "_NotificationBar" exactly, and only for the ringtone
     * and wallpaper tabs. Call-screen and other indices log nothing.
     */
    private void trackNotificationSource(int tabIndex, Intent intent) {
        String source = intent.getStringExtra(EXTRA_NOTIFICATION_SOURCE);
        if (TextUtils.isEmpty(source)) {
            return;
        }
        if (!"_NotificationBar".equals(source)) {
            return;
        }

        switch (tabIndex) {
            case TAB_RINGTONE:
                Analytics.trackEvent("_NotificationBar", "Ringtones");
                break;
            case TAB_WALLPAPER:
                Analytics.trackEvent("_NotificationBar", "Wallpapers");
                break;
            case TAB_CALL_SCREEN:
            default:
                break;
        }
    }

    /**
     * Unknown indices fall to the ringtone item. For example, onCreate with no extras passes -1
     * and gets R.id.qx.
     */
    private int tabToMenuId(int tabIndex) {
        switch (tabIndex) {
            case TAB_CALL_SCREEN:
                return R.id.qv;
            case TAB_MY:
                return R.id.qw;
            case TAB_WALLPAPER:
                return R.id.qy;
            case TAB_RINGTONE:
                //default to RingtoneTab
            default:
                return R.id.qx;
        }
    }

    /**
     * Switching is skipped while the activity is finishing or after the isStateSaved() check, and while
     * another switch is still running. The flag is cleared in the finally block, so every early
     * return below leaves it reset.
     */
    private void switchTab(int tabIndex) {
        // commit() throws once state has been saved, so the switch is dropped instead.
        if (isFinishing() || getSupportFragmentManager().isStateSaved()) {
            return;
        }
        if (fragmentSwitching) {
            return;
        }
        fragmentSwitching = true;
        try {
            Fragment targetFragment = null;
            String targetTag = null;
            switch (tabIndex) {
                case TAB_RINGTONE:
                    targetFragment = ringtoneFragment;
                    targetTag = TAG_RINGTONE;
                    break;
                case TAB_WALLPAPER:
                    targetFragment = wallpaperFragment;
                    targetTag = TAG_WALLPAPER;
                    break;
                case TAB_CALL_SCREEN:
                    targetFragment = callScreenFragment;
                    targetTag = TAG_CALL_SCREEN;
                    break;
                case TAB_MY:
                    targetFragment = myFragment;
                    targetTag = TAG_MY;
                    break;
            }

            // Null only for an index outside 0–3. The finally block still clears fragmentSwitching
            // on this return.
            if (targetFragment == null) {
                return;
            }

            // When the tab is already shown, no transaction is needed, but onTabChanged still runs
            // to refresh toolbar icons, the banner and ad scheduling.
            if (currentTab == tabIndex && targetFragment.isAdded() && targetFragment.isVisible()) {
                onTabChanged(tabIndex);
                return;
            }

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            if (!targetFragment.isAdded()) {
                // The tag here is the same constant restoreFragments passes to findFragmentByTag, so a recreated
                // activity reuses this fragment rather than adding a second copy.
                ft.add(R.id.i8, targetFragment, targetTag);
            }

            // Hide every other tab fragment that is already added
            if (ringtoneFragment.isAdded() && ringtoneFragment != targetFragment) {
                // All four fragment fields are non-null at this point because restoreFragments
                // filled them in onCreate before any tab selection.
                ft.hide(ringtoneFragment);
            }
            if (wallpaperFragment.isAdded() && wallpaperFragment != targetFragment) {
                ft.hide(wallpaperFragment);
            }
            if (callScreenFragment.isAdded() && callScreenFragment != targetFragment) {
                ft.hide(callScreenFragment);
            }
            if (myFragment.isAdded() && myFragment != targetFragment) {
                ft.hide(myFragment);
            }

            ft.show(targetFragment);
            // commit() runs the transaction later on the main thread, so onTabChanged updates
            // currentTab before the fragment is actually shown.
            ft.commit();
            onTabChanged(tabIndex);
        } finally {
            fragmentSwitching = false;
        }
    }

    /**
     * A purchase sets the inherited adDisabled flag and hides every ad surface. Any other state
     * puts back the premium entry points.
     */
    @Override
    public void onBillingStateChanged(BillingManager.BillingState state) {
        if (state.isPurchased()) {
            adDisabled = true;
            hideAdContainer();
            return;
        }
        restoreAdViews();
    }

    /**
     * premiumView is shown again only if the countdown banner is not occupying its place.
     * showCountdownBanner then builds the banner if its conditions hold.
     */
    public void restoreAdViews() {
        if (joinProView != null && joinProView.getVisibility() == View.GONE) {
            joinProView.setVisibility(View.VISIBLE);
        }
        if (premiumView != null && premiumView.getVisibility() == View.GONE && !bannerShown) {
            premiumView.setVisibility(View.VISIBLE);
        }

        showCountdownBanner();
    }

    /** Sets the notification switch state programmatically. */
    public void setSwitchChecked(boolean checked) {
        if (notificationSwitch != null) {
            notificationSwitch.setCheckedProgrammatically(checked);
        }
    }

    /**
     * Returns false until initViews has found the switch.
     */
    public boolean isNotificationChecked() {
        return notificationSwitch != null && notificationSwitch.isChecked();
    }

    @Override
    public void onPurchaseResult(int index, boolean position, int relative) {
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    /**
     * The popup is created once and reused. It is anchored to the R.id.v_ view with a 56dp offset,
     * and the flag is passed through to control a delayed show.
     */
    public void showHint(boolean delay) {
        if (hintView == null) {
            hintView = new HintPopup();
        }
        hintView.show(findViewById(R.id.v_), ScreenUtils.dpToPx(this, 56.0F), delay);
    }

    /**
     * Does nothing until showCountdownBanner has created the timer, and nothing after
     * stopCountdown has cleared it.
     */
    public void updateCountdown() {
        if (countdownTimer != null) {
            countdownTimer.start();
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    /**
     * currentTab is set before the switch, so getPageName, onActivityResult and permission routing
     * see the new tab. Settings is visible only on the call-screen tab, search only on ringtone
     * and wallpaper, and wallpaper ad loading runs only on the wallpaper tab.
     */
    public void onTabChanged(int sel) {
        ReviewPrompt.update(this, false, null);
        currentTab = sel;

        switch (sel) {
            case TAB_MY:
                settingsView.setVisibility(View.GONE);
                searchView.setVisibility(View.GONE);

                // On the My tab the banner timer is paused, not stopped, so updateCountdown can
                // restart it when another tab is chosen.
                if (!adDisabled) {
                    if (bannerShown) {
                        countdownText.setVisibility(View.GONE);
                        pauseCountdown();
                    } else {
                        premiumView.setVisibility(View.GONE);
                    }
                }

                cancelWallpaperAd();

                Analytics.trackScreen("My");
                Analytics.trackEvent("_RingtonesHome200", "MyTab");
                break;
            case TAB_CALL_SCREEN:
                settingsView.setVisibility(View.VISIBLE);
                searchView.setVisibility(View.GONE);
                if (!adDisabled) {
                    if (bannerShown) {
                        countdownText.setVisibility(View.VISIBLE);
                        updateCountdown();
                    } else {
                        premiumView.setVisibility(View.VISIBLE);
                    }
                }

                cancelWallpaperAd();

                Analytics.trackScreen("CallScreen");
                Analytics.trackPageView(AnalyticsSession.current(), "CallScreenPV");

                Analytics.trackEvent("_RingtonesHome200", "CallScreenTab");
                Analytics.trackSource("EnterCallScreenPageFrom", "Ringtone_Home");

                break;
            case TAB_WALLPAPER:
                settingsView.setVisibility(View.GONE);
                searchView.setVisibility(View.VISIBLE);
                if (!adDisabled) {
                    if (bannerShown) {
                        countdownText.setVisibility(View.VISIBLE);
                        updateCountdown();
                    } else {
                        premiumView.setVisibility(View.VISIBLE);
                    }
                }

                scheduleWallpaperAd();

                Analytics.trackScreen("Wallpapers");
                Analytics.trackPageView(AnalyticsSession.current(), "WallpapersPV");

                Analytics.trackEvent("_RingtonesHome200", "WallpaperTab");
                break;
            case TAB_RINGTONE:
                settingsView.setVisibility(View.GONE);
                searchView.setVisibility(View.VISIBLE);
                if (!adDisabled) {
                    if (bannerShown) {
                        countdownText.setVisibility(View.VISIBLE);
                        updateCountdown();
                    } else {
                        premiumView.setVisibility(View.VISIBLE);
                    }
                }
                cancelWallpaperAd();

                Analytics.trackScreen("Ringtones");
                Analytics.trackPageView(AnalyticsSession.current(), "RingtonesPV");
                break;
        }
    }

    /**
     * setSelectedItemId fires the item listener, which runs switchTab. The collections list is
     * then scrolled to position 1.
     */
    public void selectWallpaperTab() {
        if (bottomNavigation != null) {
            bottomNavigation.setSelectedItemId(tabToMenuId(TAB_WALLPAPER));
        }
        if (wallpaperFragment != null) {
            wallpaperFragment.scrollCollectionsTo(1);
        }
    }

    @Override
    public void closeActivity() {
        // Back first closes an open drawer and leaves the activity only when the drawer is already
        // closed.
        if (drawerOpen) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.closeActivity();
        }
    }

    /**
     * Stores true because the permission now exists. Unlike onNotificationSwitchChanged, it
     * rereads the other flag from preferences here.
     */
    @Override
    public void onGranted(int type) {
        awaitingPermission = false;
        notificationSwitch.setCheckedProgrammatically(true);
        Preferences.putBoolean(KEY_NOTIFICATION_ENABLED, true);
        NotificationBar.show(this, Preferences.getBoolean("2Kua1w9f", false));
    }

    @Override
    protected void hideAdContainer() {
        // Each reference is null-checked, so this can run before or after the views and fragments
        // exist. stopCountdown also discards the timer.
        super.hideAdContainer();
        if (callScreenFragment != null) {
            callScreenFragment.hideAds();
        }
        if (wallpaperFragment != null) {
            wallpaperFragment.hideAds();
        }
        if (myFragment != null) {
            myFragment.hidePremiumButton();
        }
        if (joinProView != null) {
            joinProView.setVisibility(View.GONE);
        }
        if (premiumView != null) {
            premiumView.setVisibility(View.GONE);
        }
        if (countdownText != null) {
            countdownText.setVisibility(View.GONE);
        }

        stopCountdown();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is forwarded only when the call-screen tab is current, so results that arrive
        // on other tabs are not passed to it.
        if (callScreenFragment != null && currentTab == TAB_CALL_SCREEN) {
            callScreenFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        if (isFinishing()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.lf) {
            // Each premium entry point passes its own int: 1 here, 3 for the drawer's join-pro
            // view and 8 for the countdown banner.
            PremiumActivity.launch(MainActivity.this, 1);
        } else if (id == R.id.l2) {
            if (drawerOpen) {
                drawerLayout.closeDrawer(GravityCompat.START);
            } else {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        } else if (id == R.id.ox) {
            Analytics.trackEvent("_SideBarPage", "JoinPro");
            PremiumActivity.launch(MainActivity.this, 3);
        } else if (id == R.id.m1) {
            startActivity(new Intent(MainActivity.this, CallScreenSettingActivity.class));
            Analytics.reportEvent("CallScreenHome", "Settings");
        } else if (id == R.id.zc) {
            PremiumActivity.launch(MainActivity.this, 8);
        } else if (id == R.id.lr) {
            // The search button opens ringtone search on the ringtone tab and wallpaper search
            // otherwise. It is shown only on those two tabs.
            if (currentTab == TAB_RINGTONE) {
                Intent intent = new Intent(MainActivity.this, SearchRingtoneActivity.class);
                startActivity(intent);
                Analytics.trackEvent("_RingtonesHome200", "Search");
            } else {
                Intent intent = new Intent(MainActivity.this, SearchActivity.class);
                startActivity(intent);
                Analytics.trackEvent("WallpapersHome", "Search");
            }
        } else if (id == R.id.np) {
            Analytics.trackEvent("_SideBarPage", "MyFavorites");
            Intent intent = new Intent(MainActivity.this, FavoriteActivity.class);
            startActivity(intent);
        } else if (id == R.id.a1l) {
            Analytics.trackEvent("_SideBarPage", "Share_More");
            ShareUtils.shareApp(this);
        } else if (id == R.id.a19) {
            Analytics.trackEvent("_SideBarPage", "RingtoneRequest");
            startActivity(new Intent(this, RequestRingtoneActivity.class));
        } else if (id == R.id.a1k) {
            Analytics.trackEvent("_SideBarPage", "Setting");
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ActivityHook.get(this);
        super.onCreate(savedInstanceState);
        // EventBus throws when the same subscriber is registered twice, hence the isRegistered
        // check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        Preferences.putBoolean("qaU9l5Yt", false);

        setContentView(R.layout.ai);
        initViews();
        initFavoritesButton();
        initBottomNavigation();
        // This must run before setSelectedItemId below, because that call reaches switchTab, which
        // reads the four fragment fields.
        restoreFragments();

        BillingManager.getInstance().refresh();
        BillingManager.getInstance().addListener(this);

        setupAdContainer();

        showCountdownBanner();

        final int targetTab = getIntent().getIntExtra(EXTRA_TARGET_TAB, -1);
        if (targetTab != -1) {
            trackNotificationSource(targetTab, getIntent());
        }

        // A saved tab takes priority over the intent extra; for example, recreated on the
        // wallpaper tab, it restores 1 even if the intent asked for 0.
        int requestedTab = savedInstanceState != null && savedInstanceState.containsKey(STATE_CURRENT_TAB)
                ? savedInstanceState.getInt(STATE_CURRENT_TAB, 0) : targetTab;
        if (bottomNavigation != null) {
            bottomNavigation.setSelectedItemId(tabToMenuId(requestedTab));
        }

        HomeLaunchHelper.onHomeCreated(this);

        Analytics.trackPageView(AnalyticsSession.current(), "RingtonesPV");

        HomeStartHelper.start(this, null);
    }

    @Override
    protected void onDestroy() {
        // Cleanup releases the popup, the timer, event-bus and billing registrations and any ad
        // scheduling.
        super.onDestroy();
        if (hintView != null) {
            hintView.dismiss();
        }
        stopCountdown();
        EventBus.getDefault().unregister(this);

        cancelWallpaperAd();

        BillingManager.getInstance().removeListener(this);

        // Released again without a check because cancelWallpaperAd only releases while loading is
        // pending.
        ExpiringRecord.getInstance().releaseTask(wallpaperAdListener);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        drawerOpen = false;
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        drawerOpen = true;
        Analytics.trackEvent("_RingtonesHome200", "Sidebar");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLanguageChange(LanguageChangedEvent changeEvent) {
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents without a target tab are ignored, so a plain launch() into an existing instance
        // leaves the current tab unchanged.
        int position = intent.getIntExtra(EXTRA_TARGET_TAB, -1);
        if (position == -1) {
            return;
        }

        drawerLayout.closeDrawer(GravityCompat.START);

        if (bottomNavigation != null) {
            bottomNavigation.setSelectedItemId(tabToMenuId(position));
        }

        // The call-screen tab is reloaded, and its entry source is logged only when a non-empty
        // page-from extra came with the intent.
        if (position == TAB_CALL_SCREEN) {
            if (callScreenFragment != null) {
                callScreenFragment.reload();
            }

            String pageFrom = intent.getStringExtra(EXTRA_PAGE_FROM);
            if (!TextUtils.isEmpty(pageFrom)) {
                Analytics.trackSource("EnterCallScreenPageFrom", pageFrom);
            }
        }

        trackNotificationSource(position, intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (notificationSwitch != null) {
            // Saves the switch so onResume can combine it with the system permission.
            Preferences.putBoolean(KEY_NOTIFICATION_ENABLED, notificationSwitch.isChecked());
        }

        // Ad scheduling and the billing listener are removed here when finishing, before onDestroy
        // runs.
        if (isFinishing()) {
            cancelWallpaperAd();
            BillingManager.getInstance().removeListener(this);
        }

        // Pauses rather than stops, so the timer object stays and onResume's updateCountdown can
        // start it again.
        pauseCountdown();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPremiumUpdate(PremiumUpdateEvent event) {
        if (countdownTimer == null && !adDisabled) {
            showCountdownBanner();
        }
    }

    /**
     * Requests with the notification id go to notificationHelper. Every other result goes to the
     * fragment of the current tab only.
     */
    @Override
    public void onRequestPermissionsResult(int id, String[] permissions, int[] grant) {
        if (isFinishing()) {
            return;
        }
        super.onRequestPermissionsResult(id, permissions, grant);
        if (id == GRANT_POST_NOTIFICATION) {
            notificationHelper.onRequestPermissionsResult(id, permissions, grant);
            return;
        }

        if (myFragment != null && currentTab == TAB_MY) {
            myFragment.forwardPermissionResult(id, permissions, grant);
        }
        if (callScreenFragment != null && currentTab == TAB_CALL_SCREEN) {
            callScreenFragment.onPermissionsResult(id, permissions, grant);
        }
        if (wallpaperFragment != null && currentTab == TAB_WALLPAPER) {
            wallpaperFragment.onPermissionResult(id, permissions, grant);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (currentTab == TAB_WALLPAPER) {
            scheduleWallpaperAd();
        }

        // Normally the switch is on only if the system allows notifications and the saved flag
        // (default true) is set. While awaitingPermission is true, only the system permission
        // counts. For example, permission granted in system settings with the flag false turns the
        // switch on.
        boolean allow = NotificationBar.isAllowed(this);
        if (!awaitingPermission) {
            allow &= Preferences.getBoolean(KEY_NOTIFICATION_ENABLED, true);
        }

        notificationSwitch.setCheckedProgrammatically(allow);
        Preferences.putBoolean(KEY_NOTIFICATION_ENABLED, allow);

        if (allow) {
            NotificationBar.update(this, false);
        }

        // Finishes a pending request once permission shows up after returning to the app, and
        // clears the flag so this happens only once.
        if (awaitingPermission && allow && notificationHelper != null) {
            awaitingPermission = false;
            notificationHelper.refreshAfterSettings(false);
        }

        updateCountdown();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate; a value of -1, saved before any tab was chosen, maps to the
        // ringtone tab.
        outState.putInt(STATE_CURRENT_TAB, currentTab);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Analytics.trackScreen("Homepage");
    }

    /**
     * The My tab and the initial -1 both fall through to "Ringtone_Home".
     */
    public String getPageName() {
        switch (currentTab) {
            case TAB_CALL_SCREEN: return "CallScreen_Home";
            case TAB_WALLPAPER: return "Wallpaper_Home";
            case TAB_RINGTONE: default: return "Ringtone_Home";
        }
    }

    /**
     * Cancels ticking but keeps the object, so updateCountdown can start it again.
     */
    public void pauseCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancelTimer();
        }
    }

    /**
     * Discards the timer. After this, updateCountdown is a no-op, and onPremiumUpdate may build a
     * new banner while ads are enabled.
     */
    public void stopCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancelTimer();
            countdownTimer = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void wallpaperChanged(WallpaperChangeEvent eventWallpaperChanged) {
        if (hintView == null) {
            showHint(true);
        } else {
            hintView.reshow();
        }

        // joinProView only provides a handler for the delayed dismissal; the runnable checks
        // isFinishing because it can run after the activity starts to close.
        joinProView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                if (hintView != null) {
                    hintView.dismiss();
                }
            }
        }, 1000);
    }

    private void initFavoritesButton() {
        findViewById(R.id.np).setOnClickListener(this);
    }

    private void initBottomNavigation() {
        bottomNavigation = findViewById(R.id.d4);
        // A null tint list makes the bottom bar draw the icons in their own colors.
        bottomNavigation.setItemIconTintList(null);
        bottomNavigation.setOnItemSelectedListener(this::onNavItemSelected);
    }

    public static void startWithTab(Context context, int tabIndex) {
        // Passes an empty source, which onNewIntent's isEmpty check treats as no source to log.
        startWithTabAndSource(context, tabIndex, "");
    }

    /**
     * onCreate reads the tab extra on a fresh instance; onNewIntent reads both extras when the
     * intent reaches an existing instance.
     */
    public static void startWithTabAndSource(Context context, int tabIndex, String source) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(EXTRA_PAGE_FROM, source);
        intent.putExtra(EXTRA_TARGET_TAB, tabIndex);
        context.startActivity(intent);
    }
}
