/*
 * Drives the wallpaper screens end to end under Robolectric against a StubServer. Each test opens
 * a screen through open or startPager, waits on list sizes or flags, and clicks views. It then
 * checks what followed: the intent the screen started, the dialogs and toasts it showed, the
 * gallery rows, the WallpaperFavorites singleton, or the bitmaps WallpaperManagerShadow recorded.
 * next reads started intents in the order they were started, so each click that starts a screen
 * must be read before a later start is checked. WallpaperFavorites is shared by all tests, so
 * tests that add likes or downloads remove them again at their end.
 */
package com.torsavia.videotomp3.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.torsavia.videotomp3.network.bean.PhotoBean;
import com.torsavia.videotomp3.network.bean.VideoBean;
import com.torsavia.videotomp3.wallpaper.autochange.AutoChangeActivity;
import com.torsavia.videotomp3.wallpaper.bean.WallpaperChangeEvent;
import com.torsavia.videotomp3.wallpaper.collection.CollectionDetailActivity;
import com.torsavia.videotomp3.wallpaper.collection.CollectionListActivity;
import com.torsavia.videotomp3.wallpaper.detail.WallpaperDetailActivity;
import com.torsavia.videotomp3.wallpaper.video.LiveWallpaperDetailActivity;
import com.torsavia.videotomp3.widget.CustomSwitchCompat;

import freeringtonesforandroid.bestringtoneapp.ringtone.R;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import unnamed.PermissionChecks;
import unnamed.Preferences;
import unnamed.WallpaperFavorites;
import unnamed.WallpaperListFragment;
import unnamed.WallpaperPageFragment;

public class WallpaperScreensTest extends WallpaperTestCase {

    /**
     * Takes the oldest started intent not yet read and fails the test when nothing was started, so
     * a click that should have opened a screen cannot pass silently.
     */
    private static Intent next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("an activity was started", intent);
        return intent;
    }

    @Test
    public void collectionsListOpensACollectionWhosePhotoOpensThePager() {
        startServer();
        CollectionListActivity list = open(CollectionListActivity.class, null);
        RecyclerView rows = list.findViewById(R.id.tc);
        // the six topics head the nine collections
        waitFor(() -> count(rows) == 15);
        // rowWith searches only laid-out children, so the list is scrolled to position 6, past the
        // six topic rows, and given time to lay out before Mountains is looked up.
        rows.scrollToPosition(6);
        idle(100);
        rowWith(rows, "Mountains").performClick();
        Intent collection = next(list);
        assertEquals(CollectionDetailActivity.class.getName(), collection.getComponent().getClassName());

        // The started intent is replayed into a real CollectionDetailActivity, so the toolbar
        // title shows the name carried in that intent.
        CollectionDetailActivity detail = open(CollectionDetailActivity.class, collection);
        assertEquals("Mountains", ((Toolbar) detail.findViewById(R.id.y_)).getTitle());
        RecyclerView grid = detail.findViewById(R.id.tc);
        waitFor(() -> count(grid) == 8);
        // The third tile is clicked, and its index 2 comes back in the pager intent below; the
        // other two extras carry 7 and c1.
        grid.getChildAt(2).performClick();
        Intent pager = next(detail);
        assertEquals(WallpaperGalleryActivity.class.getName(), pager.getComponent().getClassName());
        assertEquals(7, pager.getIntExtra("3gH074ie", 0));
        assertEquals("c1", pager.getStringExtra("g6H0c4Ge"));
        assertEquals(2, pager.getIntExtra("gf30x4U8", -1));
    }

    @Test
    public void aFailedLoadShowsTheEmptyViewOnceAndPullToRefreshLoadsAgain() {
        StubServer server = startServer();
        // Stopping the server before the screen opens makes its first load fail, which the wait
        // below sees as h1 becoming visible.
        server.stop();
        CollectionListActivity list = open(CollectionListActivity.class, null);
        waitFor(() -> list.findViewById(R.id.h1) != null && list.findViewById(R.id.h1).getVisibility() == View.VISIBLE);
        startServer();
        WallpaperListFragment fragment = (WallpaperListFragment) list.getSupportFragmentManager().findFragmentById(R.id.wall_container);
        // onRefresh is called directly after a fresh server starts, so the retry reaches it; once
        // the 15 rows arrive, h1 must be gone.
        fragment.onRefresh();
        RecyclerView rows = list.findViewById(R.id.tc);
        waitFor(() -> count(rows) == 15);
        assertEquals(View.GONE, list.findViewById(R.id.h1).getVisibility());
    }

    @Test
    public void searchListsTheMatchingPhotosAndLoadsMoreAtTheBottom() {
        startServer();
        SearchActivity search = open(SearchActivity.class, null);
        EditText input = search.findViewById(R.id.wall_search);
        input.setText("wallpapers");
        // onEditorAction with IME_ACTION_SEARCH submits the typed query as the keyboard's search
        // key would.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView grid = search.findViewById(R.id.tc);
        waitFor(() -> count(grid) == 30);
        // The first answer holds 30 photos; scrolling to the last one, index 29, brings the next
        // page, which adds 9 to reach 39.
        grid.smoothScrollToPosition(29);
        waitFor(() -> count(grid) == 39);
        grid.getChildAt(0).performClick();
        Intent pager = next(search);
        // The first tile opens the pager with 2 and the query text as extras.
        assertEquals(2, pager.getIntExtra("3gH074ie", 0));
        assertEquals("wallpapers", pager.getStringExtra("3fH0c4Ue"));
    }

    private ActivityController<WallpaperGalleryActivity> startPager(int listType, String id, int position) {
        // launchGallery needs an activity to start from, so a bare Activity hosts it; the intent
        // it starts is built via start, which also registers the controller for teardown in
        // closeScreens.
        Activity host = open(Activity.class, null);
        WallpaperGalleryActivity.launchGallery(host, listType, id, position, "", "Test");
        return start(WallpaperGalleryActivity.class, next(host));
    }

    private static void waitAt(WallpaperGalleryActivity pager, int item) {
        waitFor(() -> ((ViewPager2) pager.findViewById(R.id.a2q)).getCurrentItem() == item);
    }

    /** The photo the pager shows, as its Adjust button hands it on. */
    private static String shownPhoto(WallpaperGalleryActivity pager) {
        // Clicking nl starts the adjust screen, and next removes that intent from the queue, so
        // callers checking later starts with next do not see it.
        pager.findViewById(R.id.nl).performClick();
        Intent adjust = next(pager);
        assertEquals(1002, adjust.getIntExtra("type", 0));
        return detailPhotoId(adjust);
    }

    private static void waitReady(WallpaperGalleryActivity pager, int position) {
        waitLong(() -> {
            // ViewPager2's FragmentStateAdapter tags each page fragment "f" plus its item id,
            // which this lookup takes to be the position; waitLong allows for the image load to
            // finish.
            WallpaperPageFragment page = (WallpaperPageFragment) pager.getSupportFragmentManager().findFragmentByTag("f" + position);
            return page != null && page.isReady();
        });
    }

    private static String detailPhotoId(Intent detail) {
        assertEquals(WallpaperDetailActivity.class.getName(), detail.getComponent().getClassName());
        return ((PhotoBean) detail.getParcelableExtra("photo")).getId();
    }

    @Test
    public void pagerPagesOnAndSetsThePhotoOnBothScreensOrFromThePreview() {
        startServer();
        // p34 is liked before the pager opens; the like is removed again once the like icon has
        // been checked.
        WallpaperFavorites.getInstance().setPhotoLocalLike(photo("p34"), true);
        ActivityController<WallpaperGalleryActivity> controller = startPager(1, "", 33);
        // position 33 is the fourth photo of page 2, also after the screen is recreated
        waitAt(controller.get(), 3);
        // With 30 photos per page, position 33 is item 33 - 30 = 3 of page 2. Photo ids here run
        // one above the position, so p34 is expected.
        assertEquals("p34", shownPhoto(controller.get()));
        // recreate rebuilds the activity as a configuration change would, and controller.get()
        // then returns the new instance, whose item and photo must be unchanged.
        controller.recreate();
        WallpaperGalleryActivity pager = controller.get();
        waitAt(pager, 3);
        assertEquals("p34", shownPhoto(pager));
        idle(600);
        ViewPager2 pages = pager.findViewById(R.id.a2q);
        // Jumping to item 28 without animation targets position 30 + 28 = 58, which is photo p59.
        // The pager is expected to reach 40 items once the next page's answer arrives.
        pages.setCurrentItem(28, false);
        waitFor(() -> count(pages) == 40);
        // the next page's answer leaves the shown page's photo (p59, not liked) as it is
        idle(600);
        // The page fragment for item 28 is found by its tag, as in waitReady, and the resource its
        // like icon was created from is compared.
        View like = pager.getSupportFragmentManager().findFragmentByTag("f28").requireView().findViewById(R.id.wall_page_like);
        assertEquals(R.drawable.ij, shadowOf(((ImageView) like).getDrawable()).getCreatedFromResId());
        // Unliking p34 here restores the shared favorites for later tests.
        WallpaperFavorites.getInstance().setPhotoLocalLike(photo("p34"), false);

        waitReady(pager, 28);
        // Clicking a1j opens a sheet whose texts are read in view order; in that sheet a12 starts
        // the detail screen for the shown photo p59.
        pager.findViewById(R.id.a1j).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList("Set as Wallpapers", "Home screen", "Lock screen", "Home and lock screens", "Preview"),
                texts(sheet.getWindow().getDecorView()));
        sheet.findViewById(R.id.a12).performClick();
        Intent preview = next(pager);
        assertEquals("p59", detailPhotoId(preview));
        // A second sheet is opened and z0 clicked. The wait ends once the shadow holds both flags
        // 1 and 2, and the liked check shows that setting a wallpaper also likes p59.
        pager.findViewById(R.id.a1j).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.z0).performClick();
        waitLong(() -> WallpaperManagerShadow.SET.size() == 2);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Wallpapers set successfully"));
        assertTrue(WallpaperFavorites.getInstance().isPhotoLiked("p59"));

        // The map is cleared so that the single-key check below reflects only what the detail
        // screen sets.
        WallpaperManagerShadow.SET.clear();
        WallpaperDetailActivity detail = open(WallpaperDetailActivity.class, preview);
        // waitLong gives the detail screen's download up to about 20 s before its sheet is opened.
        waitLong(detail::isDownloadSucceeded);
        detail.findViewById(R.id.a1j).performClick();
        // In the detail screen's sheet a12 is hidden, and a0_ sets only flag 2.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.a12).getVisibility());
        ShadowDialog.getLatestDialog().findViewById(R.id.a0_).performClick();
        waitLong(() -> !WallpaperManagerShadow.SET.isEmpty());
        assertEquals(Collections.singleton(2), WallpaperManagerShadow.SET.keySet());
    }

    @Test
    public void downloadSavesToTheGalleryOnceAndWhatsAppAndShareFollow() throws Exception {
        startServer();
        // the gallery row's file (written through a stream here: closing the provider's file
        // descriptor needs java.io opened to Robolectric)
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // The shadow resolver hands saved to whoever writes the image row with id 1, so the bytes
        // the app saves can be measured.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerOutputStream(
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), saved);
        WallpaperGalleryActivity pager = startPager(7, "c2", 1).get();
        ViewPager2 pages = pager.findViewById(R.id.a2q);
        // Item 1 of collection c2's 8 photos is the one downloaded, expected below as p10.
        waitFor(() -> count(pages) == 8 && pages.getCurrentItem() == 1);
        // WhatsApp offers the download first
        pager.findViewById(R.id.m9).performClick();
        androidx.appcompat.app.AlertDialog ask = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        // Robolectric only records permission requests, so the test grants the requested storage
        // permission itself and delivers the result with 0, which is
        // PackageManager.PERMISSION_GRANTED.
        ShadowActivity.PermissionsRequest request = shadowOf(pager).getLastRequestedPermission();
        assertEquals(PermissionChecks.storagePermission(true), request.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        pager.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0});
        waitLong(() -> "Saved to the gallery".equals(ShadowToast.getTextOfLatestToast()));
        // One gallery row named after p10, a non-empty stream and the downloaded mark together
        // show that the image was written once.
        assertEquals(Collections.singletonList("p10"), galleryNames(pager));
        assertTrue(saved.size() > 0);
        assertTrue(WallpaperFavorites.getInstance().isPhotoDownloaded("p10"));

        // a second download of the same photo saves nothing more
        pager.findViewById(R.id.nk).performClick();
        // The sleep gives a save running off the main thread real time, and the idle lets queued
        // work finish, before the row count must still be 1.
        Thread.sleep(300);
        idle(3000);
        assertEquals(1, galleryNames(pager).size());

        // After the download, the WhatsApp button shows the wall_whatsapp_saved text instead of
        // asking again; m2 then starts a chooser.
        pager.findViewById(R.id.m9).performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(
                pager.getString(R.string.wall_whatsapp_saved)));
        pager.findViewById(R.id.m2).performClick();
        assertEquals(Intent.ACTION_CHOOSER, next(pager).getAction());
    }

    @Test
    public void aFailedDownloadSavesNothing() {
        StubServer server = startServer();
        // The permission is granted up front so that the download starts without a request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionChecks.storagePermission(true));
        WallpaperGalleryActivity pager = startPager(7, "c3", 0).get();
        waitFor(() -> count((ViewPager2) pager.findViewById(R.id.a2q)) == 8);
        // The server stops only after the 8 items have loaded, so the list shows but the image
        // fetch fails.
        server.stop();
        pager.findViewById(R.id.nk).performClick();
        waitLong(() -> "Download failed. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        // the save waits for the image 20 s, then gives up
        idle(21000);
        // Neither a gallery row nor a downloaded mark may exist for p17, the photo at item 0 of
        // c3.
        assertTrue(galleryNames(pager).isEmpty());
        assertFalse(WallpaperFavorites.getInstance().isPhotoDownloaded("p17"));
    }

    /** The names of the gallery's pictures, each up to its "-" (the photo id). */
    private static List<String> galleryNames(Activity activity) {
        List<String> names = new ArrayList<>();
        // Only DISPLAY_NAME is queried from every image row; a name without "-" is kept whole by
        // split.
        try (Cursor rows = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns.DISPLAY_NAME}, null, null, null)) {
            while (rows.moveToNext()) {
                names.add(rows.getString(0).split("-")[0]);
            }
        }
        return names;
    }

    @Test
    public void aStoredListOpensAtItsPositionPastThirty() {
        WallpaperFavorites favorites = WallpaperFavorites.getInstance();
        List<PhotoBean> liked = new ArrayList<>();
        // 32 likes put position 31 past the first 30 stored photos.
        for (int i = 0; i < 32; i++) {
            PhotoBean photo = new PhotoBean();
            photo.setId("many" + i);
            favorites.setPhotoLocalLike(photo, true);
            liked.add(photo);
        }
        // The expected id is read from the stored list rather than from the loop, so the check
        // does not depend on the order getLikedPhotos keeps.
        String expected = ((PhotoBean) favorites.getLikedPhotos().get(31)).getId();
        WallpaperGalleryActivity pager = startPager(4, "", 31).get();
        waitAt(pager, 31);
        assertEquals(expected, shownPhoto(pager));
        // Removes the 32 likes so that later tests see the favorites as before.
        for (PhotoBean photo : liked) {
            favorites.setPhotoLocalLike(photo, false);
        }
    }

    @Test
    public void colourDetailListsTheColoursPhotosAndSwitchesColour() {
        startServer();
        Activity host = open(Activity.class, null);
        // Colour 5 with an empty second argument opens the Blue screen; its first tile starts the
        // pager with blue as text extra.
        ColorDetailActivity.start(host, 5, "");
        ColorDetailActivity colour = open(ColorDetailActivity.class, next(host));
        Toolbar bar = colour.findViewById(R.id.y_);
        assertEquals("Blue", bar.getTitle());
        RecyclerView grid = colour.findViewById(R.id.tc);
        waitFor(() -> count(grid) > 0);
        grid.getChildAt(0).performClick();
        assertEquals("blue", next(colour).getStringExtra("3fH0c4Ue"));

        View row = child(colour.findViewById(R.id.wh), 0);
        // spacer, then the nine other colours; red is the first
        assertEquals(11, ((ViewGroup) row).getChildCount());
        // Child 1, the first view after the spacer, switches the screen to Red and reloads the
        // grid; the wait and idle let the new tiles lay out before the first one is clicked.
        child(row, 1).performClick();
        assertEquals("Red", bar.getTitle());
        waitFor(() -> count(grid) > 0 && grid.getChildAt(0) != null);
        idle(100);
        grid.getChildAt(0).performClick();
        assertEquals("red", next(colour).getStringExtra("3fH0c4Ue"));
    }

    private static PhotoBean photo(String id) {
        PhotoBean photo = new PhotoBean();
        photo.setId(id);
        return photo;
    }

    private static int size(List<?> list) {
        // Treats a null list as empty, since the liked lists are counted this way below.
        return list == null ? 0 : list.size();
    }

    private static void loadFavorites() {
        // Loads the favorites and blocks until isLoaded, so the counts read afterwards are
        // complete.
        WallpaperFavorites.getInstance().startLoad(null);
        waitFor(WallpaperFavorites.getInstance()::isLoaded);
    }

    @Test
    public void downloadedShowsSavedAndLikedPagesAndDeletesTheSelected() {
        loadFavorites();
        WallpaperFavorites favorites = WallpaperFavorites.getInstance();
        VideoBean video = new VideoBean();
        video.setId("dlvideo");
        favorites.addVideoOperate(video, "1");
        favorites.addPhotoOperate(photo("dlphoto"), "1");
        // Expected counts come from the singleton after this test's additions, so leftovers from
        // other tests do not break the size checks.
        int saved = favorites.getDownloadedPhotos().size() + favorites.getDownloadedVideos().size();
        int liked = size(favorites.getLikedPhotos()) + size(favorites.getLikedVideos());

        DownLoadedActivity downloaded = open(DownLoadedActivity.class, null);
        List<Fragment> pages = downloaded.getSupportFragmentManager().getFragments();
        RecyclerView savedGrid = pages.get(0).getView().findViewById(R.id.tc);
        RecyclerView likedGrid = pages.get(1).getView().findViewById(R.id.tc);
        waitFor(() -> count(savedGrid) == saved && count(likedGrid) == liked);

        Toolbar bar = downloaded.findViewById(R.id.y_);
        // l5 is run from the toolbar menu before a tile is clicked; kh and the confirm dialog's
        // positive button then delete the clicked item, so the saved grid shrinks by one.
        bar.getMenu().performIdentifierAction(R.id.l5, 0);
        // the newest first: the photo saved last
        savedGrid.getChildAt(0).performClick();
        bar.getMenu().performIdentifierAction(R.id.kh, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals(saved - 1, count(savedGrid));
        // Only the photo was clicked, so dlphoto loses its downloaded mark while dlvideo keeps its
        // own, and l5 is visible afterwards.
        assertFalse(favorites.isPhotoDownloaded("dlphoto"));
        assertTrue(favorites.isVideoDownloaded("dlvideo"));
        assertTrue(bar.getMenu().findItem(R.id.l5).isVisible());

        // a change made elsewhere reloads both pages
        favorites.setPhotoLocalLike(photo("dlliked"), true);
        // Posting WallpaperChangeEvent on the default EventBus makes the screen reload, so the
        // liked grid grows by the one like added just before.
        EventBus.getDefault().post(new WallpaperChangeEvent(true));
        idle(100);
        assertEquals(liked + 1, count(likedGrid));
        // Removes the like and the video download this test added.
        favorites.setPhotoLocalLike(photo("dlliked"), false);
        favorites.removeVideoOperate(video, "1");
    }

    @Test
    public void autoChangeStoresTheSetting() {
        AutoChangeActivity settings = open(AutoChangeActivity.class, null);
        CustomSwitchCompat toggle = settings.findViewById(R.id.wall_auto_switch);
        // Each click flips the switch. The defaults given to getBoolean are the opposite of the
        // expected value, so each check proves that a value was stored rather than read as a
        // default.
        toggle.performClick();
        assertTrue(Preferences.getBoolean("2Kua1w9f", false));
        toggle.performClick();
        assertFalse(Preferences.getBoolean("2Kua1w9f", true));
    }

    /** LocalWallpaperActivity as the live-wallpaper page's first tile starts it, given the picked file. */
    private LocalWallpaperActivity pickLocal(Uri picked, byte[] content) {
        Activity host = open(Activity.class, null);
        LocalWallpaperActivity.launch(host, "WALLPAPER");
        LocalWallpaperActivity local = open(LocalWallpaperActivity.class, next(host));
        // The picker is started for a result, so its intent is read from the for-result queue and
        // must be ACTION_OPEN_DOCUMENT.
        Intent pick = shadowOf(local).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        // The picked content is registered before the result is delivered, so it is there when the
        // activity handles RESULT_OK with the picked uri.
        shadowOf(local.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(content));
        shadowOf(local).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        return local;
    }

    @Test
    public void localWallpaperSetsThePickedImageOrOpensThePickedVideo() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8 by 16 PNG; a height of 16 in the recorded bitmap shows that the picked image itself
        // was set.
        ImageIO.write(new BufferedImage(8, 16, BufferedImage.TYPE_INT_RGB), "png", png);
        LocalWallpaperActivity local = pickLocal(Uri.parse("content://documents.test/picked/1"), png.toByteArray());
        View set = local.findViewById(R.id.a1j);
        assertEquals(View.VISIBLE, set.getVisibility());
        set.performClick();
        waitFor(local::isFinishing);
        assertEquals(16, WallpaperManagerShadow.SET.get(1).getHeight());
        // Two keys in the map mean the image went to both the home and the lock screen.
        assertEquals(2, WallpaperManagerShadow.SET.size());

        // a video (the gallery knows its type) is copied and opened to be set as live wallpaper
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, "clip.mp4");
        row.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
        // The inserted row gives the resolver the video/mp4 type for clip.
        Uri clip = RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
        LocalWallpaperActivity video = pickLocal(clip, new byte[]{1, 2, 3});
        waitFor(video::isFinishing);
        Intent detail = next(video);
        assertEquals(LiveWallpaperDetailActivity.class.getName(), detail.getComponent().getClassName());
        File[] copies = new File(video.getFilesDir(), "liveWallpaper").listFiles();
        // The copy's length of 3 matches the three bytes registered for the clip.
        assertEquals(3, copies[0].length());
    }
}
