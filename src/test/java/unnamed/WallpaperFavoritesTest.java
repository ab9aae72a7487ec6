/*
 * Loads a photo favourites file in an older format, whole photo JSON keyed by id, through
 * WallpaperFavorites.startLoad, then checks the liked photo and the rewritten file.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torsavia.videotomp3.AppTestCase;
import com.torsavia.videotomp3.network.bean.PhotoBean;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class WallpaperFavoritesTest extends AppTestCase {

    @Test
    public void anOlderFilesPhotosComeBackLikedAndTheFileIsRewritten() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "wallpaperFavorData");
        Files.write(file.toPath(), ("{\"old1\":{\"id\":\"old1\",\"created_at\":\"2020-01-01T00:00:00Z\",\"color\":\"#112233\","
                + "\"urls\":{\"small\":\"http://host/s.jpg\",\"regular\":\"http://host/r.jpg\"}}}").getBytes(StandardCharsets.UTF_8));
        // A one-element array lets the anonymous listener set a flag that the waitFor lambda can
        // read.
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
        assertTrue(WallpaperFavorites.getInstance().isPhotoLiked("old1"));
        PhotoBean photo = (PhotoBean) WallpaperFavorites.getInstance().getLikedPhotos().get(0);
        // getFullScreenUrl is expected to give urls.regular, not urls.small.
        assertEquals("http://host/r.jpg", photo.getFullScreenUrl());
        String rewritten = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertTrue(rewritten.contains("old1"));
        // With created_at gone, the file was rewritten in the loader's own format rather than left
        // as the old text.
        assertFalse(rewritten.contains("created_at"));
        // WallpaperFavorites is a singleton, so the like is undone before the test ends.
        WallpaperFavorites.getInstance().setPhotoLocalLike(photo, false);
    }
}
