/*
 * Robolectric tests of the call-screen feature on a fixed 360x800 dp screen, both in
 * MainActivity's tab and in CallScreenListActivity. openTab selects the tab, finds the
 * CallScreenFragment and waits for its six-item list; preview reads one row's VideoView. The tests
 * cover preview playback across tab and lifecycle changes, the list activity's settings entry and
 * red dot, and the permission banner's chain of runtime permissions, overlay screen,
 * call-screening role and notifications. They also cover applying a downloaded call screen and a
 * failed download, and the settings screen's switch and permission rows. State carried between
 * steps lives in Preferences, the CallScreenManager singleton and the static ShadowSettings
 * overlay flag.
 */
package com.torsavia.videotomp3.telephone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.role.RoleManager;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.provider.Settings;
import android.telecom.CallScreeningService;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.torsavia.videotomp3.AppTestCase;
import com.torsavia.videotomp3.MainActivity;

import freeringtonesforandroid.bestringtoneapp.ringtone.R;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import unnamed.CallScreenFragment;
import unnamed.CallScreenManager;
import unnamed.PermissionChecks;
import unnamed.Preferences;

/** Call screens: MainActivity's tab, CallScreenListActivity, applying one, the settings. */
@Config(qualifiers = "w360dp-h800dp")
public class CallScreenTest extends AppTestCase {

    /**
     * The overlay flag is static shadow state, so it is reset after every test.
     */
    @After
    public void noOverlay() {
        ShadowSettings.setCanDrawOverlays(false);
    }

    /** MainActivity on its call-screen tab, the list loaded. */
    private static View openTab(MainActivity main) {
        ((BottomNavigationView) main.findViewById(R.id.d4)).setSelectedItemId(R.id.qv);
        idle(100);
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CallScreenFragment) {
                RecyclerView list = fragment.requireView().findViewById(R.id.t1);
                // Waits for the loaded list, then idles so the rows are laid out before callers
                // look up view holders.
                waitFor(() -> list.getAdapter().getItemCount() == 6);
                idle(100);
                return fragment.requireView();
            }
        }
        throw new AssertionError("no call-screen tab");
    }

    private static VideoView preview(View tab, int position) {
        RecyclerView list = tab.findViewById(R.id.t1);
        // findViewHolderForAdapterPosition gives a holder only for rows that are laid out; these
        // tests read positions 0, 2 and 4.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.call_screen_video);
    }

    private static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    @Test
    public void tabListsTheCallScreensInTwoColumnsAndPreviewsWithTheScreensLife() {
        // The preview URL is built from the local server's base URL, so the first row plays
        // cs01.mp4 from that server.
        String base = startServer().baseUrl();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        View tab = openTab(controller.get());
        RecyclerView list = tab.findViewById(R.id.t1);
        // Two columns; the fixed screen width in @Config keeps this from depending on the default
        // device.
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertEquals(base + "/website/RingWall/CallScreen/cs01.mp4", shadowOf(preview(tab, 0)).getVideoURIString());
        assertEquals(ShadowVideoView.START, shadowOf(preview(tab, 0)).getCurrentVideoState());

        // another tab, or the screen going away, stops the preview; coming back plays it again
        ((BottomNavigationView) controller.get().findViewById(R.id.d4)).setSelectedItemId(R.id.qx);
        idle(100);
        assertEquals(ShadowVideoView.STOP, shadowOf(preview(tab, 0)).getCurrentVideoState());
        ((BottomNavigationView) controller.get().findViewById(R.id.d4)).setSelectedItemId(R.id.qv);
        idle(100);
        assertEquals(ShadowVideoView.START, shadowOf(preview(tab, 0)).getCurrentVideoState());
        // Pausing the activity stops the preview, and resuming it starts the preview again, just
        // as leaving and returning to the tab does.
        controller.pause();
        assertEquals(ShadowVideoView.STOP, shadowOf(preview(tab, 0)).getCurrentVideoState());
        controller.resume();
        assertEquals(ShadowVideoView.START, shadowOf(preview(tab, 0)).getCurrentVideoState());

        // a notification's intent to the tab reloads the list from the server
        controller.newIntent(new Intent(controller.get(), MainActivity.class).putExtra("1Hql23fb", 2));
        assertFalse(shown(list));
        waitFor(() -> shown(list) && list.getAdapter().getItemCount() == 6);
    }

    @Test
    public void listActivityShowsTheSameListAndItsSettingsEntryLosesTheRedDot() {
        startServer();
        Intent intent = new Intent(Intent.ACTION_VIEW).putExtra("fB9i04pP6", "Notification");
        // The class name is set with the app's package name, so the intent targets
        // CallScreenListActivity explicitly.
        intent.setClassName("freeringtonesforandroid.bestringtoneapp.ringtone", CallScreenListActivity.class.getName());
        CallScreenListActivity activity = Robolectric.buildActivity(CallScreenListActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.t1);
        waitFor(() -> list.getAdapter().getItemCount() == 6);
        idle(100);
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertEquals(ShadowVideoView.START, shadowOf((VideoView) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.call_screen_video)).getCurrentVideoState());

        View redDot = activity.findViewById(R.id.k7);
        assertTrue(shown(redDot));
        // Tapping lg opens CallScreenSettingActivity, hides the red dot and stores true under
        // "callScreenRedDot". A later screen would read that value to keep the dot hidden.
        activity.findViewById(R.id.lg).performClick();
        assertEquals(CallScreenSettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(shown(redDot));
        assertTrue(Preferences.getBoolean("callScreenRedDot", false));

        // After the tap and 500 ms of idling, la is no longer shown.
        activity.findViewById(R.id.la).performClick();
        idle(500);
        assertFalse(activity.findViewById(R.id.la).isShown());
    }

    @Test
    public void bannerAsksForEachMissingPermissionAndHidesOnceAllAreGranted() {
        startServer();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View tab = openTab(main);
        View banner = tab.findViewById(R.id.nv);
        assertTrue(shown(banner));
        // With permissions missing, the banner shows string ac; with notifications off, it shows
        // ab instead.
        assertEquals(main.getString(R.string.ac), ((TextView) tab.findViewById(R.id.a0m)).getText().toString());

        // phone and contacts first (code 20), then the overlay screen, then the role
        banner.performClick();
        assertEquals(20, shadowOf(main).getLastRequestedPermission().requestCode);
        shadowOf(main.getApplication()).grantPermissions(PermissionChecks.CALL_SCREEN_PERMISSIONS);
        // Four grant results of 0 (PERMISSION_GRANTED), one per entry in CALL_SCREEN_PERMISSIONS,
        // delivered under the same request code 20.
        main.onRequestPermissionsResult(20, PermissionChecks.CALL_SCREEN_PERMISSIONS, new int[]{0, 0, 0, 0});
        Intent overlay = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        // The overlay flag is set before the result is delivered, so the check made on return
        // passes and the chain moves on to the role request.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(main).receiveResult(overlay, Activity.RESULT_OK, null);
        Intent role = shadowOf(main).getNextStartedActivity();
        // Android grants the role only to an app that offers a call-screening service, as this does
        ServiceInfo screening = main.getPackageManager().resolveService(
                new Intent(CallScreeningService.SERVICE_INTERFACE).setPackage(main.getPackageName()), 0).serviceInfo;
        assertEquals(CallScreenService.class.getName(), screening.name);
        assertEquals(Manifest.permission.BIND_SCREENING_SERVICE, screening.permission);
        // The role is held before its result arrives, so once every step is met the banner hides
        // and vh is shown.
        shadowOf(main.getSystemService(RoleManager.class)).addHeldRole(RoleManager.ROLE_CALL_SCREENING);
        shadowOf(main).receiveResult(role, Activity.RESULT_OK, null);
        assertFalse(shown(banner));
        assertTrue(shown(tab.findViewById(R.id.vh)));

        // notifications off: the banner comes back and its tap opens their settings (code 1025)
        shadowOf(main.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        ((BottomNavigationView) main.findViewById(R.id.d4)).setSelectedItemId(R.id.qx);
        ((BottomNavigationView) main.findViewById(R.id.d4)).setSelectedItemId(R.id.qv);
        idle(100);
        assertTrue(shown(banner));
        assertEquals(main.getString(R.string.ab), ((TextView) tab.findViewById(R.id.a0m)).getText().toString());
        banner.performClick();
        ShadowActivity.IntentForResult notifications = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, notifications.intent.getAction());
        assertEquals(1025, notifications.requestCode);
    }

    @Test
    public void aTapAppliesTheCallScreenShowsTheResultAndMarksIt() {
        startServer();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View tab = openTab(main);
        RecyclerView list = tab.findViewById(R.id.t1);
        // Row 2 is cs03. Its file is stored under filesDir/callScreen, its path goes into
        // "callScreenPath", and call screens become enabled.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        File cached = new File(main.getFilesDir(), "callScreen");
        waitFor(() -> "cs03".equals(CallScreenManager.getInstance().getAppliedId()));
        assertTrue(new File(Preferences.getString("callScreenPath", null)).getParentFile().equals(cached));
        assertTrue(CallScreenManager.getInstance().isEnabled());
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The result sheet's text is string l4 formatted with string b3.
        assertEquals(main.getString(R.string.l4, main.getString(R.string.b3)),
                ((TextView) sheet.findViewById(R.id.a23)).getText().toString());
        idle(100);
        // Only the applied row (2) shows the applied mark; row 0 does not.
        assertTrue(shown(list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.call_screen_applied)));
        assertFalse(shown(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.call_screen_applied)));

        // a download that fails applies nothing
        Preferences.putString("server_base_url", "http://127.0.0.1:1");
        list.findViewHolderForAdapterPosition(4).itemView.performClick();
        waitFor(() -> main.getString(R.string.call_screen_download_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("cs03", CallScreenManager.getInstance().getAppliedId());
    }

    @Test
    public void settingsSwitchCallScreensAndAskForWhatIsMissing() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // m1 opens the settings; the captured intent is then used to build
        // CallScreenSettingActivity.
        main.findViewById(R.id.m1).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        CallScreenSettingActivity settings = Robolectric.buildActivity(CallScreenSettingActivity.class, intent).setup().get();
        assertTrue(Preferences.getBoolean("callScreenRedDot", false));

        SwitchCompat enabled = settings.findViewById(R.id.call_screen_enabled);
        // Works from whatever state the singleton holds, since two taps flip the switch and then
        // restore it.
        boolean was = CallScreenManager.getInstance().isEnabled();
        enabled.performClick();
        assertEquals(!was, CallScreenManager.getInstance().isEnabled());
        enabled.performClick();
        assertEquals(was, CallScreenManager.getInstance().isEnabled());

        TextView phone = settings.findViewById(R.id.call_screen_permission_phone);
        // Each permission row is formatted from its name and its state, here the phone row marked
        // as missing.
        assertEquals(settings.getString(R.string.call_screen_permission_state, settings.getString(R.string.call_screen_permission_phone),
                settings.getString(R.string.call_screen_permission_missing)), phone.getText().toString());
        phone.performClick();
        assertEquals(20, shadowOf(settings).getLastRequestedPermission().requestCode);
        shadowOf(settings.getApplication()).grantPermissions(PermissionChecks.CALL_SCREEN_PERMISSIONS);
        settings.onRequestPermissionsResult(20, PermissionChecks.CALL_SCREEN_PERMISSIONS, new int[]{0, 0, 0, 0});
        // then the overlay screen; back from it refused, the rows tell what is there
        Intent overlay = shadowOf(settings).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        // Returning with RESULT_CANCELED still refreshes the rows: phone now ends with the granted
        // text and the overlay row does not.
        shadowOf(settings).receiveResult(overlay, Activity.RESULT_CANCELED, null);
        String granted = settings.getString(R.string.call_screen_permission_granted);
        assertTrue(phone.getText().toString().endsWith(granted));
        assertFalse(((TextView) settings.findViewById(R.id.call_screen_permission_overlay)).getText().toString().endsWith(granted));
    }
}
