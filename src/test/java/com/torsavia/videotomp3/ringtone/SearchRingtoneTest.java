/*
 * Tests for SearchRingtoneActivity as opened from the Ringtones tab. The repo, row and next
 * helpers come from RingtoneBrowseTest: repo is called first in every test, row finds a result row
 * by its text, and next returns the activity started last. type sets the query and returns the
 * texts of the result list. open clicks a result and returns the started intent, which the tests
 * build into CategoryDetailActivity to check the title and track order. History is kept in the
 * "searchRingtoneHistory" preference, so launches within one test share it.
 */
package com.torsavia.videotomp3.ringtone;

import static com.torsavia.videotomp3.ringtone.RingtoneBrowseTest.next;
import static com.torsavia.videotomp3.ringtone.RingtoneBrowseTest.repo;
import static com.torsavia.videotomp3.ringtone.RingtoneBrowseTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.torsavia.videotomp3.AppTestCase;
import com.torsavia.videotomp3.MainActivity;
import com.torsavia.videotomp3.RequestRingtoneActivity;
import com.torsavia.videotomp3.ringtone.category.CategoryDetailActivity;

import freeringtonesforandroid.bestringtoneapp.ringtone.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import unnamed.Preferences;

/**
 * Search from the Ringtones tab: history, popular tags, matches, the result's category, and the
 * empty view's request.
 */
@Config(qualifiers = "w360dp-h800dp")
public class SearchRingtoneTest extends AppTestCase {

    /**
     * Built without an intent, as a fresh search screen.
     */
    private static SearchRingtoneActivity launch() {
        return Robolectric.buildActivity(SearchRingtoneActivity.class).setup().get();
    }

    private static List<String> type(SearchRingtoneActivity search, String text) {
        ((EditText) search.findViewById(R.id.h8)).setText(text);
        idle(100);
        return texts(search.findViewById(R.id.tc));
    }

    private static Intent open(SearchRingtoneActivity search, String text) {
        // Waits 600 ms of looper time before the row is looked up by its text and clicked.
        idle(600);
        row(search.findViewById(R.id.tc), text).performClick();
        return next(search);
    }

    @Test
    public void searchMatchesCategoriesTracksAndLanguagesAndOpensTheCategoryAtTheTrack() {
        repo();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // lr on the main screen starts the search activity; the test builds it from that same
        // intent.
        main.findViewById(R.id.lr).performClick();
        Intent intent = next(main);
        assertEquals(SearchRingtoneActivity.class.getName(), intent.getComponent().getClassName());
        SearchRingtoneActivity search = Robolectric.buildActivity(SearchRingtoneActivity.class, intent).setup().get();
        // Before any typing, the start view shows the popular tags and no favourites message.
        List<String> start = texts(search.getWindow().getDecorView());
        assertTrue(start.containsAll(List.of("Love", "Kpop", "Hindi", "Bollywood", "iPhone", "Tone")));
        assertFalse(start.toString(), start.contains("No favorite ringtones yet"));

        // "pop" matches category names: both Most Popular and Pop appear.
        assertTrue(type(search, "pop").containsAll(List.of("Most Popular", "Pop")));

        assertTrue(type(search, "summer").contains("Summer Love"));
        // Opening a track result starts CategoryDetailActivity with that track in the first row.
        Intent atTrack = open(search, "Summer Love");
        assertEquals(CategoryDetailActivity.class.getName(), atTrack.getComponent().getClassName());
        CategoryDetailActivity topSongs = Robolectric.buildActivity(CategoryDetailActivity.class, atTrack).setup().get();
        assertEquals(List.of("Summer Love"), texts(topSongs.findViewById(R.id.category_tracks)).subList(0, 1));

        // The language tag "kpop" yields Top Songs, which opens titled Kpop and lists Korean
        // tracks only.
        List<String> kpop = type(search, "kpop");
        assertTrue(kpop.toString(), kpop.contains("Top Songs"));
        CategoryDetailActivity korean = Robolectric.buildActivity(CategoryDetailActivity.class,
                open(search, "Top Songs")).setup().get();
        assertEquals("Kpop", ((Toolbar) korean.findViewById(R.id.category_toolbar)).getTitle().toString());
        List<String> tracks = texts(korean.findViewById(R.id.category_tracks));
        assertTrue(tracks.contains("Seoul Nights"));
        assertFalse(tracks.contains("Dil Ki Dhun"));
    }

    @Test
    public void aTrackOfAnotherCategoryOpensThatWholeCategory() {
        repo();
        SearchRingtoneActivity search = launch();
        // Summer Love is in Top Songs (English) and in Pop; the second hit is Pop's.
        type(search, "summer");
        idle(600);
        RecyclerView results = search.findViewById(R.id.tc);
        // Child 1 is the second hit, the copy of Summer Love in Pop, so its whole category opens.
        results.getChildAt(1).performClick();
        CategoryDetailActivity pop = Robolectric.buildActivity(CategoryDetailActivity.class, next(search)).setup().get();
        assertEquals("Pop", ((Toolbar) pop.findViewById(R.id.category_toolbar)).getTitle().toString());
        assertTrue(texts(pop.findViewById(R.id.category_tracks)).containsAll(List.of("Coffee Stain", "Summer Love", "Bright Morning")));
    }

    @Test
    public void historyKeepsTheLastEightAcrossLaunchesAndClears() {
        repo();
        // The history is preset with eight comma-separated entries, the most that are kept.
        Preferences.putString("searchRingtoneHistory", "k1,k2,k3,k4,k5,k6,k7,k8");
        SearchRingtoneActivity search = launch();
        // Typing and opening a result records "alarm".
        type(search, "alarm");
        open(search, "Alarm");

        View history = launch().findViewById(R.id.ix);
        assertEquals(View.VISIBLE, history.getVisibility());
        // The new keyword comes first and the oldest entry, k8, drops out, so eight remain; a
        // later launch still reads them.
        assertEquals(List.of("Search history", "Clear", "alarm", "k1", "k2", "k3", "k4", "k5", "k6", "k7"), texts(history));

        // kh clears the history: the section hides and stays hidden on the next launch.
        history.findViewById(R.id.kh).performClick();
        assertEquals(View.GONE, history.getVisibility());
        assertEquals(View.GONE, launch().findViewById(R.id.ix).getVisibility());
    }

    @Test
    public void noResultShowsTheEmptyViewWhoseButtonOpensTheRequest() {
        repo();
        SearchRingtoneActivity search = launch();
        type(search, "zzzz");
        // With no match the result list is GONE, and the h1 empty view offers a request whose
        // button zy opens RequestRingtoneActivity.
        assertEquals(View.GONE, ((RecyclerView) search.findViewById(R.id.tc)).getVisibility());
        View empty = search.findViewById(R.id.h1);
        assertEquals(List.of("No ringtones found", "Request a ringtone"), texts(empty));
        empty.findViewById(R.id.zy).performClick();
        assertEquals(RequestRingtoneActivity.class.getName(), next(search).getComponent().getClassName());

        // Clearing the query brings back the start view r6 and hides the empty view.
        type(search, "");
        assertEquals(View.VISIBLE, search.findViewById(R.id.r6).getVisibility());
        assertEquals(View.GONE, empty.getVisibility());
    }
}
