/*
 * Drives MainActivity and the screens it opens under Robolectric, asserting which fragment is
 * visible, which intents are started and which views show. The four tab fragments are found by
 * their tags, and the drawer is made to finish sliding by drawing frames. Tests that use the
 * call-screen tab start StubServer and wait for CallScreenManager's list before recreating or
 * leaving. Shared state is set through Preferences (a discount price and end time, the
 * notification flag), BillingManager's test purchase flag and a field of ExpiringRecord reached by
 * reflection. The purchase flag is reset in a finally block.
 */
package com.torsavia.videotomp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.torsavia.videotomp3.network.bean.CallScreenBean;
import com.torsavia.videotomp3.ringtone.SearchRingtoneActivity;
import com.torsavia.videotomp3.telephone.CallScreenSettingActivity;
import com.torsavia.videotomp3.wallpaper.SearchActivity;
import com.torsavia.videotomp3.wallpaper.bean.WallpaperChangeEvent;
import com.torsavia.videotomp3.widget.CustomSwitchCompat;

import freeringtonesforandroid.bestringtoneapp.ringtone.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import unnamed.BillingManager;
import unnamed.CallScreenManager;
import unnamed.Preferences;

/** The home screen: tabs, drawer, header, countdown, notification bar and the premium state. */
public class MainActivityTest extends AppTestCase {
    /**
     * Fragment tags by tab index 0 to 3; assertTab expects exactly one of them to be visible.
     */
    private static final String[] TAGS = {"Rt9mK3pL", "Wp7nQ2xM", "Cs5jR8vN", "Mn4hT6wP"};

    /**
     * Package-private so PremiumActivityTest can reuse it; each call consumes the next started
     * intent, so calls check launches in order, and an intent without a component is reported by
     * its action.
     */
    static String nextStarted(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("an activity was started", next);
        return next.getComponent() != null ? next.getComponent().getClassName() : next.getAction();
    }

    /** Draws a second of frames: the drawer slides in computeScroll, which runs while drawing. */
    private static void drawFrames(Activity activity) {
        // Any small bitmap serves as a target for draw.
        Canvas canvas = new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        // Ten passes of 100 ms move the clock one second, each followed by a draw so that
        // computeScroll moves the drawer.
        for (int i = 0; i < 10; i++) {
            idle(100);
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    private static void assertTab(MainActivity main, int tab) {
        // Runs pending fragment transactions first, so visibility reflects the last click.
        idle(0);
        for (int i = 0; i < TAGS.length; i++) {
            Fragment f = main.getSupportFragmentManager().findFragmentByTag(TAGS[i]);
            // A tab whose fragment does not exist yet counts as not shown.
            assertEquals("tab " + i + " shown", i == tab, f != null && f.isVisible());
        }
    }

    /** The call-screen tab loads its list from the server; a test waits for it to end. */
    private static List<CallScreenBean> loadedCallScreens() {
        List<CallScreenBean> callScreens = CallScreenManager.getInstance().getCallScreens();
        // callScreens is the manager's own list, so the wait sees it grow; more than one entry is
        // the sign that the server's list arrived.
        waitFor(() -> callScreens.size() > 1);
        return callScreens;
    }

    @Test
    public void bottomBarSwitchesTabsAndTheTabSurvivesRecreation() {
        startServer();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertTab(controller.get(), 0);
        // Item ids are paired with the tab each should show: qy 1, qv 2, qw 3, qx 0. qv comes last
        // so tab 2 is selected when the activity is recreated.
        int[] items = {R.id.qy, R.id.qv, R.id.qw, R.id.qx, R.id.qv};
        int[] tabs = {1, 2, 3, 0, 2};
        for (int i = 0; i < items.length; i++) {
            controller.get().findViewById(items[i]).performClick();
            assertTab(controller.get(), tabs[i]);
        }
        // Tab 2 starts the call-screen load; it is waited for before the activity is recreated.
        loadedCallScreens();
        controller.recreate();
        assertTab(controller.get(), 2);
        // After recreate, the bottom bar's selection must match the restored tab rather than fall
        // back to its first item.
        assertEquals(R.id.qv, ((BottomNavigationView) controller.get().findViewById(R.id.d4)).getSelectedItemId());
    }

    @Test
    public void startWithTabOpensThatTabAndANewIntentForTab2ReloadsTheCallScreens() {
        startServer();
        Activity caller = Robolectric.setupActivity(Activity.class);
        // startWithTab only starts an intent; the activity is then built from that intent.
        MainActivity.startWithTab(caller, 2);
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, shadowOf(caller).getNextStartedActivity()).setup();
        MainActivity main = controller.get();
        assertTab(main, 2);

        List<CallScreenBean> callScreens = loadedCallScreens();
        // An extra entry marks the old list, and a reload for tab 2 must drop it.
        CallScreenBean stale = new CallScreenBean();
        callScreens.add(stale);
        MainActivity.startWithTabAndSource(main, 2, "Manage");
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals("Manage", next.getStringExtra("fB9i04pP6"));
        // newIntent delivers the intent to the running activity, as a launch onto an existing
        // instance would, instead of creating a new activity.
        controller.newIntent(next);
        assertTab(main, 2);
        assertFalse("the list was dropped", callScreens.contains(stale));
        // The reload fetches from the server again, so it is waited for as well.
        loadedCallScreens();
    }

    @Test
    public void drawerOpensFromTheHeaderBackClosesItFirstAndItsRowsOpenTheirScreens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawerLayout drawer = main.findViewById(R.id.gm);
        main.findViewById(R.id.l2).performClick();
        // performClick only starts the slide; the drawer counts as open once frames have been
        // drawn.
        drawFrames(main);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // While the drawer is open, back closes it instead of finishing the activity.
        main.getOnBackPressedDispatcher().onBackPressed();
        drawFrames(main);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(main.isFinishing());

        main.findViewById(R.id.ox).performClick();
        Intent premium = shadowOf(main).getNextStartedActivity();
        assertEquals(PremiumActivity.class.getName(), premium.getComponent().getClassName());
        // This row opens premium with 3 under x2ggh1vz; the header icon below passes 1 and the
        // countdown banner 8.
        assertEquals(3, premium.getIntExtra("x2ggh1vz", 0));
        main.findViewById(R.id.np).performClick();
        assertEquals(FavoriteActivity.class.getName(), nextStarted(main));
        main.findViewById(R.id.a19).performClick();
        assertEquals(RequestRingtoneActivity.class.getName(), nextStarted(main));
        main.findViewById(R.id.a1l).performClick();
        // The started intent wraps the share intent in EXTRA_INTENT, so the ACTION_SEND intent is
        // read from there.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text must contain details?id= followed by the app's own package name.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=" + main.getPackageName()));
        main.findViewById(R.id.a1k).performClick();
        assertEquals(SettingsActivity.class.getName(), nextStarted(main));

        // With the drawer closed, back finishes the activity.
        main.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void headerSearchFollowsTheTabAndTheIconsOpenTheirScreens() {
        startServer();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View search = main.findViewById(R.id.lr);
        View callSettings = main.findViewById(R.id.m1);
        // On tab 0, search opens the ringtone search; after the switch to tab 1 it opens the
        // wallpaper search.
        search.performClick();
        assertEquals(SearchRingtoneActivity.class.getName(), nextStarted(main));
        main.findViewById(R.id.qy).performClick();
        // The clock moves 600 ms so delayed work from the tab switch has run before search is
        // pressed again.
        idle(600);
        search.performClick();
        assertEquals(SearchActivity.class.getName(), nextStarted(main));
        // The call-settings icon is hidden off the call-screen tab, and search is hidden on it.
        assertEquals(View.GONE, callSettings.getVisibility());
        main.findViewById(R.id.qv).performClick();
        loadedCallScreens();
        assertEquals(View.GONE, search.getVisibility());
        callSettings.performClick();
        assertEquals(CallScreenSettingActivity.class.getName(), nextStarted(main));
        main.findViewById(R.id.lf).performClick();
        // The header's lf icon opens premium with 1 under x2ggh1vz.
        assertEquals(1, shadowOf(main).getNextStartedActivity().getIntExtra("x2ggh1vz", 0));

        // The event with true makes a hint popup show after a delay and then close by itself; 400
        // ms reaches its showing and a further second its end.
        EventBus.getDefault().post(new WallpaperChangeEvent(true));
        idle(400);
        PopupWindow hint = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("hint shown", hint);
        assertTrue(hint.isShowing());
        idle(1000);
        assertFalse(hint.isShowing());
    }

    @Test
    public void countdownBannerTicksEachSecondAndOpensPremium() {
        Preferences.putString("ggceVxLE", "$9.99");
        // A price under ggceVxLE and an end time one hour ahead under hw9gZ4KI turn on the
        // countdown banner; both are set before the activity is built.
        Preferences.putLong("hw9gZ4KI", System.currentTimeMillis() + 3_600_000L);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView banner = main.findViewById(R.id.zc);
        idle(0);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // While the banner shows, the header's lf icon is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.lf).getVisibility());
        String first = banner.getText().toString();
        // 3,600,000 ms is one hour, and a few seconds pass before the first read, so the text is
        // 00:59:5x rather than 01:00:00.
        assertTrue(first, first.matches("00:59:5\\d"));
        idle(1000);
        // One second of looper time must change the text, which shows that it ticks.
        assertNotEquals(first, banner.getText().toString());
        banner.performClick();
        // Clicking the banner opens premium with 8 under x2ggh1vz.
        assertEquals(8, shadowOf(main).getNextStartedActivity().getIntExtra("x2ggh1vz", 0));
    }

    @Test
    public void notificationBarAsksPermissionShowsTheNotificationAndTheSwitchesAgree() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        CustomSwitchCompat drawerSwitch = main.findViewById(R.id.wi);
        assertFalse(drawerSwitch.isChecked());

        drawerSwitch.performClick();
        // Turning the switch on first asks for POST_NOTIFICATIONS with request code 6.
        assertEquals(6, shadowOf(main).getLastRequestedPermission().requestCode);
        // The grant is recorded before the result is delivered, so a check of the permission made
        // while handling the result sees it granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        main.onRequestPermissionsResult(6, new String[]{Manifest.permission.POST_NOTIFICATIONS},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(drawerSwitch.isChecked());
        assertTrue(Preferences.getBoolean("iu7ytGf3", false));
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        // The notification must be ongoing, so the user cannot swipe it away.
        assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // Tapping it reopens MainActivity with _NotificationBar under g361Jk80.
        assertEquals("_NotificationBar", open.getStringExtra("g361Jk80"));

        main.findViewById(R.id.qw).performClick();
        idle(0);
        // Tab 3's page has its own switch, which must agree with the drawer's.
        CustomSwitchCompat mySwitch = main.findViewById(R.id.my_notification);
        assertTrue(mySwitch.isChecked());
        // Turning this switch off clears the drawer switch, cancels the notification and stores
        // false.
        mySwitch.performClick();
        assertFalse(drawerSwitch.isChecked());
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        assertFalse(Preferences.getBoolean("iu7ytGf3", true));

        // Pausing MainActivity lets SettingsActivity act in front of it, so the resume below must
        // reread the state changed there.
        controller.pause();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        CustomSwitchCompat settingsSwitch = settings.findViewById(R.id.wi);
        assertFalse(settingsSwitch.isChecked());
        settingsSwitch.performClick();
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        // Turning the notification on shows the o4 view in settings.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.o4).getVisibility());
        settings.finish();
        controller.resume();
        // On resume the drawer switch is refreshed from the setting turned on in SettingsActivity.
        assertTrue(drawerSwitch.isChecked());
    }

    @Test
    public void aPurchaseHidesTheAdsAndThePremiumEntriesEverywhere() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.qw).performClick();
        idle(0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.my_premium).getVisibility());
        try {
            // setPurchasedForTest changes state shared by all activities, so it is reset in
            // finally even when an assertion fails.
            BillingManager.getInstance().setPurchasedForTest(true);
            // All four views must be hidden on the already open activity right after the flag
            // changes, without a restart.
            for (int id : new int[]{R.id.bc, R.id.ox, R.id.lf, R.id.my_premium}) {
                assertEquals(View.GONE, main.findViewById(id).getVisibility());
            }
            // Tab 0 (qx) is opened after the purchase to check that lf stays hidden when the tab
            // changes.
            main.findViewById(R.id.qx).performClick();
            assertEquals(View.GONE, main.findViewById(R.id.lf).getVisibility());

            // Activities built after the purchase must also start with their premium views hidden.
            SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            assertEquals(View.GONE, settings.findViewById(R.id.ox).getVisibility());
            FavoriteActivity favorites = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
            assertEquals(View.GONE, favorites.findViewById(R.id.bc).getVisibility());
        } finally {
            BillingManager.getInstance().setPurchasedForTest(false);
        }
    }

    /** Leaving the wallpaper tab before the ad delay ends and coming back posts the timer again. */
    @Test
    public void theWallpaperAdTimerRunsAgainAfterTheTabIsLeftEarlyAndReopened() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // activeTask is declared on RecordBase, so the field is looked up there and then read on
        // the ExpiringRecord instance.
        java.lang.reflect.Field active = unnamed.RecordBase.class.getDeclaredField("activeTask");
        active.setAccessible(true);
        // With the field cleared, any non-null value after the waits shows that a new task was
        // set.
        active.set(unnamed.ExpiringRecord.getInstance(), null);
        main.findViewById(R.id.qy).performClick();
        // One second on the wallpaper tab, then leaving it and returning before the delay ends.
        idle(1000);
        main.findViewById(R.id.qx).performClick();
        main.findViewById(R.id.qy).performClick();
        // The 3 s after the return must be enough for the restarted timer to fire and set
        // activeTask.
        idle(3000);
        assertNotNull("the elapsed timer asked for a renewal", active.get(unnamed.ExpiringRecord.getInstance()));
    }
}
