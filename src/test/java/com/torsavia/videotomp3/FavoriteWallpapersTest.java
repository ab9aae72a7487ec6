package com.torsavia.videotomp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.torsavia.videotomp3.wallpaper.LiveWallpaperGalleryActivity;
import com.torsavia.videotomp3.wallpaper.WallpaperTestCase;

import freeringtonesforandroid.bestringtoneapp.ringtone.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import unnamed.WallpaperFavorites;

public class FavoriteWallpapersTest extends WallpaperTestCase {

    private static File favoritesFile(String name) {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
    }

    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    @Test
    public void likesKeptByAnEarlierLaunchShowOnTheWallpaperPageAndAreDeleted() throws Exception {
        // the two files as an earlier launch left them
        Files.write(favoritesFile("wallpaperFavorData").toPath(),
                "{\"keptphoto\":{\"id\":\"keptphoto\",\"q\":true,\"r\":2}}".getBytes(StandardCharsets.UTF_8));
        Files.write(favoritesFile("videoWallpaperFavorData").toPath(),
                "{\"keptvideo\":{\"id\":\"keptvideo\",\"q\":true,\"r\":1,\"videoUrl\":\"v.mp4\"}}".getBytes(StandardCharsets.UTF_8));
        boolean[] loaded = new boolean[1];
        WallpaperFavorites.getInstance().startLoad(new WallpaperFavorites.Listener() {
            @Override
            public void onLoaded() {
                loaded[0] = true;
            }

            @Override
            public void onLoadFailed() {
            }
        });
        waitFor(() -> loaded[0]);

        FavoriteActivity favorites = open(FavoriteActivity.class, null);
        ((ViewPager) favorites.findViewById(R.id.a2q)).setCurrentItem(1);
        idle(100);
        RecyclerView grid = favorites.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof unnamed.WallpaperListFragment).findFirst().get().getView().findViewById(R.id.tc);
        waitFor(() -> count(grid) == 2);

        // each opens its pager on the liked list, at its place among its kind
        grid.getChildAt(1).performClick();
        Intent video = shadowOf(favorites).getNextStartedActivity();
        assertEquals(LiveWallpaperGalleryActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(5, video.getIntExtra("hn3lp4ie", 0));
        assertEquals(0, video.getIntExtra("gf30x4U8", -1));
        grid.getChildAt(0).performClick();
        assertEquals(4, shadowOf(favorites).getNextStartedActivity().getIntExtra("3gH074ie", 0));

        Toolbar bar = favorites.findViewById(R.id.y_);
        bar.getMenu().performIdentifierAction(R.id.l5, 0);
        // newest first: the photo
        grid.getChildAt(0).performClick();
        bar.getMenu().performIdentifierAction(R.id.kh, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals(1, count(grid));
        assertFalse(WallpaperFavorites.getInstance().isPhotoLiked("keptphoto"));
        assertTrue(WallpaperFavorites.getInstance().isVideoLiked("keptvideo"));
        waitFor(() -> !read(favoritesFile("wallpaperFavorData")).contains("keptphoto"));
    }
}
