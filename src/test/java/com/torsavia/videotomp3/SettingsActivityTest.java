/*
 * Checks SettingsActivity's rows by clicking them and reading the intents they start. The language
 * test keeps a MainActivity alive and picks a language in the dialog. It then follows the restart
 * intent into a new SettingsActivity and from there to a new MainActivity, checking the locale at
 * each step and that the old home screen closes. The second test walks share, feedback, the two
 * bundled pages through SettingWebViewActivity, the version text and the premium row.
 */
package com.torsavia.videotomp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.torsavia.videotomp3.application.AppContextWrapper;

import freeringtonesforandroid.bestringtoneapp.ringtone.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import unnamed.LocaleHelper;

/** The settings rows: language, share, feedback, the bundled pages, the version, premium. */
public class SettingsActivityTest extends AppTestCase {

    /**
     * Reads the language code of the first locale in the configuration, the one the resources
     * resolve against, such as "fr" once French is applied.
     */
    private static String language(Resources resources) {
        return resources.getConfiguration().getLocales().get(0).getLanguage();
    }

    @Test
    public void aChosenLanguageAppliesToTheAppAndTheAppRestartsOnIt() {
        // Built before the change so the test can later see this very screen finish when the
        // restarted settings screen starts a new home screen.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.a08).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.rvLanguage);
        // Lets the dialog's list bind its rows first, because findViewHolderForAdapterPosition
        // returns null for a row that is not laid out.
        idle(100);
        // Row 0 is the system language, then LanguageData's languages: row 4 is French.
        list.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.tvLanguage).performClick();

        // The stored language is an index into LanguageData's languages, not an adapter position:
        // row 4 minus the system row at 0 gives 3.
        assertEquals(3, LocaleHelper.getLanguage(settings));
        // The application-wide context must carry the new locale too, not only this activity.
        assertEquals("fr", language(AppContextWrapper.getAppContext().getResources()));
        assertTrue(settings.isFinishing());
        Intent restart = shadowOf(settings).getNextStartedActivity();
        // The restarted screen below is built from this very intent, so the flag it carries
        // reaches that screen.
        assertTrue(restart.getBooleanExtra("changeLangFlag", false));

        SettingsActivity restarted = Robolectric.buildActivity(SettingsActivity.class, restart).setup().get();
        assertEquals("fr", language(restarted.getResources()));
        // Clicking k4 on the restarted screen must finish the MainActivity built at the start and
        // start a fresh one, which must also come up in French.
        restarted.findViewById(R.id.k4).performClick();
        assertTrue("the old home screen closes", main.get().isFinishing());
        Intent home = shadowOf(restarted).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("fr", language(Robolectric.buildActivity(MainActivity.class, home).setup().get().getResources()));
    }

    @Test
    public void rowsShareSendFeedbackShowTheBundledPagesTheVersionAndPremium() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.a1l).performClick();
        // The started intent wraps the real share intent in its EXTRA_INTENT extra, as a chooser
        // does, so the ACTION_SEND intent is read from there.
        Intent share = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text must hold a details?id= link built from this app's own package name.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=" + settings.getPackageName()));

        settings.findViewById(R.id.zz).performClick();
        Intent mail = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());

        // The three arrays run in step. Clicking rows[i] must send contents[i] as the content
        // extra, and the web activity built from that intent must load pages[i] from the assets
        // folder; for example, a21 gives TermsOfUse and terms.html.
        String[] contents = {"Policy", "TermsOfUse"};
        String[] pages = {"policy.html", "terms.html"};
        int[] rows = {R.id.a0z, R.id.a21};
        for (int i = 0; i < rows.length; i++) {
            settings.findViewById(rows[i]).performClick();
            Intent page = shadowOf(settings).getNextStartedActivity();
            assertEquals(contents[i], page.getStringExtra("content"));
            SettingWebViewActivity web = Robolectric.buildActivity(SettingWebViewActivity.class, page).setup().get();
            WebView view = web.findViewById(R.id.web_view);
            assertEquals("file:///android_asset/" + pages[i], shadowOf(view).getLastLoadedUrl());
            // Opening the asset proves the page file is really bundled, which the loaded-URL check
            // alone does not, since it only compares the URL string.
            web.getAssets().open(pages[i]).close();
        }

        // The first text in the a28 row must include the version 1.0.
        assertTrue(texts(settings.findViewById(R.id.a28)).get(0).contains("1.0"));
        settings.findViewById(R.id.ox).performClick();
        // The ox row must pass 2 in x2ggh1vz; with 0 as the default, a missing extra fails as
        // well.
        assertEquals(2, shadowOf(settings).getNextStartedActivity().getIntExtra("x2ggh1vz", 0));
    }
}
