/*
 * Checks RingtoneRecommender.getRecommendedTracks on the catalogue that RingtoneRepository loads;
 * names() maps each pick to its name after checking that it leads back to its track.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torsavia.videotomp3.AppTestCase;
import com.torsavia.videotomp3.ringtone.bean.CategoryInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

public class RingtoneRecommenderTest extends AppTestCase {

    private static List<String> names(List picks) {
        List<String> names = new ArrayList<>();
        for (Object pick : picks) {
            TrackMediaInfo info = (TrackMediaInfo) pick;
            CategoryInfo category = RingtoneRepository.getInstance().findCategory(info.getCategoryId());
            // Each pick points at its track in its category.
            assertEquals(info.getName(), category.trackInfoList.get(info.getIndex()).name);
            names.add(info.getName());
        }
        return names;
    }

    @Test
    public void picksAreUniqueRandomTracksKeptForADay() {
        waitFor(() -> !RingtoneRepository.getInstance().getCategories().isEmpty());
        List<String> first = names(RingtoneRecommender.INSTANCE.getRecommendedTracks(4));
        assertEquals(4, new HashSet<>(first).size());
        // The names are stored as a set under YYSSdbkr, and the long under NMp0aSFh is kept to
        // compare against below.
        long pickedAt = Preferences.getLong("NMp0aSFh", 0L);
        assertEquals(new HashSet<>(first), Preferences.getStringSet("YYSSdbkr", null));

        Set<String> again = new HashSet<>(names(RingtoneRecommender.INSTANCE.getRecommendedTracks(4)));
        assertEquals(new HashSet<>(first), again);
        // A second call within the day returns the same set and leaves the stored long unchanged.
        assertEquals(pickedAt, Preferences.getLong("NMp0aSFh", 0L));

        // A day later a new pick is made and stored.
        Preferences.putLong("NMp0aSFh", pickedAt - 86_400_000L);
        assertEquals(4, new HashSet<>(names(RingtoneRecommender.INSTANCE.getRecommendedTracks(4))).size());
        assertTrue(Preferences.getLong("NMp0aSFh", 0L) >= pickedAt);

        // More asked than the catalogue holds: every name once (Coffee Stain and Summer Love are in two categories).
        List<String> all = names(RingtoneRecommender.INSTANCE.getRecommendedTracks(100));
        // Asking for 100 gives 15: the cap is the count of distinct names, not of catalogue
        // entries.
        assertEquals(15, all.size());
        assertEquals(15, new HashSet<>(all).size());
    }
}
