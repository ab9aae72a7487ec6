/*
 * Tests MainActivity's wallpaper tab against the test server. showHome starts MainActivity,
 * selects the wallpaper tab and returns the attached WallpaperHomeFragment. started() consumes the
 * next started intent, so each check must follow its own click. The tests cover the strips, pages
 * and entry points, then auto change and shuffle.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.torsavia.videotomp3.MainActivity;
import com.torsavia.videotomp3.wallpaper.ColorDetailActivity;
import com.torsavia.videotomp3.wallpaper.DownLoadedActivity;
import com.torsavia.videotomp3.wallpaper.SearchActivity;
import com.torsavia.videotomp3.wallpaper.WallpaperTestCase;
import com.torsavia.videotomp3.wallpaper.WallpaperManagerShadow;
import com.torsavia.videotomp3.wallpaper.autochange.AutoChangeActivity;
import com.torsavia.videotomp3.wallpaper.collection.CollectionDetailActivity;
import com.torsavia.videotomp3.wallpaper.collection.CollectionListActivity;

import freeringtonesforandroid.bestringtoneapp.ringtone.R;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class WallpaperHomeTest extends WallpaperTestCase {

    /**
     * Kept as a controller rather than an activity so that the second test can pause and resume
     * it.
     */
    private ActivityController<MainActivity> main;

    /** MainActivity with its wallpaper tab chosen. */
    private WallpaperHomeFragment showHome() {
        main = start(MainActivity.class, null);
        ((BottomNavigationView) main.get().findViewById(R.id.d4)).setSelectedItemId(R.id.qy);
        idle(100);
        // findFirst().get() throws NoSuchElementException if no WallpaperHomeFragment is attached.
        return (WallpaperHomeFragment) main.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof WallpaperHomeFragment).findFirst().get();
    }

    private String started() {
        // getNextStartedActivity removes what it returns and gives null when nothing was started,
        // in which case getComponent throws.
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        return intent.getComponent().getClassName();
    }

    @Test
    public void theWallpaperTabFillsItsStripsAndPagesAndOpensEachScreen() {
        startServer();
        View home = showHome().getView();
        View featured = home.findViewById(R.id.j4);
        // The featured strip is expected to reach 9 texts, and its first two are checked in order.
        waitFor(() -> texts(featured).size() == 9);
        assertEquals(Arrays.asList("Mountains", "Ocean"), texts(featured).subList(0, 2));
        ViewPager pages = home.findViewById(R.id.a2q);
        assertTrue(pages.getAdapter().instantiateItem(pages, 0) instanceof CollectionTabFragment);
        assertTrue(pages.getAdapter().instantiateItem(pages, 1) instanceof ExploreWallpaperFragment);
        assertTrue(texts(home.findViewById(R.id.wk)).containsAll(Arrays.asList("Collections", "Live Wallpapers")));
        RecyclerView collections = ((CollectionTabFragment) pages.getAdapter().instantiateItem(pages, 0)).getView().findViewById(R.id.tc);
        // The collections list comes from page 0's own view and must reach 15 items.
        waitFor(() -> count(collections) == 15);

        // The first featured card is the first child of the strip's first child.
        child(child(featured, 0), 0).findViewById(R.id.f4).performClick();
        Intent card = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(CollectionDetailActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("c1", card.getStringExtra("id"));
        // the colour row starts with a spacer
        child(child(home.findViewById(R.id.j2), 0), 4).performClick();
        Intent colour = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(ColorDetailActivity.class.getName(), colour.getComponent().getClassName());
        assertEquals(3, colour.getIntExtra("o95PJxfn0", -1));
        home.findViewById(R.id.e0).performClick();
        assertEquals(CollectionListActivity.class.getName(), started());
        home.findViewById(R.id.gd).performClick();
        assertEquals(DownLoadedActivity.class.getName(), started());
        // The search entry is found on the activity's view, not in the home fragment.
        main.get().findViewById(R.id.lr).performClick();
        assertEquals(SearchActivity.class.getName(), started());
    }

    @Test
    public void autoChangeSetsTheButtonsIconAndShuffleSetsAPhoto() {
        startServer();
        View home = showHome().getView();
        TextView autoChange = home.findViewById(R.id.cj);
        // Index 1 of getCompoundDrawables is the top drawable, in the order left, top, right,
        // bottom.
        assertEquals(R.drawable.gj, shadowOf(autoChange.getCompoundDrawables()[1]).getCreatedFromResId());
        autoChange.performClick();
        Intent settings = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(AutoChangeActivity.class.getName(), settings.getComponent().getClassName());
        open(AutoChangeActivity.class, settings).findViewById(R.id.wall_auto_switch).performClick();
        // pause().resume() lets the home screen read the switch's change, after which the icon is
        // expected to be built from gk.
        main.pause().resume();
        assertEquals(R.drawable.gk, shadowOf(autoChange.getCompoundDrawables()[1]).getCreatedFromResId());

        idle(600);
        home.findViewById(R.id.ef).performClick();
        // The shuffle is expected to record two entries in WallpaperManagerShadow.SET.
        waitLong(() -> WallpaperManagerShadow.SET.size() == 2);
        waitFor(() -> "Wallpapers set successfully".equals(ShadowToast.getTextOfLatestToast()));
        // The preference under 2Kua1w9f is put back to false before the test ends.
        Preferences.putBoolean("2Kua1w9f", false);
    }
}
