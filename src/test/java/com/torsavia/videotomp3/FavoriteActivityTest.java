/*
 * Drives FavoriteActivity under Robolectric against the RingtoneRepository singleton. Each test
 * waits for the repository's categories, clears its favourites, then builds the activity and acts
 * through the toolbar menu and the ringtone page's RecyclerView. The first test checks that select
 * mode is refused while the page is empty. It then favourites one track, posts
 * FavoriteChangedEvent, selects the track and confirms its removal. The second test favourites
 * every track, checks one row and scrolls so that reused rows must show their own checkbox state,
 * then unsets the favourites it set.
 */
package com.torsavia.videotomp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.torsavia.videotomp3.ringtone.RingtoneCategoryFragment;
import com.torsavia.videotomp3.ringtone.bean.CategoryInfo;
import com.torsavia.videotomp3.ringtone.bean.TrackInfo;

import freeringtonesforandroid.bestringtoneapp.ringtone.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import unnamed.FavoriteChangedEvent;
import unnamed.RingtoneRepository;
import unnamed.WallpaperListFragment;

/** The favourites screen: its two pages, select mode and removing the selected after a confirm. */
public class FavoriteActivityTest extends AppTestCase {

    @Test
    public void selectModeIsRefusedOnAnEmptyPageAndRemovesTheSelectedAfterTheConfirm() {
        RingtoneRepository repository = RingtoneRepository.getInstance();
        // Categories come from a background load, so clearing or indexing them before it ends
        // would act on an empty list.
        waitFor(() -> !repository.getCategories().isEmpty());
        repository.clearFavorites();
        // The activity is built after clearFavorites so its pages start empty, which the first
        // select-mode attempt below relies on.
        FavoriteActivity favorites = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        TabLayout tabs = favorites.findViewById(R.id.wk);
        assertEquals(favorites.getString(R.string.ka), tabs.getTabAt(0).getText());
        assertEquals(favorites.getString(R.string.mq), tabs.getTabAt(1).getText());
        Fragment ringtonePage = favorites.getSupportFragmentManager().getFragments().get(0);
        assertTrue(ringtonePage instanceof RingtoneCategoryFragment);
        assertTrue(favorites.getSupportFragmentManager().getFragments().get(1) instanceof WallpaperListFragment);

        Menu menu = ((Toolbar) favorites.findViewById(R.id.y_)).getMenu();
        // The l5 action is tried with no favourite tracks; kh staying hidden is the sign that
        // select mode was refused.
        menu.performIdentifierAction(R.id.l5, 0);
        assertFalse("refused on an empty page", menu.findItem(R.id.kh).isVisible());

        CategoryInfo category = (CategoryInfo) repository.getCategories().get(0);
        repository.setTrackFavorite(category.trackInfoList.get(0), true);
        // The event is posted by hand so the open page picks up the new favourite before select
        // mode is tried again.
        EventBus.getDefault().post(new FavoriteChangedEvent());
        menu.performIdentifierAction(R.id.l5, 0);
        assertTrue(menu.findItem(R.id.kh).isVisible());
        // Select mode hides the tab strip; it shows again after the removal below.
        assertEquals(View.GONE, tabs.getVisibility());
        RecyclerView list = ringtonePage.requireView().findViewById(R.id.tc);
        // Lets the RecyclerView lay out its rows so that position 0 has a holder to click.
        idle(100);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.track_check).performClick();

        menu.performIdentifierAction(R.id.kh, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle(0) runs whatever the confirm left queued on the main looper before the repository
        // and the menu are checked.
        idle(0);
        // Removing the only favourite empties the page and ends select mode, so kh hides and the
        // tabs show again.
        assertTrue(repository.getFavoriteTracks().isEmpty());
        assertFalse(menu.findItem(R.id.kh).isVisible());
        assertEquals(View.VISIBLE, tabs.getVisibility());
    }

    @Test
    public void inSelectModeARowThatReusesACheckedRowsHolderShowsItsOwnState() {
        RingtoneRepository repository = RingtoneRepository.getInstance();
        waitFor(() -> !repository.getCategories().isEmpty());
        repository.clearFavorites();
        // Every track is made a favourite so the list is longer than the screen and scrolling
        // reuses holders.
        setAllFavorite(repository, true);
        FavoriteActivity favorites = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        ((Toolbar) favorites.findViewById(R.id.y_)).getMenu().performIdentifierAction(R.id.l5, 0);
        RingtoneCategoryFragment page = (RingtoneCategoryFragment) favorites.getSupportFragmentManager().getFragments().get(0);
        RecyclerView list = page.requireView().findViewById(R.id.tc);
        idle(100);
        // Only row 0 is checked; after the scroll its holder can be rebound to another track.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.track_check).performClick();
        // Scrolling 2000 px down pushes the checked row away so its holder can be rebound to a
        // later track.
        list.scrollBy(0, 2000);
        idle(100);
        for (int i = 0; i < list.getChildCount(); i++) {
            CheckBox box = list.getChildAt(i).findViewById(R.id.track_check);
            // Each CheckBox's tag holds its row's track, so a box must be checked exactly when
            // that track is in the page's selection.
            assertEquals(page.getSelectedTracks().contains(box.getTag()), box.isChecked());
        }
        assertEquals(1, page.getSelectedTracks().size());
        // Clears the favourites set above so later tests that use the same repository start
        // without them.
        setAllFavorite(repository, false);
    }

    /**
     * The categories and their trackInfoList give their elements as Object, hence the casts.
     */
    private static void setAllFavorite(RingtoneRepository repository, boolean favorite) {
        for (Object category : repository.getCategories()) {
            for (Object track : ((CategoryInfo) category).trackInfoList) {
                repository.setTrackFavorite((TrackInfo) track, favorite);
            }
        }
    }
}
