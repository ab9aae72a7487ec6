/*
 * Gives the wallpaper tests a common base: it installs WallpaperManagerShadow, clears its recorded
 * bitmaps before each test, and tracks every activity it starts so that all are paused, stopped
 * and destroyed afterwards. Helpers wait on conditions, find list rows by their text and count
 * adapter items.
 */
package com.torsavia.videotomp3.wallpaper;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.torsavia.videotomp3.AppTestCase;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Base of the wallpaper tests: WallpaperManager under a shadow that loads on SDK 35 (see
 * WallpaperManagerShadow), and a longer wait for Glide, whose first decode starts ImageIO.
 */
@Config(shadows = WallpaperManagerShadow.class)
public abstract class WallpaperTestCase extends AppTestCase {

    /**
     * Every controller built by start, in start order; closeScreens walks it after each test.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void clearWallpaper() {
        WallpaperManagerShadow.SET.clear();
    }

    /** Ends the test's screens, so that none of them hears a later test's events. */
    @After
    public void closeScreens() {
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
    }

    /** Starts the activity that intent names, as the system does, and shows it. */
    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        return start(type, intent).get();
    }

    protected <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        // setup drives the activity through create, start, resume and visible, as the system would
        // when launching it.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller;
    }

    /** Like waitFor, for at most ~20 s. */
    protected static void waitLong(BooleanSupplier condition) {
        // Makes up to four waitFor calls, catching each failure, then checks one last time; a
        // condition already met skips the loop.
        for (int i = 0; i < 4 && !condition.getAsBoolean(); i++) {
            try {
                waitFor(condition);
            } catch (AssertionError tooSoon) {
                // try again
            }
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /** The laid-out child of list whose texts include text. */
    protected static View rowWith(RecyclerView list, String text) {
        // Only children the RecyclerView has laid out are searched, so an off-screen row ends in
        // the AssertionError, which lists the visible texts.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(text + " not in " + texts(list));
    }

    protected static int count(RecyclerView list) {
        // A list with no adapter yet counts as 0, so waits can poll before the adapter is
        // attached.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    protected static int count(ViewPager2 pager) {
        return pager.getAdapter() == null ? 0 : pager.getAdapter().getItemCount();
    }

    protected static View child(View group, int index) {
        return ((ViewGroup) group).getChildAt(index);
    }
}
