/*
 * Robolectric tests for RingtoneGalleryActivity, the card pager. Each test starts the pager from a
 * plain Activity, so it receives the same intent a category list would send. It then drives the
 * cards by clicks, fake drags and simulated results, and checks icons, toasts, preferences,
 * Settings.System values and the DeviceProviders fakes. RingtoneRepository's catalogue is loaded
 * once in loadCatalogue and shared by every test of a run. For that reason notDownloaded resets a
 * track's download state, and closeAndDropFavourites clears favourites after each test. The
 * controller field holds the open pager, so close can tear it down between two opens in one test
 * and again after the test.
 */
package com.torsavia.videotomp3.ringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.torsavia.videotomp3.AppTestCase;
import com.torsavia.videotomp3.ContactsActivity;
import com.torsavia.videotomp3.PremiumActivity;
import com.torsavia.videotomp3.ringtone.bean.CategoryInfo;
import com.torsavia.videotomp3.ringtone.bean.TrackInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import freeringtonesforandroid.bestringtoneapp.ringtone.R;
import unnamed.DownloadManager;
import unnamed.Preferences;
import unnamed.RingtoneRepository;
import unnamed.SystemSoundReceiver;

public class RingtoneGalleryActivityTest extends AppTestCase {
    /**
     * Application of the current test, used for strings, settings, broadcasts and permission
     * grants.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Null whenever no pager is open; close relies on that, so it is safe to call twice.
     */
    private ActivityController<RingtoneGalleryActivity> controller;

    @Before
    public void loadCatalogue() {
        // Every data source reports a 2000 ms duration and no preparation delay, so playback in
        // the shadow player starts without real audio files.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        // The returned list is ignored; the call is made so the catalogue starts loading, and the
        // next line blocks until the Alarm category can be found.
        RingtoneRepository.getInstance().getCategories();
        waitFor(() -> RingtoneRepository.getInstance().findCategory("Alarm") != null);
    }

    @After
    public void closeAndDropFavourites() {
        // The pager is closed before favourites are cleared, because the catalogue's favourite
        // flags outlive the test and would leak into the next one.
        close();
        for (Object category : RingtoneRepository.getInstance().getCategories()) {
            // getCategories is read as a list of Object here, so each element is cast to
            // CategoryInfo.
            for (TrackInfo track : ((CategoryInfo) category).trackInfoList) {
                if (track.isFavorite) {
                    RingtoneRepository.getInstance().setTrackFavorite(track, false);
                }
            }
        }
    }

    /** Opens the card pager as a category list does, from an activity, on the tapped track. */
    private RingtoneGalleryActivity open(String categoryId, int page) {
        // page is the tapped track's index in the category; the two trailing nulls mean no
        // language filter and no extra argument.
        return open(list -> RingtoneGalleryActivity.startWithTrack(list, categoryId, page, null, null));
    }

    /**
     * start gets a fresh, already created Activity; whatever intent it launches is taken from the
     * shadow and used to build the pager, so a start that launches nothing yields a null intent.
     */
    private RingtoneGalleryActivity open(Consumer<Activity> start) {
        Activity list = Robolectric.setupActivity(Activity.class);
        start.accept(list);
        controller = Robolectric.buildActivity(RingtoneGalleryActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        return controller.get();
    }

    private void close() {
        if (controller != null) {
            // finish is called before the lifecycle is driven down, so the activity goes through a
            // finishing destroy.
            controller.get().finish();
            controller.pause().stop().destroy();
            controller = null;
        }
    }

    private static TrackInfo track(String categoryId, int index) {
        return RingtoneRepository.getInstance().findCategory(categoryId).trackInfoList.get(index);
    }

    /** A remote track as if never downloaded (the catalogue is shared by the tests of one run). */
    private static TrackInfo notDownloaded(String categoryId, int index) {
        TrackInfo track = track(categoryId, index);
        // An earlier test may have left a download running for this shared track; cancelling it
        // first keeps it from marking the track downloaded mid-test.
        DownloadManager.getInstance().cancel(track);
        track.isDownloaded = false;
        track.localFilePath = null;
        return track;
    }

    private static View card(RingtoneGalleryActivity activity, int page) {
        ViewPager2 pager = activity.findViewById(R.id.a2q);
        // ViewPager2's only child is its internal RecyclerView, and a page that is not laid out
        // has no holder, so asking for a distant page throws a NullPointerException.
        return ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(page).itemView;
    }

    private static int icon(View card, int id) {
        // Drawables inflated from resources remember their id in the shadow, so icon states are
        // compared against R.drawable ids.
        return shadowOf(((ImageView) card.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private String setting(String name) {
        // Returns null while the setting has never been written.
        return Settings.System.getString(app.getContentResolver(), name);
    }

    @Test
    public void cardPagerPlaysSwipesFavouritesAndShowsCreditsAndPremium() {
        RingtoneGalleryActivity activity = open("Notifications", 0);
        ViewPager2 pager = activity.findViewById(R.id.a2q);
        View first = card(activity, 0);
        assertEquals("Soft Ping", ((TextView) first.findViewById(R.id.a0c)).getText().toString());
        // The card starts in the hn state on opening, and tapping lc switches it to ho; the
        // comment below calls that state paused by the user.
        assertEquals(R.drawable.hn, icon(first, R.id.lc));
        first.findViewById(R.id.lc).performClick();
        assertEquals(R.drawable.ho, icon(first, R.id.lc));

        // Paused by the user: the next card does not start by itself.
        first.findViewById(R.id.l6).performClick();
        // After the l6 tap, one second of looper time is enough for the pager to reach page 1.
        idle(1000);
        assertEquals(1, pager.getCurrentItem());
        View second = card(activity, 1);
        // Because the user had paused, the newly shown card stays in the ho state until lc is
        // tapped.
        assertEquals(R.drawable.ho, icon(second, R.id.lc));
        second.findViewById(R.id.lc).performClick();
        idle(100);
        assertEquals(R.drawable.hn, icon(second, R.id.lc));

        // Playing: a swipe back autoplays the card it lands on.
        pager.beginFakeDrag();
        pager.fakeDragBy(250);
        pager.endFakeDrag();
        idle(1000);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(R.drawable.hn, icon(card(activity, 0), R.id.lc));
        // Landing on card 0 starts it, and card 1 is switched back to ho, so only one card plays
        // at a time.
        assertEquals(R.drawable.ho, icon(card(activity, 1), R.id.lc));

        TrackInfo soft = track("Notifications", 0);
        // kq toggles the shown track's favourite: the first tap stores the category id under
        // "FAVORITE_" plus the track name, and the second tap removes the key and clears
        // isFavorite.
        activity.findViewById(R.id.kq).performClick();
        assertEquals(app.getString(R.string.a2), ShadowToast.getTextOfLatestToast());
        assertEquals("Notifications", Preferences.getString("FAVORITE_Soft Ping", null));
        activity.findViewById(R.id.kq).performClick();
        assertEquals(app.getString(R.string.jy), ShadowToast.getTextOfLatestToast());
        assertFalse(soft.isFavorite);
        assertNull(Preferences.getString("FAVORITE_Soft Ping", null));

        // kg opens the credits dialog, whose text holds two ClickableSpans: the first opens the
        // track's authorLink and the second its licenseLink, each as the started intent's data.
        activity.findViewById(R.id.kg).performClick();
        Dialog credits = ShadowDialog.getLatestDialog();
        TextView text = credits.findViewById(R.id.z_);
        assertEquals("Music: Tone Lab\nLicense: CC0 1.0", text.getText().toString());
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        links[0].onClick(text);
        assertEquals(soft.authorLink, shadowOf(activity).getNextStartedActivity().getDataString());
        links[1].onClick(text);
        assertEquals(soft.licenseLink, shadowOf(activity).getNextStartedActivity().getDataString());
        // rq dismisses the credits dialog.
        credits.findViewById(R.id.rq).performClick();
        assertFalse(credits.isShowing());

        activity.findViewById(R.id.yd).performClick();
        // yd opens PremiumActivity with 12 under its extra key; the My tab sends 7 under the same
        // key.
        Intent premium = shadowOf(activity).getNextStartedActivity();
        assertEquals(PremiumActivity.class.getName(), premium.getComponent().getClassName());
        assertEquals(12, premium.getIntExtra("x2ggh1vz", 0));
    }

    @Test
    public void pagerHoldsTheChosenLanguageOrTheFavourites() {
        startServer();
        // With the "Korean" language argument, Top Songs shrinks to its single Korean track.
        RingtoneGalleryActivity activity = open(list -> RingtoneGalleryActivity.startWithTrack(list, "Top Songs", 0, "Korean", null));
        assertEquals(1, ((ViewPager2) activity.findViewById(R.id.a2q)).getAdapter().getItemCount());
        assertEquals("Seoul Nights", ((TextView) card(activity, 0).findViewById(R.id.a0c)).getText().toString());
        // The first pager is closed before the second open, so the controller field can be reused.
        close();

        RingtoneRepository.getInstance().setTrackFavorite(track("Alarm", 0), true);
        // With only Rooster Call marked as a favourite beforehand, card 0 shows that track, and kq
        // shows the favourite drawable ik.
        activity = open(list -> RingtoneGalleryActivity.start(list, "Alarm", 0, 2));
        assertEquals("Rooster Call", ((TextView) card(activity, 0).findViewById(R.id.a0c)).getText().toString());
        assertEquals(R.drawable.ik, shadowOf(((ImageView) activity.findViewById(R.id.kq)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void remoteTrackIsDownloadedFromTheServerWithProgressThenPlays() {
        startServer();
        // Coffee Stain is forced back to not downloaded, so opening its card must fetch it from
        // the local server.
        TrackInfo coffee = notDownloaded("Most Popular", 0);
        RingtoneGalleryActivity activity = open("Most Popular", 0);
        View card = card(activity, 0);
        // The local server may answer before the pager's start has finished, so the progress
        // state is only checked while the download still runs.
        if (DownloadManager.getInstance().isDownloading(coffee.name)) {
            // While downloading, the progress view gc shows and the play button lc is INVISIBLE,
            // which keeps its space in the layout.
            assertEquals(View.VISIBLE, card.findViewById(R.id.gc).getVisibility());
            assertEquals(View.INVISIBLE, card.findViewById(R.id.lc).getVisibility());
        }

        waitFor(() -> coffee.isDownloaded);
        File file = new File(coffee.localFilePath);
        // The file is stored under filesDir/ringtones with the served file's name, and its size
        // must match the stub served by the local server byte for byte.
        assertEquals(new File(app.getFilesDir(), "ringtones/coffee_stain.wav"), file);
        assertEquals(new File("stubs/data/www/website/RingtoneMaker/coffee_stain.wav").length(), file.length());
        // Once the download ends, the progress is hidden and the card plays at once, so lc shows
        // hn.
        idle(100);
        assertEquals(View.GONE, card.findViewById(R.id.gc).getVisibility());
        assertEquals(R.drawable.hn, icon(card, R.id.lc));
    }

    @Test
    public void failedDownloadShowsItsToastAndLeavesTheTrackAsItWas() {
        // The server is started and stopped at once, so the download has nothing to reach and must
        // fail.
        startServer().stop();
        TrackInfo sunspots = notDownloaded("Most Popular", 1);
        RingtoneGalleryActivity activity = open("Most Popular", 1);
        waitFor(() -> app.getString(R.string.cg).equals(ShadowToast.getTextOfLatestToast()));
        idle(100);
        // On failure the track keeps isDownloaded false and a null path, the play button returns,
        // the progress hides and swiping is enabled again.
        assertFalse(sunspots.isDownloaded);
        assertNull(sunspots.localFilePath);
        View card = card(activity, 1);
        assertEquals(View.VISIBLE, card.findViewById(R.id.lc).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.gc).getVisibility());
        assertTrue(((ViewPager2) activity.findViewById(R.id.a2q)).isUserInputEnabled());
    }

    @Test
    public void downloadForASettingThatEndsInTheBackgroundSetsTheSoundAndUnlocksThePager() {
        // The fake media and settings providers must be installed before the pager opens, so that
        // setting a sound can insert audio rows.
        DeviceProviders.install();
        startServer();
        TrackInfo coffee = notDownloaded("Most Popular", 0);
        RingtoneGalleryActivity activity = open("Most Popular", 0);
        waitFor(() -> coffee.isDownloaded);
        // Clearing isDownloaded after the preview makes the oo tap download the file again, and
        // the pager locks swiping while that runs.
        coffee.isDownloaded = false;
        card(activity, 0).findViewById(R.id.oo).performClick();
        ViewPager2 pager = activity.findViewById(R.id.a2q);
        assertFalse(pager.isUserInputEnabled());

        // The download is left to finish while the activity is paused; the sound must still be set
        // (audio row 1 becomes the ringtone) and swiping unlocked.
        controller.pause();
        idle(100);
        assertTrue(coffee.isDownloaded);
        waitFor(() -> "content://media/external_primary/audio/media/1".equals(setting(Settings.System.RINGTONE)));
        assertTrue(pager.isUserInputEnabled());
        controller.resume();
        // After resume the pager works normally again: l6 moves to the next card.
        card(activity, 0).findViewById(R.id.l6).performClick();
        idle(1000);
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void setsRingtoneNotificationAndAlarmAfterTheWriteSettingsGrant() {
        DeviceProviders providers = DeviceProviders.install();
        AppOpsManager ops = app.getSystemService(AppOpsManager.class);
        // Write-settings access is denied first, so the first setting has to go through the system
        // grant screen.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        RingtoneGalleryActivity activity = open("Alarm", 0);
        TrackInfo rooster = track("Alarm", 0);
        View card = card(activity, 0);

        card.findViewById(R.id.oo).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        // zd in the sheet starts ACTION_MANAGE_WRITE_SETTINGS for result code 3; the grant is
        // switched on before RESULT_OK is delivered, so the pager finds access granted when it
        // resumes the setting.
        sheet.findViewById(R.id.zd).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, request.intent.getAction());
        assertEquals(3, request.requestCode);
        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);

        String audio = "content://media/external_primary/audio/media/";
        // Each setting inserts a new audio row with ids counting from 1: ringtone 1, then
        // notification 2, then alarm 3.
        waitFor(() -> (audio + 1).equals(setting(Settings.System.RINGTONE)));
        idle(100);
        // Setting the ringtone marks lz with ks and also makes the track a favourite.
        assertEquals(R.drawable.ks, icon(card, R.id.lz));
        assertTrue(rooster.isFavorite);
        card.findViewById(R.id.on).performClick();
        waitFor(() -> (audio + 2).equals(setting(Settings.System.NOTIFICATION_SOUND)));
        card.findViewById(R.id.oi).performClick();
        waitFor(() -> (audio + 3).equals(setting(Settings.System.ALARM_ALERT)));
        idle(100);
        assertEquals(R.drawable.ks, icon(card, R.id.lu));

        // Row i of the fake provider must carry the folder and type flag of setting i, and the
        // bytes written to it must equal the local file's length.
        String[] folders = {"Ringtones/", "Notifications/", "Alarms/"};
        String[] flags = {MediaStore.Audio.Media.IS_RINGTONE, MediaStore.Audio.Media.IS_NOTIFICATION, MediaStore.Audio.Media.IS_ALARM};
        for (int i = 0; i < 3; i++) {
            assertEquals(folders[i], providers.audio.get(i).getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
            assertTrue(providers.audio.get(i).getAsBoolean(flags[i]));
            assertEquals(new File(rooster.localFilePath).length(), providers.written.get(i).size());
        }
    }

    @Test
    public void contactRingtoneOpensTheContactsOnceAfterTheGrantAndSetsTheChosenOne() throws Exception {
        DeviceProviders providers = DeviceProviders.install();
        RingtoneGalleryActivity activity = open("Alarm", 0);
        View card = card(activity, 0);
        // An earlier setting leaves its track with the setter.
        card.findViewById(R.id.on).performClick();
        waitFor(() -> setting(Settings.System.NOTIFICATION_SOUND) != null);

        // ok opens the sheet, and its zd button asks for the contacts permissions with request
        // code 2.
        card.findViewById(R.id.ok).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.zd).performClick();
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        String[] contactsPermissions = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
        shadowOf(app).grantPermissions(contactsPermissions);
        // Drains the intents started so far, including the system's permission screen, so the next
        // started intent can only come from the grant result.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // the system's permission screen
        }
        // Both entries are 0, which is PERMISSION_GRANTED.
        activity.onRequestPermissionsResult(2, contactsPermissions, new int[]{0, 0});
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent contacts = shadowOf(activity).getNextStartedActivity();
        // The real sleep plus a looper step give a second start time to appear; none must come, so
        // the contacts screen opens exactly once.
        Thread.sleep(200);
        idle(100);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(ContactsActivity.class.getName(), contacts.getComponent().getClassName());

        ContactsActivity picker = Robolectric.buildActivity(ContactsActivity.class, contacts).setup().get();
        RecyclerView list = picker.findViewById(R.id.contacts_list);
        // Three rows: the header and the two fake contacts, with Bob at position 2.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        idle(100);
        assertTrue(texts(list).containsAll(Arrays.asList("Ada", "Bob")));
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        // Tapping Bob writes a media URI as contact 2's ringtone and leaves contact 1 untouched,
        // then shows a toast and finishes the picker.
        assertTrue(providers.contactRingtones.get(2L).startsWith("content://media/"));
        assertNull(providers.contactRingtones.get(1L));
        assertEquals("Ringtone set for Bob", ShadowToast.getTextOfLatestToast());
        assertTrue(picker.isFinishing());
    }

    @Test
    public void batteryChargeAndWifiSoundsAreStoredAndPlayedOnTheirEvents() throws Exception {
        // One receiver a process; each test has its own application.
        Field registered = SystemSoundReceiver.class.getDeclaredField("registered");
        registered.setAccessible(true);
        registered.set(null, null);
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer created from here on is recorded, so the test can count which ones
        // were started on the track's path.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        RingtoneGalleryActivity activity = open("Notifications", 0);
        String path = track("Notifications", 0).localFilePath;
        View card = card(activity, 0);
        // The three options are paired with their check marks and stored in order under
        // eventSound_8, eventSound_9 and eventSound_10, each holding the track's local path.
        int[] options = {R.id.om, R.id.ol, R.id.oq};
        int[] marks = {R.id.lx, R.id.lw, R.id.m0};
        for (int i = 0; i < 3; i++) {
            card.findViewById(options[i]).performClick();
            idle(100);
            assertEquals(path, Preferences.getString("eventSound_" + (8 + i), null));
            assertEquals(R.drawable.ks, icon(card, marks[i]));
        }

        // Fires battery low, battery full and a lost-then-available network through the shadow's
        // registered callbacks.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_FULL));
        for (ConnectivityManager.NetworkCallback callback : shadowOf(app.getSystemService(ConnectivityManager.class)).getNetworkCallbacks()) {
            callback.onLost(ShadowNetwork.newInstance(1));
            callback.onAvailable(ShadowNetwork.newInstance(1));
        }
        idle(100);
        int played = 0;
        // Exactly three players must have started on the track's path, one for each event.
        for (ShadowMediaPlayer player : players) {
            if (DataSource.toDataSource(path).equals(player.getDataSource())
                    && player.getState() == ShadowMediaPlayer.State.STARTED) {
                played++;
            }
        }
        assertEquals(3, played);
    }

    @Test
    public void lockedTrackCannotBeSetWhileTheAdUnlockIsNeverGranted() {
        startServer();
        TrackInfo bells = track("Alarm", 1);
        // Precondition: Bells is neither bundled nor unlocked, so setting it would need the
        // unlock.
        assertFalse(bells.isLocal || bells.isUnlocked);
        // Its preview plays, which needs no unlock.
        RingtoneGalleryActivity activity = open("Alarm", 1);
        waitFor(() -> bells.isDownloaded);
        String before = setting(Settings.System.RINGTONE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.yd).getVisibility());

        // With no ad available, oo only shows unlock_no_ad: no sheet opens, no download starts,
        // nothing is unlocked or made a favourite, and the ringtone keeps its earlier value.
        card(activity, 1).findViewById(R.id.oo).performClick();
        idle(100);
        assertEquals(app.getString(R.string.unlock_no_ad), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(DownloadManager.getInstance().isDownloading(bells.name));
        assertFalse(bells.isUnlocked || bells.isFavorite);
        assertFalse(RingtoneRepository.getInstance().findCategory("Alarm").isUnlocked);
        assertFalse(Preferences.getBoolean("UNLOCK_Alarm", false));
        assertEquals(before, setting(Settings.System.RINGTONE));
    }
}
