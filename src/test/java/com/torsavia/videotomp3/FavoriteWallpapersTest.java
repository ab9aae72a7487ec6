/*
 * Checks that wallpaper likes saved by an earlier launch survive a new like and a deletion. It
 * writes the two favourites files into the app's files directory and relaunches so that
 * WallpaperFavorites reads them. It then likes a photo in CollectionDetailActivity, served by
 * StubServer, and waits until the file holds both ids. Next it opens FavoriteActivity's wallpaper
 * page, checks the intents its items start, and removes the new like through select mode. The
 * earlier like must stay liked, and only the new one may leave the file.
 */
package com.torsavia.videotomp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.torsavia.videotomp3.network.bean.PhotoBean;
import com.torsavia.videotomp3.wallpaper.LiveWallpaperGalleryActivity;
import com.torsavia.videotomp3.wallpaper.WallpaperTestCase;
import com.torsavia.videotomp3.wallpaper.collection.CollectionDetailActivity;

import freeringtonesforandroid.bestringtoneapp.ringtone.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import unnamed.WallpaperFavorites;

public class FavoriteWallpapersTest extends WallpaperTestCase {

    /**
     * The files sit directly in getFilesDir under these names, where the test expects the app to
     * read and write them.
     */
    private static File favoritesFile(String name) {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
    }

    /**
     * A missing or unreadable file reads as empty text, so waitFor keeps polling instead of
     * failing on an exception.
     */
    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    @Test
    public void likesKeptByAnEarlierLaunchStayWithANewLikeAndAreDeleted() throws Exception {
        // the two files as an earlier launch left them, read by the app's start
        Files.write(favoritesFile("wallpaperFavorData").toPath(),
                "{\"p01\":{\"id\":\"p01\",\"q\":true,\"r\":2}}".getBytes(StandardCharsets.UTF_8));
        // The video entry carries a videoUrl; it and p01 are the two older likes that the
        // favourites grid shows beside the new one.
        Files.write(favoritesFile("videoWallpaperFavorData").toPath(),
                "{\"keptvideo\":{\"id\":\"keptvideo\",\"q\":true,\"r\":1,\"videoUrl\":\"v.mp4\"}}".getBytes(StandardCharsets.UTF_8));
        // relaunch waits for the load to end, so the liked state checked below already reflects
        // these files.
        relaunch();

        // a collection shows p01 liked; a like of its second photo keeps p01 in the file
        startServer();
        // A plain host activity is needed to call start, which only starts an intent; open then
        // builds the collection screen from that intent.
        Activity host = open(Activity.class, null);
        CollectionDetailActivity.start(host, "c1", "Mountains", "Explore");
        CollectionDetailActivity collection = open(CollectionDetailActivity.class, shadowOf(host).getNextStartedActivity());
        RecyclerView photos = collection.findViewById(R.id.tc);
        // 8 is the number of photos the test expects StubServer to return for c1; the wait covers
        // the network load.
        waitFor(() -> count(photos) == 8);
        idle(100);
        ImageView keptHeart = photos.getChildAt(0).findViewById(R.id.wall_item_like);
        // The first photo is p01, so its heart must use the ik drawable, set from the file read at
        // relaunch.
        assertEquals(R.drawable.ik, shadowOf(keptHeart.getDrawable()).getCreatedFromResId());
        photos.getChildAt(1).findViewById(R.id.wall_item_like).performClick();
        // The liked list is newest first, so index 0 is the like just made; its id is not known in
        // advance, so it is read back rather than written out.
        String liked = ((PhotoBean) WallpaperFavorites.getInstance().getLikedPhotos().get(0)).getId();
        waitFor(() -> read(favoritesFile("wallpaperFavorData")).contains(liked));
        // The write for the new like must keep the entry loaded from the old file rather than
        // replace it.
        assertTrue(read(favoritesFile("wallpaperFavorData")).contains("p01"));

        FavoriteActivity favorites = open(FavoriteActivity.class, null);
        ((ViewPager) favorites.findViewById(R.id.a2q)).setCurrentItem(1);
        idle(100);
        RecyclerView grid = favorites.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof unnamed.WallpaperListFragment).findFirst().get().getView().findViewById(R.id.tc);
        // Three items: the new photo like, p01 and the kept video.
        waitFor(() -> count(grid) == 3);

        // each opens its pager on the liked list, at its place among its kind
        grid.getChildAt(2).performClick();
        // Item 2 is the video like; it opens LiveWallpaperGalleryActivity with 5 under hn3lp4ie
        // and 0 under gf30x4U8, 0 being its place among the liked videos.
        Intent video = shadowOf(favorites).getNextStartedActivity();
        assertEquals(LiveWallpaperGalleryActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(5, video.getIntExtra("hn3lp4ie", 0));
        assertEquals(0, video.getIntExtra("gf30x4U8", -1));
        grid.getChildAt(1).performClick();
        Intent photo = shadowOf(favorites).getNextStartedActivity();
        // Item 1 is p01, second among the liked photos, so its gf30x4U8 value is 1.
        assertEquals(4, photo.getIntExtra("3gH074ie", 0));
        assertEquals(1, photo.getIntExtra("gf30x4U8", -1));

        Toolbar bar = favorites.findViewById(R.id.y_);
        bar.getMenu().performIdentifierAction(R.id.l5, 0);
        // newest first: the new like
        grid.getChildAt(0).performClick();
        // Deleting the selection asks for a confirm; nothing is removed until its positive button
        // is clicked.
        bar.getMenu().performIdentifierAction(R.id.kh, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        // Only the selected item goes: the grid drops from 3 to 2 and p01 stays liked.
        assertEquals(2, count(grid));
        assertFalse(WallpaperFavorites.getInstance().isPhotoLiked(liked));
        assertTrue(WallpaperFavorites.getInstance().isPhotoLiked("p01"));
        // The file is rewritten in the background, so the test waits until the new like's id is
        // gone from it.
        waitFor(() -> !read(favoritesFile("wallpaperFavorData")).contains(liked));
    }
}
