/*
 * Runs the launcher path end to end on a fixed 360 by 800 dp screen. It polls the splash until it
 * starts MainActivity, builds the main screen from that exact intent, and waits for the Ringtones
 * list to fill. The screen is then dumped as text and, under native graphics, as an image for
 * inspection by eye.
 */
package com.torsavia.videotomp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import freeringtonesforandroid.bestringtoneapp.ringtone.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * The start, as the launcher does it: SplashActivity goes on to MainActivity, whose Ringtones tab
 * fills from the catalogue. Prints the screen's texts; with -Drobolectric.graphicsMode=NATIVE (x86
 * only) it also writes target/start.png.
 */
@Config(qualifiers = "w360dp-h800dp")
public class StartTest extends AppTestCase {

    @Test
    public void splashGoesOnToMainWithItsFourTabsAndTheCatalogue() throws Exception {
        // Starts the test server before the splash, because launching the splash begins the
        // catalogue load.
        startServer();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        Intent next = null;
        // Polls in 100 ms steps at most 100 times, about ten seconds, and stops as soon as the
        // splash has started something.
        for (int i = 0; i < 100 && next == null; i++) {
            idle(100);
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull("the splash went on", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        BottomNavigationView tabs = main.findViewById(R.id.d4);
        // The bottom navigation must hold exactly four tabs.
        assertEquals(4, tabs.getMenu().size());
        RecyclerView categories = main.findViewById(R.id.ringtones_list);
        // Waits until the list has an adapter holding more than one item, then reads the screen.
        waitFor(() -> categories.getAdapter() != null && categories.getAdapter().getItemCount() > 1);

        System.out.println("Activity shown: " + main.getClass().getName());
        System.out.println("Texts on screen: " + String.join(" | ", texts(main.getWindow().getDecorView())));
        writeScreenshot(main.getWindow().getDecorView());
    }

    private static void writeScreenshot(View decor) throws Exception {
        // Without the exact NATIVE value the method returns at once and writes no file.
        if (!"NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
            return;
        }
        // The bitmap takes the decor view's laid-out size, which the w360dp-h800dp qualifier
        // fixes; a zero width or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect; try-with-resources
            // closes the file even when compress fails.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
