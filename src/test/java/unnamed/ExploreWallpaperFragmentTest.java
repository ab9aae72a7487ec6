/*
 * Exercises ExploreWallpaperFragment, the grid on WallpaperHomeFragment's second tab inside
 * MainActivity, against the test server. openLiveGrid navigates there as a user would and finds
 * the RecyclerView through the nested fragment managers. The tests cover paging after a
 * local-files tile, opening LiveWallpaperGalleryActivity and toggling a like, favourites written
 * before launch, and a failed page being asked for again.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.torsavia.videotomp3.AppTestCase;
import com.torsavia.videotomp3.MainActivity;
import com.torsavia.videotomp3.wallpaper.LiveWallpaperGalleryActivity;

import freeringtonesforandroid.bestringtoneapp.ringtone.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The live-wallpaper grid: the wallpaper tab's second page. */
@Config(qualifiers = "w360dp-h800dp")
public class ExploreWallpaperFragmentTest extends AppTestCase {

    /** Opens MainActivity's wallpaper tab on its live page, as the user does. */
    static RecyclerView openLiveGrid(MainActivity main) {
        ((BottomNavigationView) main.findViewById(R.id.d4)).setSelectedItemId(R.id.qy);
        idle(100);
        ((TabLayout) main.findViewById(R.id.wk)).getTabAt(1).select();
        idle(100);
        // The grid is two levels down: MainActivity's manager holds WallpaperHomeFragment, whose
        // child manager holds the pages; requireView throws if a page has no view yet.
        for (Fragment home : main.getSupportFragmentManager().getFragments()) {
            if (home instanceof WallpaperHomeFragment) {
                for (Fragment page : home.getChildFragmentManager().getFragments()) {
                    if (page instanceof ExploreWallpaperFragment) {
                        return page.requireView().findViewById(R.id.tc);
                    }
                }
            }
        }
        throw new AssertionError("no live-wallpaper page");
    }

    @Test
    public void gridShowsTheServersVideosAfterTheLocalTileAndLoadsMoreAtTheBottom() throws Exception {
        // lw02 was liked in an earlier launch
        Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "videoWallpaperFavorData").toPath(),
                "{\"lw02\":{\"id\":\"lw02\",\"q\":true,\"r\":1}}".getBytes(StandardCharsets.UTF_8));
        // The favourites file is written first so that it is already on disk when relaunch and the
        // activity start run.
        relaunch();
        startServer();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = openLiveGrid(main);
        // list_1: 9 videos, after the local-files tile
        waitFor(() -> grid.getAdapter().getItemCount() == 10);
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        idle(100);
        // Position 0 is the local tile, so list_1's 9 videos fill positions 1 to 9, and the last
        // position is 9.
        assertTrue(texts(grid.findViewHolderForAdapterPosition(0).itemView).contains(main.getString(R.string.wall_local_files)));

        // the bottom: list_2's 3 videos are appended, and that short page is the last
        grid.smoothScrollToPosition(9);
        // Scrolling to position 9, the last, is expected to bring the next page; idle lets the
        // smooth scroll finish first.
        idle(3000);
        waitFor(() -> grid.getAdapter().getItemCount() == 13);
        // Reaching the new end at position 12 leaves the count at 13, so no further page adds
        // items.
        grid.smoothScrollToPosition(12);
        idle(3000);
        assertEquals(13, grid.getAdapter().getItemCount());

        // a tile opens the pager on its video (the local tile is not in the repository's list)
        grid.scrollToPosition(2);
        idle(100);
        // Position 2 is the second server video, lw02.
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(LiveWallpaperGalleryActivity.class.getName(), started.getComponent().getClassName());
        // Both extras are expected to be 1, which is adapter position 2 minus the local tile.
        assertEquals(1, started.getIntExtra("gf30x4U8", -1));
        assertEquals(1, started.getIntExtra("hn3lp4ie", -1));

        // the pager shows lw02 liked; one tap unlikes it, the next likes it again
        LiveWallpaperGalleryActivity pager = Robolectric.buildActivity(LiveWallpaperGalleryActivity.class, started).setup().get();
        assertEquals(R.drawable.ik, shadowOf(((ImageView) pager.findViewById(R.id.kq)).getDrawable()).getCreatedFromResId());
        // Two clicks on the same view flip the like off and back on, checked in WallpaperFavorites
        // rather than in the view.
        pager.findViewById(R.id.np).performClick();
        assertFalse(WallpaperFavorites.getInstance().isVideoLiked("lw02"));
        pager.findViewById(R.id.np).performClick();
        assertTrue(WallpaperFavorites.getInstance().isVideoLiked("lw02"));
    }

    @Test
    public void theSearchModeGridOutlastsTheFavouritesLoad() throws Exception {
        Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "videoWallpaperFavorData").toPath(),
                "{\"lw05\":{\"id\":\"lw05\",\"q\":true,\"r\":1}}".getBytes(StandardCharsets.UTF_8));
        // commitNow attaches the fragment synchronously in a bare FragmentActivity, so its loads
        // begin before the wait.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, ExploreWallpaperFragment.newInstance(2)).commitNow();
        waitFor(() -> WallpaperFavorites.getInstance().isVideoLiked("lw05"));
        // Nothing else is asserted: the test fails only if waiting or idling after the favourites
        // load throws.
        idle(100);
    }

    @Test
    public void aPageThatFailsLeavesTheGridAsItWasAndIsAskedForAgain() {
        String base = startServer().baseUrl();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = openLiveGrid(main);
        waitFor(() -> grid.getAdapter().getItemCount() == 10);
        idle(100);

        Preferences.putString("server_base_url", "http://127.0.0.1:1");
        grid.smoothScrollToPosition(9);
        idle(3000);
        waitFor(() -> grid.getAdapter().getItemCount() == 10);
        idle(500);
        // After the failure the count is still 10, even once idle(500) has given a late change
        // time to show.
        assertEquals(10, grid.getAdapter().getItemCount());

        // With the URL restored, scrolling to 0 and back to 9 asks for the failed page again, and
        // its 3 videos bring the count to 13.
        Preferences.putString("server_base_url", base);
        grid.smoothScrollToPosition(0);
        idle(3000);
        grid.smoothScrollToPosition(9);
        idle(3000);
        waitFor(() -> grid.getAdapter().getItemCount() == 13);
    }
}
