/*
 * Gives every Robolectric test a fresh app state and some shared helpers. Before each test it
 * zeroes ClickGuard's static click time and waits for the WallpaperFavorites load that the app's
 * start began. After each test it drains the IO executor, clears AppContextWrapper's instance,
 * stops any server a test started and unregisters every EventBus subscriber. Tests call
 * startServer before code that reads the server_base_url setting, waitFor to let background
 * threads and the main looper progress, idle to move the main looper's clock, and texts to read
 * what a screen shows.
 */
package com.torsavia.videotomp3;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torsavia.videotomp3.application.AppContextWrapper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;
import unnamed.AppExecutors;
import unnamed.ClickGuard;
import unnamed.Preferences;
import unnamed.WallpaperFavorites;

/**
 * Base of the tests: each test's new Application sets the app up as a launch does
 * (AppContextWrapper, which keeps the first one otherwise, is cleared after each test), the
 * stand-in server on demand, and waiting for background work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * Set only by startServer, so it stays null in tests that never start one and teardown then
     * skips stopping it.
     */
    private StubServer server;

    @Before
    public void startAnew() throws Exception {
        // Each test's clock starts anew; a click time kept from an earlier test would drop clicks.
        Field lastClick = ClickGuard.class.getDeclaredField("lastClickTime");
        // The field is private, so reflection must open it before its static value (receiver null)
        // can be set.
        lastClick.setAccessible(true);
        lastClick.set(null, 0L);
        // The app's start loads the wallpaper favourites; a test begins once that load has ended.
        waitFor(() -> !loading(WallpaperFavorites.getInstance()));
    }

    /** Whether a store's background load (its AtomicBoolean "loading" flag) is running. */
    protected static boolean loading(Object store) {
        try {
            // The field is looked up on the store's own class only, so a store without a declared
            // "loading" field fails the test through the AssertionError below instead of reading
            // as idle.
            Field loading = store.getClass().getDeclaredField("loading");
            loading.setAccessible(true);
            return ((AtomicBoolean) loading.get(store)).get();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The app's start once more, as a new launch that finds the files written so far. */
    protected static void relaunch() {
        // Calls onCreate again on the existing Application rather than building a new one; the
        // wait mirrors startAnew so the caller sees the favourites reloaded from the files.
        RuntimeEnvironment.getApplication().onCreate();
        waitFor(() -> !loading(WallpaperFavorites.getInstance()));
    }

    /**
     * Activities of earlier tests are never destroyed, so their subscriptions would still take
     * the app's events (and change shared singletons' state) in later tests.
     */
    @After
    public void stopServerAndUnsubscribe() throws Exception {
        // The test's file writes (one thread, in order) end before its context goes.
        CountDownLatch written = new CountDownLatch(1);
        // This task is queued behind the writes already on ioExecutor, so when that executor runs
        // its tasks in order, the countdown means they have all run; the wait gives up after 5 s.
        AppExecutors.ioExecutor.execute(written::countDown);
        written.await(5, TimeUnit.SECONDS);
        Field instance = AppContextWrapper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the wrapper's static instance lets the next test's Application take its place
        // instead of the first one being kept.
        instance.set(null, null);
        if (server != null) {
            server.stop();
        }
        // EventBus offers no public list of its subscribers, so its private typesBySubscriber map
        // is read for its keys.
        Field subscribers = EventBus.class.getDeclaredField("typesBySubscriber");
        subscribers.setAccessible(true);
        // The keys are copied first because unregister removes entries from that map while the
        // loop runs.
        for (Object subscriber : new ArrayList<>(((Map<?, ?>) subscribers.get(EventBus.getDefault())).keySet())) {
            EventBus.getDefault().unregister(subscriber);
        }
    }

    /** Starts the stand-in server and points the app's server setting at it. */
    protected StubServer startServer() {
        server = StubServer.start();
        // The URL is stored as a preference, so this must run before the screen or request that
        // reads server_base_url is created.
        Preferences.putString("server_base_url", server.baseUrl());
        return server;
    }

    /** Runs the main looper's due tasks, advancing its clock by millis. */
    protected static void idle(long millis) {
        // idleFor runs the tasks that fall due within millis, so idle(0) runs only what is due
        // now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets background threads and the main looper run until condition holds (at most ~5 s). */
    protected static void waitFor(BooleanSupplier condition) {
        // 250 passes of 20 ms sleep make the ~5 s limit; the condition is checked before each
        // sleep, so a condition that already holds returns at once without idling the looper.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Callbacks that background work posts to the main looper run only here, because the
            // test thread drives that looper under Robolectric.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The condition is checked once more after the last pass, so one that is met by the 250th
        // idle still passes.
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /** The texts of the visible TextViews under view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        // A view that is not VISIBLE hides its whole subtree, so none of its descendants' texts
        // are collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped, and the walk is depth-first by child index, so a parent's own
        // text comes before its children's.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
