/*
 * Robolectric tests of LiveWallpaperGalleryActivity, a ViewPager2 of wallpaper videos fed from
 * WallpaperRepository and WallpaperFavorites. Each test loads the server's first page into the
 * repository, starts the pager through its static start call, and records every MediaPlayer
 * created so the newest one can be inspected. A page downloads its video into videoCache under the
 * external cache dir and plays it once its texture is ready. A save copies the cached file into
 * the MediaStore video collection after storage permission, waiting for the download if it is
 * still running. Source type 1 reads the repository's list, while 4 and 5 read the saved and liked
 * lists from the favourites.
 */
package com.torsavia.videotomp3.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.torsavia.videotomp3.AppTestCase;
import com.torsavia.videotomp3.network.bean.VideoBean;
import com.torsavia.videotomp3.wallpaper.video.LiveWallpaperDetailActivity;

import freeringtonesforandroid.bestringtoneapp.ringtone.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubserver.StubServer;
import unnamed.PermissionChecks;
import unnamed.WallpaperFavorites;
import unnamed.WallpaperRepository;

/** The live-wallpaper pager (LiveWallpaperGalleryActivity.start). */
public class LiveWallpaperGalleryActivityTest extends AppTestCase {
    /**
     * Filled in creation order by the shadow's create listener, so the last entry is the most
     * recent player.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void recordPlayers() {
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @After
    public void forgetPlayers() {
        // The create listener is static shadow state, so it is cleared after each test.
        ShadowMediaPlayer.setCreateListener(null);
    }

    /** The server's first page in the repository, as the grid leaves it. */
    private static void loadFirstPage() {
        // A one-element array lets the anonymous callback set the flag; onFailed leaves it false.
        boolean[] done = {false};
        WallpaperRepository.getInstance().loadVideos(1, new WallpaperRepository.Callback() {
            @Override
            public void onLoaded(int page, ArrayList<VideoBean> videos) {
                done[0] = true;
            }

            @Override
            public void onFailed(int page) {
            }
        });
        waitFor(() -> done[0]);
    }

    /** Starts the pager the way its callers do, and returns its controller. */
    static ActivityController<LiveWallpaperGalleryActivity> open(int sourceType, int position) {
        // A plain Activity calls start, and the intent it launches is captured and used to build
        // the real pager.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        LiveWallpaperGalleryActivity.start(caller, sourceType, position, "Explore");
        Intent intent = shadowOf(caller).getNextStartedActivity();
        return Robolectric.buildActivity(LiveWallpaperGalleryActivity.class, intent).setup();
    }

    private static RecyclerView.ViewHolder page(LiveWallpaperGalleryActivity activity, int position) {
        ViewPager2 pager = activity.findViewById(R.id.a2q);
        // A ViewPager2's first child is its internal RecyclerView; the holder is null for a page
        // that is not bound.
        return ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(position);
    }

    private static File cached(Activity activity, String name) {
        return new File(activity.getExternalCacheDir(), "videoCache/" + name);
    }

    @Test
    public void pagerPlaysTheCachedVideoMutedAndSavesLikesSharesAndCredits() {
        startServer();
        loadFirstPage();
        // Source type 1 at position 1 shows the repository's second video, lw02.
        LiveWallpaperGalleryActivity activity = open(1, 1).get();
        File file = cached(activity, "lw02.mp4");
        // Media info is registered for the cache path before the player is given that file as its
        // data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        idle(200);
        // downloaded to the cache, then played once the page's texture comes up: muted, in a loop
        TextureView texture = page(activity, 1).itemView.findViewById(R.id.y2);
        // The texture listener appears once the page is set up. Since no real surface exists here,
        // the test calls onSurfaceTextureAvailable by hand.
        waitFor(() -> texture.getSurfaceTextureListener() != null);
        assertTrue(file.length() > 0);
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 360, 640);
        idle(100);
        MediaPlayer player = players.get(players.size() - 1);
        ShadowMediaPlayer shadowPlayer = shadowOf(player);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowPlayer.getState());
        assertTrue(player.isLooping());
        // A left volume of 0 means the preview plays muted.
        assertEquals(0f, shadowPlayer.getLeftVolume(), 0f);
        assertEquals(DataSource.toDataSource(file.getAbsolutePath()), shadowPlayer.getDataSource());

        // save: the storage permission, then the gallery copy (the gallery's first entry takes it)
        ByteArrayOutputStream gallery = new ByteArrayOutputStream();
        // The save's insert is expected to resolve to ".../1"; the bytes written there are
        // captured, and their count must equal the cached file's length.
        shadowOf(activity.getContentResolver()).registerOutputStream(
                Uri.parse(MediaStore.Video.Media.EXTERNAL_CONTENT_URI + "/1"), gallery);
        activity.findViewById(R.id.nk).performClick();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        shadowOf(activity.getApplication()).grantPermissions(asked);
        // Whatever permissions were asked for are granted and reported back under request code 1.
        activity.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(() -> activity.getString(R.string.ch).equals(ShadowToast.getTextOfLatestToast()));
        ShadowContentResolver.InsertStatement insert = shadowOf(activity.getContentResolver()).getInsertStatements().get(0);
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, insert.getUri());
        // The gallery entry's display name begins with the video id and a hyphen.
        assertTrue(insert.getContentValues().getAsString(MediaStore.MediaColumns.DISPLAY_NAME).startsWith("lw02-"));
        assertEquals(file.length(), gallery.size());

        // like, then unlike: the unlike stays
        VideoBean video = WallpaperRepository.getInstance().getVideos().get(1);
        activity.findViewById(R.id.np).performClick();
        assertTrue(WallpaperFavorites.getInstance().isVideoLiked(video.getId()));
        assertEquals(activity.getString(R.string.a2), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.np).performClick();
        // After the second tap, both the favourites store and the VideoBean report the video as
        // not liked.
        assertFalse(WallpaperFavorites.getInstance().isVideoLiked(video.getId()));
        assertFalse(video.isLocalLike());
        assertEquals(activity.getString(R.string.jy), ShadowToast.getTextOfLatestToast());

        // share
        activity.findViewById(R.id.m2).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The chooser's wrapped intent carries text containing string af.
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
                .contains(activity.getString(R.string.af)));

        // credits: the author and the licence, each a link
        page(activity, 1).itemView.findViewById(R.id.ku).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView credit = dialog.findViewById(R.id.z_);
        assertEquals("Video by Mia Chen, licensed under Free License", credit.getText().toString());
        ClickableSpan[] links = ((Spanned) credit.getText()).getSpans(0, credit.length(), ClickableSpan.class);
        // The first span opens the author's page and the second opens the licence page.
        links[0].onClick(credit);
        assertEquals("https://example.com/authors/mia-chen", shadowOf(activity).getNextStartedActivity().getDataString());
        links[1].onClick(credit);
        assertEquals("https://example.com/license", shadowOf(activity).getNextStartedActivity().getDataString());

        // set: the detail screen on this video
        activity.findViewById(R.id.a1j).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(LiveWallpaperDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The set button starts LiveWallpaperDetailActivity with this page's VideoBean under
        // "video".
        assertEquals("lw02", ((VideoBean) detail.getParcelableExtra("video")).getId());

        // a swipe to the next page downloads that page's video; saved too, each page shows its own state
        ViewPager2 pager = activity.findViewById(R.id.a2q);
        // Jumps to page 2 without animation, which makes that page download lw03. Its save is the
        // second insert, so ".../2" is registered for it.
        pager.setCurrentItem(2, false);
        waitFor(() -> cached(activity, "lw03.mp4").length() > 0);
        shadowOf(activity.getContentResolver()).registerOutputStream(
                Uri.parse(MediaStore.Video.Media.EXTERNAL_CONTENT_URI + "/2"), new ByteArrayOutputStream());
        activity.findViewById(R.id.nk).performClick();
        waitFor(() -> shadowOf(activity.getContentResolver()).getInsertStatements().size() == 2);
        idle(100);
        // Moving away and back rebinds page 2, which must now show resource he on kj, its saved
        // state.
        pager.setCurrentItem(1, false);
        pager.setCurrentItem(2, false);
        ImageView state = activity.findViewById(R.id.kj);
        assertEquals(R.drawable.he, shadowOf(state.getDrawable()).getCreatedFromResId());
        // Drops the save record for videos.get(2), so the favourites do not carry it into other
        // tests.
        WallpaperFavorites.getInstance().removeVideoOperate(WallpaperRepository.getInstance().getVideos().get(2), "1");
    }

    @Test
    public void aSaveAskedForDuringTheDownloadRunsWhenTheAppComesBack() {
        startServer();
        loadFirstPage();
        ActivityController<LiveWallpaperGalleryActivity> controller = open(1, 1);
        LiveWallpaperGalleryActivity activity = controller.get();
        // Permissions are granted first, so the tap only queues the save. The pause comes while
        // the download is still running, and the success toast appears only after resume.
        shadowOf(activity.getApplication()).grantPermissions(PermissionChecks.storagePermissions(true));
        shadowOf(activity.getContentResolver()).registerOutputStream(
                Uri.parse(MediaStore.Video.Media.EXTERNAL_CONTENT_URI + "/1"), new ByteArrayOutputStream());
        activity.findViewById(R.id.nk).performClick();
        controller.pause();
        idle(200);
        waitFor(() -> cached(activity, "lw02.mp4").length() > 0);
        idle(100);
        controller.resume();
        waitFor(() -> activity.getString(R.string.ch).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aDownloadThatFailsEndsTheSpinnerAndTheSaveWaitingForIt() {
        StubServer server = startServer();
        loadFirstPage();
        // The server is stopped after the first page loads, so the video download fails. The
        // waiting save then shows toast cg, and p0 is invisible.
        server.stop();
        LiveWallpaperGalleryActivity activity = open(1, 1).get();
        shadowOf(activity.getApplication()).grantPermissions(PermissionChecks.storagePermissions(true));
        activity.findViewById(R.id.nk).performClick();
        idle(200);
        waitFor(() -> activity.getString(R.string.cg).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.INVISIBLE, page(activity, 1).itemView.findViewById(R.id.p0).getVisibility());
    }

    @Test
    public void storedListsComeFromFavoritesAndAVideoAlreadyCachedSavesAtOnce() throws Exception {
        startServer();
        loadFirstPage();
        ArrayList<VideoBean> videos = WallpaperRepository.getInstance().getVideos();
        // Indexes follow the page order, so get(2) is lw03 (liked) and get(3) is lw04 (saved with
        // operate "1").
        WallpaperFavorites.getInstance().setVideoLocalLike(videos.get(2), true);
        WallpaperFavorites.getInstance().addVideoOperate(videos.get(3), "1");

        // downloaded list (4): only the saved video, though a liked one is stored beside it
        LiveWallpaperGalleryActivity saved = open(4, 0).get();
        saved.findViewById(R.id.a1j).performClick();
        // Type 4 lists only the saved lw04, although lw03 is stored as liked next to it.
        assertEquals("lw04", ((VideoBean) shadowOf(saved).getNextStartedActivity().getParcelableExtra("video")).getId());

        // liked list (5), its video left in the cache by an earlier visit: it plays from there,
        // and a save needs no download
        LiveWallpaperGalleryActivity liked = open(5, 0).get();
        File file = cached(liked, "lw03.mp4");
        file.getParentFile().mkdirs();
        // Puts the stub file exactly where cached() looks, so the liked page finds lw03 already
        // present and the save needs no download.
        Files.copy(new File("stubs/data/www/website/RingWall/liveWallpaper/lw03.mp4").toPath(), file.toPath());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        shadowOf(liked.getApplication()).grantPermissions(PermissionChecks.storagePermissions(true));
        shadowOf(liked.getContentResolver()).registerOutputStream(
                Uri.parse(MediaStore.Video.Media.EXTERNAL_CONTENT_URI + "/1"), new ByteArrayOutputStream());
        idle(200);
        liked.findViewById(R.id.nk).performClick();
        waitFor(() -> liked.getString(R.string.ch).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shadowOf(liked.getContentResolver()).getInsertStatements().get(0).getContentValues()
                .getAsString(MediaStore.MediaColumns.DISPLAY_NAME).startsWith("lw03-"));
    }
}
