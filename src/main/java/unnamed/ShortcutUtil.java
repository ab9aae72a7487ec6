/*
 * Publishes or disables the app's three dynamic launcher shortcuts depending on the current
 * locale. setupShortcutsForLocale reads the locale from the app context wrapper and picks one
 * path. refreshShortcuts reuses an existing set of exactly three dynamic shortcuts or builds a new
 * set, while disableShortcuts disables every dynamic shortcut currently registered.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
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
        // Only a non-null locale whose language equals English enables shortcuts; a null locale or
        // any other language, such as French, disables them.
        if (locale != null && locale.getLanguage().equals(Locale.ENGLISH.getLanguage())) {
            ShortcutUtil.setupShortcuts(context);
        } else {
            ShortcutUtil.disableShortcuts(context);
        }
    }

    private static void refreshShortcuts(Context context) {

        try {
            List<ShortcutInfoCompat> oldShortcuts = ShortcutManagerCompat.getShortcuts(context, ShortcutManagerCompat.FLAG_MATCH_DYNAMIC);
            // Exactly three existing entries count as the full set and are pushed back unchanged
            // via update; a count of two or four, a null list, or an exception during the lookup
            // (silently swallowed) falls through to building new entries.
            if (oldShortcuts != null && oldShortcuts.size() == 3) {
                ShortcutManagerCompat.updateShortcuts(context, oldShortcuts);
                return;
            }
        } catch (Exception e) {
        }

        List<ShortcutInfoCompat> shortcutEntries = new ArrayList<>();

        // One intent is shared by all three entries, so each shortcut opens SplashActivity with
        // ACTION_VIEW; only label, icon, id and rank differ.
        Intent intent = new Intent(context, SplashActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        // Ids static1 to static3 with ranks 1 to 3 fix the order; the short and long label use the
        // same string.
        shortcutEntries.add(new ShortcutInfoCompat.Builder(context, "static1").setShortLabel(context.getString(R.string.lh)).setLongLabel(context.getString(R.string.lh))
                .setIcon(IconCompat.createWithResource(context, R.drawable.l3)).setIntent(intent).setRank(1).build());
        shortcutEntries.add(new ShortcutInfoCompat.Builder(context, "static2").setShortLabel(context.getString(R.string.li)).setLongLabel(context.getString(R.string.li))
                .setIcon(IconCompat.createWithResource(context, R.drawable.l4)).setIntent(intent).setRank(2).build());
        shortcutEntries.add(new ShortcutInfoCompat.Builder(context, "static3").setShortLabel(context.getString(R.string.lj)).setLongLabel(context.getString(R.string.lj))
                .setIcon(IconCompat.createWithResource(context, R.drawable.l5)).setIntent(intent).setRank(3).build());

        ShortcutManagerCompat.addDynamicShortcuts(context, shortcutEntries);

    }

    private static void disableShortcuts(Context context) {
        try {
            List<ShortcutInfoCompat> oldShortcuts = ShortcutManagerCompat.getShortcuts(context, ShortcutManagerCompat.FLAG_MATCH_DYNAMIC);
            // A null or empty list skips the disable call entirely.
            if (oldShortcuts != null && oldShortcuts.size() > 0) {
                List<String> matchedShortcutIds = new ArrayList<>();
                for (ShortcutInfoCompat entry : oldShortcuts) {
                    // Collects every dynamic shortcut's id so the whole set is disabled in one
                    // call, with the given text as the disabled message.
                    matchedShortcutIds.add(entry.getId());
                }
                ShortcutManagerCompat.disableShortcuts(context, matchedShortcutIds, "disable shortcuts");
            }
        } catch (Exception ex) {
            // Failures are printed and logged but not rethrown, so callers continue normally.
            ex.printStackTrace();
            Log.e("ShortCutUtil", "disable shortcuts=" + ex.getLocalizedMessage());
        }
    }

}
