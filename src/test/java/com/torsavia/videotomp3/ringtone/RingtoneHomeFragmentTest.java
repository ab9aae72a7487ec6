/*
 * Tests for the My tab of MainActivity. Each test opens the tab by clicking qw, then checks what
 * its entries start or show. openMyTab builds the activity and switches tabs, and
 * clickAndGetStarted reduces the next started intent to a class name, or to null when no component
 * is named. The second test presets two preferences before the activity is built, so the tab
 * renders its ad-free and trial state.
 */
package com.torsavia.videotomp3.ringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.torsavia.videotomp3.AppTestCase;
import com.torsavia.videotomp3.FavoriteActivity;
import com.torsavia.videotomp3.MainActivity;
import com.torsavia.videotomp3.PremiumActivity;
import com.torsavia.videotomp3.RequestRingtoneActivity;
import com.torsavia.videotomp3.SettingsActivity;
import com.torsavia.videotomp3.ringtone.manage.ManageRingtoneActivity;

import freeringtonesforandroid.bestringtoneapp.ringtone.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import unnamed.Preferences;

/** The My tab of MainActivity (RingtoneHomeFragment): its entries, the switch and the premium card. */
public class RingtoneHomeFragmentTest extends AppTestCase {

    private MainActivity openMyTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The tap on qw switches to the My tab, and the idle lets the fragment attach before its
        // views are looked up.
        main.findViewById(R.id.qw).performClick();
        idle(100);
        return main;
    }

    private static String clickAndGetStarted(MainActivity main, int id) {
        main.findViewById(id).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // The system's permission prompt comes as an intent with no component.
        return next == null || next.getComponent() == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void myTabOpensItsPagesAndManageAfterTheStorageGrant() {
        MainActivity main = openMyTab();
        // Without ad-free set, the premium card is visible, and tapping it opens PremiumActivity
        // with 7 under its extra key.
        assertEquals(View.VISIBLE, main.findViewById(R.id.my_premium).getVisibility());
        assertEquals(FavoriteActivity.class.getName(), clickAndGetStarted(main, R.id.my_favorites));
        assertEquals(RequestRingtoneActivity.class.getName(), clickAndGetStarted(main, R.id.my_request));
        assertEquals(SettingsActivity.class.getName(), clickAndGetStarted(main, R.id.my_settings));
        main.findViewById(R.id.my_premium).performClick();
        Intent premium = shadowOf(main).getNextStartedActivity();
        assertEquals(PremiumActivity.class.getName(), premium.getComponent().getClassName());
        assertEquals(7, premium.getIntExtra("x2ggh1vz", -1));

        // Manage asks for the audio permission first and opens only once it is granted.
        assertNull(clickAndGetStarted(main, R.id.my_manage));
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_MEDIA_AUDIO, request.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // Once READ_MEDIA_AUDIO is granted and the result delivered, the activity opens
        // ManageRingtoneActivity itself.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(ManageRingtoneActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Granted already: the next tap opens it at once.
        assertEquals(ManageRingtoneActivity.class.getName(), clickAndGetStarted(main, R.id.my_manage));

        // The tab's notification switch and the drawer's move together.
        CompoundButton mine = main.findViewById(R.id.my_notification);
        CompoundButton drawers = main.findViewById(R.id.wi);
        boolean before = drawers.isChecked();
        assertEquals(before, mine.isChecked());
        // performClick toggles the tab's switch and the drawer's follows; setting the drawer back
        // restores both and shows the sync works both ways.
        mine.performClick();
        assertEquals(!before, drawers.isChecked());
        drawers.setChecked(before);
        assertEquals(before, mine.isChecked());
    }

    @Test
    public void adFreeHidesThePremiumCardAndATrialShowsItsLabel() {
        // Both preferences are written before the activity is built, so the tab reads them while
        // it is created.
        Preferences.putBoolean("kmgJSgyY", true);
        Preferences.putString("kru8b8q1l9", "P3D");
        MainActivity main = openMyTab();
        // With these values the premium card is GONE, my_label shows R.string.lw, and the activity
        // does not finish.
        assertEquals(View.GONE, main.findViewById(R.id.my_premium).getVisibility());
        assertEquals(main.getString(R.string.lw), ((TextView) main.findViewById(R.id.my_label)).getText().toString());
        assertFalse(main.isFinishing());
    }
}
