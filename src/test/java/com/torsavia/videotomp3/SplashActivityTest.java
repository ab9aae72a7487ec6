/*
 * Launches SplashActivity as the launcher would and checks when and where it goes on. One test
 * marks the ads as bought and times the wait. Another follows the first-launch flag across the
 * splash and MainActivity. The third plants an unreadable dataV2 file and checks that a later
 * launch still fills RingtoneRepository. The purchase flag lives in the BillingManager singleton,
 * so it is set back in a finally block.
 */
package com.torsavia.videotomp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.torsavia.videotomp3.application.AppContextWrapper;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import unnamed.BillingManager;
import unnamed.Preferences;
import unnamed.RingtoneRepository;

/** The splash rules: how long it waits, the remembered first launch and the catalogue load. */
public class SplashActivityTest extends AppTestCase {

    /**
     * Sends a MAIN intent with the LAUNCHER category, as the home screen does, so the splash sees
     * the same intent as a real launch.
     */
    private static SplashActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
    }

    @Test
    public void withAdsRemovedItWaitsFourSecondsAndStartsTheCatalogueLoad() {
        try {
            BillingManager.getInstance().setPurchasedForTest(true);
            SplashActivity splash = launch();
            // After 3900 ms nothing has started yet; 100 ms more reaches 4000 ms, when
            // MainActivity must start, so the wait is pinned to four seconds within a 100 ms step.
            idle(3900);
            assertNull(shadowOf(splash).getNextStartedActivity());
            idle(100);
            assertEquals(MainActivity.class.getName(),
                    shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
            assertTrue(splash.isFinishing());
            // Going on also starts the catalogue load, which writes dataV2 into the files
            // directory; waitFor polls until that file exists.
            File catalogue = new File(AppContextWrapper.getAppContext().getFilesDir(), "dataV2");
            waitFor(catalogue::exists);
        } finally {
            // Runs even when an assertion fails, since the BillingManager instance outlives this
            // test.
            BillingManager.getInstance().setPurchasedForTest(false);
        }
    }

    @Test
    public void withNoAdToShowItGoesOnAndTheFirstLaunchIsRemembered() {
        SplashActivity splash = launch();
        // A single short step is enough, because with no ad there is nothing to wait for.
        idle(100);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull("no ad, so the splash went on at once", next);
        assertTrue(splash.isFinishing());
        // The splash leaves qaU9l5Yt as it was; only building MainActivity from the splash's
        // intent turns it false.
        assertTrue(Preferences.getBoolean("qaU9l5Yt", true));
        Robolectric.buildActivity(MainActivity.class, next).setup();
        assertFalse(Preferences.getBoolean("qaU9l5Yt", true));

        // A later launch asks for a splash ad instead; the stand-in has none, so it goes on too.
        SplashActivity later = launch();
        idle(100);
        assertEquals(MainActivity.class.getName(),
                shadowOf(later).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCatalogueThatCannotBeReadIsLoadedOnTheNextLaunch() throws Exception {
        File catalogue = new File(AppContextWrapper.getAppContext().getFilesDir(), "dataV2");
        // Writes JSON cut off after its first characters, so the stored catalogue cannot be
        // parsed.
        Files.write(catalogue.toPath(), "[{".getBytes());
        RingtoneRepository repository = RingtoneRepository.getInstance();
        // Keeps the current list object so a later reload can be told apart by identity, because
        // != compares references, not contents.
        List<?> before = repository.getCategories();
        launch();
        // Waits only for the first launch's load of the broken file to end, whatever it found.
        waitFor(() -> !loading(RingtoneRepository.getInstance()));
        // Once the file is gone the bundled catalogue is copied again, and the next launch loads it.
        assertTrue(catalogue.delete());
        launch();
        // Passes only once the repository holds a different, non-empty list, which means the
        // second launch read the recopied catalogue.
        waitFor(() -> repository.getCategories() != before && !repository.getCategories().isEmpty());
    }
}
