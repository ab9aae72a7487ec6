/*
 * Opens the ringtone screens and checks them against the bundled catalogue held by
 * RingtoneRepository. Helpers wait for that catalogue, find a list row by the texts it shows, take
 * the next started intent and build the activity it names, so each test follows the app's own
 * navigation. A category row leads to CategoryDetailActivity, a track row to
 * RingtoneGalleryActivity, and the row menu to set-as, favourite and unlock actions. Favourites
 * live in the shared repository, so the tests that use them clear it first. MediaPlayer durations
 * and failures come from ShadowMediaPlayer's static hooks.
 */
package com.torsavia.videotomp3.ringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.torsavia.videotomp3.AppTestCase;
import com.torsavia.videotomp3.FavoriteActivity;
import com.torsavia.videotomp3.MainActivity;
import com.torsavia.videotomp3.ringtone.bean.CategoryInfo;
import com.torsavia.videotomp3.ringtone.bean.TrackInfo;
import com.torsavia.videotomp3.ringtone.category.CategoryDetailActivity;
import com.torsavia.videotomp3.ringtone.category.CategoryListActivity;
import com.torsavia.videotomp3.ringtone.favorite.RingtoneFavoriteActivity;

import freeringtonesforandroid.bestringtoneapp.ringtone.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import unnamed.CategoryNavigator;
import unnamed.DownloadManager;
import unnamed.Preferences;
import unnamed.RingtoneRepository;

/**
 * The Ringtones tab, a category's track list with its row menu and unlock gate, and the
 * favourites pages, on the bundled catalogue.
 */
@Config(qualifiers = "w360dp-h800dp")
public class RingtoneBrowseTest extends AppTestCase {

    /**
     * Blocks until the categories are loaded, so callers can look up a category right after a
     * screen is built.
     */
    static RingtoneRepository repo() {
        waitFor(() -> !RingtoneRepository.getInstance().getCategories().isEmpty());
        return RingtoneRepository.getInstance();
    }

    /**
     * Takes either the RecyclerView itself or a view holding one with id tc. It scans only the
     * children laid out now, so a row off screen fails with the texts that are shown.
     */
    static View row(View list, String text) {
        RecyclerView recycler = list instanceof RecyclerView ? (RecyclerView) list : list.findViewById(R.id.tc);
        waitFor(() -> recycler.getChildCount() > 0);
        for (int i = 0; i < recycler.getChildCount(); i++) {
            if (texts(recycler.getChildAt(i)).contains(text)) {
                return recycler.getChildAt(i);
            }
        }
        throw new AssertionError(text + " not in " + texts(recycler));
    }

    /**
     * Each call takes one intent from the queue, so a second call returns the next one, or null
     * when none is left.
     */
    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Opens the category the way the app does, through CategoryNavigator with the application as
     * context, so the started intent is read from the application's shadow rather than from an
     * activity's.
     */
    private static CategoryDetailActivity openCategory(String id) {
        Application app = RuntimeEnvironment.getApplication();
        CategoryNavigator.open(app, repo().findCategory(id));
        return Robolectric.buildActivity(CategoryDetailActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
    }

    private static TrackInfo track(String categoryId, String name) {
        // Returns the live TrackInfo from the repository, so flags such as isUnlocked and
        // isFavorite reflect what the app did; a name missing from the category fails the test.
        for (TrackInfo track : repo().findCategory(categoryId).trackInfoList) {
            if (track.name.equals(name)) {
                return track;
            }
        }
        throw new AssertionError(name);
    }

    /**
     * Turns off each track's isFavorite flag through the repository, then clears its favourites
     * list, so a test starts with none.
     */
    private static void clearFavorites() {
        for (Object category : repo().getCategories()) {
            for (TrackInfo track : ((CategoryInfo) category).trackInfoList) {
                if (track.isFavorite) {
                    repo().setTrackFavorite(track, false);
                }
            }
        }
        repo().clearFavorites();
    }

    private static Dialog openMenu(View list, String name) {
        // The row's l4 view opens its menu, and the latest dialog is taken to be that menu.
        row(list, name).findViewById(R.id.l4).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static RingtoneCategoryFragment ringtonePage(FragmentActivity activity) {
        // Returns the first RingtoneCategoryFragment among the fragments the activity holds.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof RingtoneCategoryFragment) {
                return (RingtoneCategoryFragment) fragment;
            }
        }
        throw new AssertionError("no ringtone page");
    }

    @Test
    public void ringtonesTabShowsTheMusicCategoriesAndOpensThem() {
        startServer();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.ringtones_list);
        // Waits for more than four rows to be laid out before reading the texts.
        waitFor(() -> list.getChildCount() > 4);
        List<String> shown = texts(list);
        // Song counts show as text, such as 4 songs for Most Popular. Notifications is kept off
        // this tab but appears in the full list opened below.
        assertTrue(shown.toString(), shown.containsAll(List.of("Top Songs", "3 songs", "Most Popular", "4 songs",
                "Pop", "Alarm", "2 songs", "All categories")));
        assertFalse(shown.contains("Notifications"));

        row(list, "Pop").performClick();
        Intent pop = next(main);
        assertEquals(CategoryDetailActivity.class.getName(), pop.getComponent().getClassName());
        CategoryDetailActivity detail = Robolectric.buildActivity(CategoryDetailActivity.class, pop).setup().get();
        assertEquals("Pop", ((Toolbar) detail.findViewById(R.id.category_toolbar)).getTitle().toString());
        assertTrue(texts(detail.findViewById(R.id.category_tracks)).containsAll(List.of("Coffee Stain", "Bright Morning")));

        idle(600);
        row(list, "All categories").performClick();
        Intent all = next(main);
        assertEquals(CategoryListActivity.class.getName(), all.getComponent().getClassName());
        CategoryListActivity categories = Robolectric.buildActivity(CategoryListActivity.class, all).setup().get();
        row(categories.findViewById(R.id.ringtones_list), "Notifications").performClick();
        // CategoryListActivity passes the category id as categoryId; for this category the id and
        // the shown name are the same text.
        assertEquals("Notifications", next(categories).getStringExtra("categoryId"));
    }

    @Test
    public void categoryListShowsBadgesPreviewsABundledTrackAndOpensThePagerAtTheTrack() {
        // Every media source reports a 300 ms duration with no preparation delay, so any track the
        // player opens prepares at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        CategoryDetailActivity popular = openCategory("Most Popular");
        View list = popular.findViewById(R.id.category_tracks);
        // The first three texts of the row are the title, the New badge and 0:00.
        assertEquals(List.of("Midnight Drive", "New", "0:00"), texts(row(list, "Midnight Drive").findViewById(R.id.track_row)).subList(0, 3));
        assertTrue(texts(row(list, "Coffee Stain")).contains("Hot"));

        // The pager must open at the tapped track's index, 2 here, sent in 8u4ytH9ur.
        row(list, "Hit My Soul").findViewById(R.id.track_row).performClick();
        Intent pager = next(popular);
        assertEquals(RingtoneGalleryActivity.class.getName(), pager.getComponent().getClassName());
        assertEquals(2, pager.getIntExtra("8u4ytH9ur", -1));

        // A bundled track plays without the server, while the Pop track is remote and plays only
        // after startServer, once it is downloaded.
        assertPreviews("Alarm", "Rooster Call");
        startServer();
        assertPreviews("Pop", "Bright Morning");

        // With the server gone the download fails: the row goes back to idle, the track stays remote.
        startServer().stop();
        View alarm = openCategory("Alarm").findViewById(R.id.category_tracks);
        row(alarm, "Wake Up Bells").findViewById(R.id.l9).performClick();
        // The tap marks the download as running at once, before the failure arrives; the test then
        // waits for it to end.
        assertTrue(DownloadManager.getInstance().isDownloading("Wake Up Bells"));
        waitFor(() -> !DownloadManager.getInstance().isDownloading("Wake Up Bells"));
        // Gives the list time to rebind the row after the failure before its views are read.
        idle(300);
        View wakeUp = row(alarm, "Wake Up Bells");
        assertEquals(View.GONE, wakeUp.findViewById(R.id.track_loading).getVisibility());
        assertEquals(R.drawable.jl, shadowOf(((ImageView) wakeUp.findViewById(R.id.track_play_icon)).getDrawable()).getCreatedFromResId());
        assertFalse(track("Alarm", "Wake Up Bells").isDownloaded);
    }

    /** A tap on the row's cover plays the track (a remote one once downloaded): the icon turns to pause. */
    private static void assertPreviews(String categoryId, String name) {
        View list = openCategory(categoryId).findViewById(R.id.category_tracks);
        row(list, name).findViewById(R.id.l9).performClick();
        // The row is looked up again on every poll because a rebind can put the track in another
        // child view; the wait ends once the icon was created from jk.
        waitFor(() -> {
            ImageView icon = row(list, name).findViewById(R.id.track_play_icon);
            return icon.getDrawable() != null && shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.jk;
        });
    }

    @Test
    public void rowMenuOffersSetAsAndFavouriteAndALockedTrackStaysLocked() {
        CategoryDetailActivity popular = openCategory("Most Popular");
        View list = popular.findViewById(R.id.category_tracks);
        // One track is unlocked and the other is not, which is what lets the locked path of the
        // menu be tried.
        assertTrue(track("Most Popular", "Coffee Stain").isUnlocked);
        assertFalse(track("Most Popular", "Midnight Drive").isUnlocked);

        Dialog menu = openMenu(list, "Midnight Drive");
        assertTrue(texts(menu.getWindow().getDecorView()).containsAll(List.of("Set as ringtone",
                "Set as notification sound", "Set as alarm", "Set as contact ringtone", "Favorite", "Credits")));
        // Clicking oo on the locked track must end in the unlock_no_ad toast. The track, the
        // UNLOCK_ preference keyed by category id and the queue of started activities must all
        // stay as they were.
        menu.findViewById(R.id.oo).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(popular.getString(R.string.unlock_no_ad), ShadowToast.getTextOfLatestToast());
        assertFalse(track("Most Popular", "Midnight Drive").isUnlocked);
        assertFalse(Preferences.getBoolean("UNLOCK_Most Popular", false));
        assertEquals(null, next(popular));

        // Tracks in Wi-Fi Connection get their own set-as list, with battery, Wi-Fi and
        // notification sounds but no ringtone.
        CategoryDetailActivity wifi = openCategory("Wi-Fi Connection");
        List<String> options = texts(openMenu(wifi.findViewById(R.id.category_tracks), "Connected Blip").getWindow().getDecorView());
        assertTrue(options.containsAll(List.of("Set as battery low sound", "Set as Wi-Fi connected sound", "Set as notification sound")));
        assertFalse(options.contains("Set as ringtone"));
    }

    @Test
    public void aFavouriteFromARowOrThePagerShowsOnBothFavouritePagesAndSelectModeRemovesIt() {
        // Starts from no favourites, because the repository is shared with the other tests.
        clearFavorites();
        CategoryDetailActivity pop = openCategory("Pop");
        // yt in the row menu must mark Summer Love and show the a2 toast.
        openMenu(pop.findViewById(R.id.category_tracks), "Summer Love").findViewById(R.id.yt).performClick();
        assertEquals(pop.getString(R.string.a2), ShadowToast.getTextOfLatestToast());

        // The same favourite must show both on RingtoneFavoriteActivity alone and on the ringtone
        // page inside FavoriteActivity.
        RingtoneFavoriteActivity alone = Robolectric.buildActivity(RingtoneFavoriteActivity.class).setup().get();
        assertTrue(texts(ringtonePage(alone).getView()).contains("Summer Love"));

        FavoriteActivity favorites = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        View page = ringtonePage(favorites).getView();
        assertTrue(texts(page).contains("Summer Love"));

        // The card pager marks another one; FavoriteActivity hears it when the pager closes.
        RingtoneGalleryActivity.start(favorites, "Alarm", 0, 1);
        // The pager opened at Alarm index 0 shows Rooster Call, and kq marks it.
        ActivityController<RingtoneGalleryActivity> gallery = Robolectric.buildActivity(RingtoneGalleryActivity.class, next(favorites)).setup();
        gallery.get().findViewById(R.id.kq).performClick();
        // Finishing and then pausing runs the pager's closing steps, and the page kept from
        // FavoriteActivity is refreshed once they have run.
        gallery.get().finish();
        gallery.pause();
        idle(100);
        assertTrue(texts(page).containsAll(List.of("Summer Love", "Rooster Call")));
        row(page, "Summer Love").findViewById(R.id.track_row).performClick();
        Intent card = next(favorites);
        // The favourites page must send 2 in j1ytH9ur, and the pager built from that intent must
        // show the tapped track.
        assertEquals(2, card.getIntExtra("j1ytH9ur", 0));
        View cards = Robolectric.buildActivity(RingtoneGalleryActivity.class, card).setup().get().findViewById(R.id.a2q);
        assertTrue(texts(cards).contains("Summer Love"));

        Toolbar toolbar = favorites.findViewById(R.id.y_);
        // l5 turns on select mode, so the next two row taps select instead of opening. Then kh and
        // the dialog's positive button remove both.
        toolbar.getMenu().performIdentifierAction(R.id.l5, 0);
        idle(100);
        row(page, "Summer Love").findViewById(R.id.track_row).performClick();
        row(page, "Rooster Call").findViewById(R.id.track_row).performClick();
        toolbar.getMenu().performIdentifierAction(R.id.kh, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertTrue(repo().getFavoriteTracks().isEmpty());
        assertTrue(texts(page).containsAll(List.of("No favorite ringtones yet", "Go to Ringtones")));

        // The pager opened at a favourite that is gone shows nothing.
        View none = Robolectric.buildActivity(RingtoneGalleryActivity.class, card).setup().get().findViewById(R.id.a2q);
        assertFalse(texts(none).contains("Summer Love"));

        // zy on the empty page goes home with 1Hql23fb set to 0; -1 as the default makes a missing
        // extra fail.
        page.findViewById(R.id.zy).performClick();
        Intent home = next(favorites);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(0, home.getIntExtra("1Hql23fb", -1));

        // The removed track is no favourite to its row; a heart there shows on the open page.
        openMenu(pop.findViewById(R.id.category_tracks), "Summer Love").findViewById(R.id.yt).performClick();
        assertEquals(pop.getString(R.string.a2), ShadowToast.getTextOfLatestToast());
        // The page still on screen shows the new favourite without being rebuilt.
        idle(100);
        assertTrue(texts(page).contains("Summer Love"));
    }

    @Test
    public void ringtoneFavoriteActivityEditModeRemovesTheChosenAndIsRefusedWhenEmpty() {
        clearFavorites();
        // Two favourites from two categories. Each loop pass turns on edit mode, selects one row,
        // removes it, then checks the page and the j4 item.
        repo().setTrackFavorite(track("Pop", "Coffee Stain"), true);
        repo().setTrackFavorite(track("Alarm", "Rooster Call"), true);
        RingtoneFavoriteActivity screen = Robolectric.buildActivity(RingtoneFavoriteActivity.class).setup().get();
        Toolbar toolbar = screen.findViewById(R.id.v1);
        View page = ringtonePage(screen).getView();
        for (String name : List.of("Coffee Stain", "Rooster Call")) {
            toolbar.getMenu().performIdentifierAction(R.id.jp, 0);
            // j4 shows while edit mode is on, and each removal ends edit mode, so it is hidden
            // again at the end of the pass.
            assertTrue(toolbar.getMenu().findItem(R.id.j4).isVisible());
            idle(100);
            row(page, name).findViewById(R.id.track_row).performClick();
            toolbar.getMenu().performIdentifierAction(R.id.j4, 0);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle(100);
            assertFalse(texts(page).contains(name));
            assertFalse(toolbar.getMenu().findItem(R.id.j4).isVisible());
        }
        assertTrue(repo().getFavoriteTracks().isEmpty());
        assertTrue(texts(page).contains("No favorite ringtones yet"));
        // With no favourites left, jp no longer turns on edit mode, so j4 stays hidden.
        toolbar.getMenu().performIdentifierAction(R.id.jp, 0);
        assertFalse(toolbar.getMenu().findItem(R.id.j4).isVisible());
    }

    @Test
    public void aContactRingtoneWaitsForTheContactsGrant() {
        CategoryDetailActivity popular = openCategory("Most Popular");
        // Choosing ok for Coffee Stain must leave a dialog showing.
        openMenu(popular.findViewById(R.id.category_tracks), "Coffee Stain").findViewById(R.id.ok).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        // Back from the write-settings screen (code 3): write-settings is allowed, contacts are not.
        shadowOf(popular).callOnActivityResult(3, Activity.RESULT_OK, null);
        // Without the contacts grant the sheet stays up rather than going on.
        assertTrue(sheet.isShowing());
    }

    @Test
    public void aTrackThePlayerCannotReadOrThatFailsInPlayGoesIdleAndTheNextTapStillPlays() {
        // Keeps each new player's shadow in creation order, so the last one belongs to the latest
        // tap.
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // As on a device, a call that the player's state does not allow fails.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
            players.add(shadow);
        });
        AtomicBoolean unreadable = new AtomicBoolean(true);
        // getAndSet returns true only the first time, so only the first source opened is
        // unreadable and every later one lasts 2000 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> unreadable.getAndSet(false) ? null : new ShadowMediaPlayer.MediaInfo(2000, 0));
        View list = openCategory("Notifications").findViewById(R.id.category_tracks);
        // Soft Ping cannot be read and goes back to the idle jl icon; Double Chime then plays and
        // shows the pause jk icon.
        assertEquals(R.drawable.jl, tapPlay(list, "Soft Ping"));
        assertEquals(R.drawable.jk, tapPlay(list, "Double Chime"));

        // Raises an error on the newest player, the one playing Double Chime, while it plays.
        players.get(players.size() - 1).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        idle(200);
        assertEquals(R.drawable.jl, playIcon(list, "Double Chime"));
        // Soft Ping now reads as 2000 ms, so tapping it again plays, after both kinds of failure.
        assertEquals(R.drawable.jk, tapPlay(list, "Soft Ping"));
    }

    /**
     * Taps the row's l9 view, lets 200 ms pass, then returns the resource id of the play icon.
     */
    private static int tapPlay(View list, String name) {
        row(list, name).findViewById(R.id.l9).performClick();
        idle(200);
        return playIcon(list, name);
    }

    /**
     * Returns the resource id the icon's drawable was created from; the tests read jl as idle and
     * jk as playing.
     */
    private static int playIcon(View list, String name) {
        return shadowOf(((ImageView) row(list, name).findViewById(R.id.track_play_icon)).getDrawable()).getCreatedFromResId();
    }
}
