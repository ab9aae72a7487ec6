/*
 * Runs ShortcutUtil.setupShortcutsForLocale after LocaleHelper.setLanguage and reads the outcome
 * through ShortcutManagerCompat's dynamic shortcuts.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;

import com.torsavia.videotomp3.AppTestCase;
import com.torsavia.videotomp3.SplashActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The launcher shortcuts follow the app language. */
public class ShortcutUtilTest extends AppTestCase {

    @Test
    public void threeShortcutsWhileTheAppIsInEnglishAndNoneOtherwise() {
        Context app = RuntimeEnvironment.getApplication();
        // Language 3 comes first, and setup must leave the dynamic shortcut list empty.
        LocaleHelper.setLanguage(app, 3);
        ShortcutUtil.setupShortcutsForLocale(app);
        assertTrue(ShortcutManagerCompat.getDynamicShortcuts(app).isEmpty());

        // Switching to language 0 and calling setup again must add exactly three shortcuts.
        LocaleHelper.setLanguage(app, 0);
        ShortcutUtil.setupShortcutsForLocale(app);
        List<ShortcutInfoCompat> shortcuts = ShortcutManagerCompat.getDynamicShortcuts(app);
        assertEquals(3, shortcuts.size());
        // Only each shortcut's target class is checked, not its id or label.
        for (ShortcutInfoCompat shortcut : shortcuts) {
            assertEquals(SplashActivity.class.getName(), shortcut.getIntent().getComponent().getClassName());
        }
    }
}
