package unnamed;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.graphics.drawable.IconCompat;

import com.torsavia.videotomp3.SplashActivity;
import com.torsavia.videotomp3.application.AppContextWrapper;

import freeringtonesforandroid.bestringtoneapp.ringtone.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class ShortcutUtil {

    public static void setupShortcuts(Context context) {
        refreshShortcuts(context);
    }

    public static void setupShortcutsForLocale(Context context) {
        Locale locale = AppContextWrapper.getInstance().getLocale();
        // Only the English language enables shortcuts, whatever the region. A null locale disables
        // them.
        if (locale != null && locale.getLanguage().equals(Locale.ENGLISH.getLanguage())) {
            ShortcutUtil.setupShortcuts(context);
        } else {
            ShortcutUtil.disableShortcuts(context);
        }
    }

    private static void refreshShortcuts(Context context) {

        try {
            // When exactly three entries already exist, they are passed on and nothing is rebuilt.
            // Three matches the entries built below. A failure here is ignored and falls through
            // to the rebuild.
            List<ShortcutEntry> oldShortcuts = ShortcutManager.h(context, 2);
            if (oldShortcuts != null && oldShortcuts.size() == 3) {
                ShortcutManager.e(context, oldShortcuts);
                return;
            }
        } catch (Exception e) {
        }

        List<ShortcutEntry> shortcutEntries = new ArrayList<>();

        // All three entries share this one intent. They differ only in id, string, icon and the
        // number 1 to 3.
        Intent intent = new Intent(context, SplashActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        shortcutEntries.add(new ShortcutEntry.ShortcutBuilder(context, "static1").g(context.getString(R.string.lh)).e(context.getString(R.string.lh))
                .b(IconCompat.d(context, R.drawable.l3)).c(intent).f(1).a());
        shortcutEntries.add(new ShortcutEntry.ShortcutBuilder(context, "static2").g(context.getString(R.string.li)).e(context.getString(R.string.li))
                .b(IconCompat.d(context, R.drawable.l4)).c(intent).f(2).a());
        shortcutEntries.add(new ShortcutEntry.ShortcutBuilder(context, "static3").g(context.getString(R.string.lj)).e(context.getString(R.string.lj))
                .b(IconCompat.d(context, R.drawable.l5)).c(intent).f(3).a());

        ShortcutManager.a(context, shortcutEntries);

    }

    private static void disableShortcuts(Context context) {
        try {
            // Every returned entry is disabled. Failures are logged and not rethrown.
            List<ShortcutEntry> oldShortcuts = ShortcutManager.h(context, 2);
            if (oldShortcuts != null && oldShortcuts.size() > 0) {
                List<String> matchedShortcutIds = new ArrayList<>();
                for (ShortcutEntry entry : oldShortcuts) {
                    matchedShortcutIds.add(entry.c());
                }
                ShortcutManager.d(context, matchedShortcutIds, "disable shortcuts");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("ShortCutUtil", "disable shortcuts=" + ex.getLocalizedMessage());
        }
    }

}
