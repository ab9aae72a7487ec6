/*
 * Robolectric tests of RingtonePlayActivity, opened on the Notifications category held by the
 * RingtoneRepository singleton. The setup gives every media source a 2000 ms duration, asks the
 * repository for its categories and waits until Notifications is found, and only then builds the
 * activity with an intent carrying three extras. Because the repository outlives each test, the
 * teardown destroys the activity and clears the favourite flag on every Notifications track. One
 * test drives play, pause, seek, previous and next, and the advance at the end of a track. The
 * other sets the track as ringtone, alarm and notification sound, hands it to contacts, shares it,
 * toggles favourites and opens the credits.
 */
package com.torsavia.videotomp3.ringtone.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.torsavia.videotomp3.AppTestCase;
import com.torsavia.videotomp3.ContactsActivity;
import com.torsavia.videotomp3.ringtone.DeviceProviders;
import com.torsavia.videotomp3.ringtone.bean.CategoryInfo;
import com.torsavia.videotomp3.ringtone.bean.TrackInfo;

import java.io.File;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import freeringtonesforandroid.bestringtoneapp.ringtone.R;
import unnamed.FileUtils;
import unnamed.RingtoneRepository;

public class RingtonePlayActivityTest extends AppTestCase {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<RingtonePlayActivity> controller;
    private RingtonePlayActivity activity;

    /** Opens the player page by its intent: the Notifications category, on its second track. */
    @Before
    public void openPlayer() {
        // Every data source reports 2000 ms, which is why idle(2100) later runs past the end of
        // the current track.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        // The category must be in the repository before the activity is built, so the test waits
        // for findCategory to return it.
        RingtoneRepository.getInstance().getCategories();
        waitFor(() -> RingtoneRepository.getInstance().findCategory("Notifications") != null);
        // The category name goes in as a string extra, and the two integer extras are both 1, the
        // same index as the second track "Double Chime".
        Intent intent = new Intent(app, RingtonePlayActivity.class)
                .putExtra("0bfa12bn", 1).putExtra("0afj34bn", "Notifications").putExtra("12ab4rf6", 1);
        controller = Robolectric.buildActivity(RingtonePlayActivity.class, intent).setup();
        activity = controller.get();
        idle(100);
    }

    @After
    public void closeAndDropFavourites() {
        // Finishes the activity before driving the lifecycle down, so the destroy step runs for a
        // finishing activity.
        activity.finish();
        controller.pause().stop().destroy();
        // Setting a ringtone and tapping the favourite button both mark tracks as favourite, and
        // the singleton keeps those flags, so they are cleared here.
        for (TrackInfo track : RingtoneRepository.getInstance().findCategory("Notifications").trackInfoList) {
            RingtoneRepository.getInstance().setTrackFavorite(track, false);
        }
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the resource id the drawable of view kz was created from; the tests compare it
     * before and after taps.
     */
    private int playIcon() {
        return shadowOf(((ImageView) activity.findViewById(R.id.kz)).getDrawable()).getCreatedFromResId();
    }

    /** Waits for the worker thread, letting the main looper's clock run. */
    private static void await(BooleanSupplier condition) {
        // Each poll first runs idle(50), so work posted to the main looper is handled before the
        // condition is read.
        waitFor(() -> {
            idle(50);
            return condition.getAsBoolean();
        });
    }

    /**
     * Idles before the tap and after it, so earlier work has run and the tap's effects are visible
     * to the next assertion.
     */
    private void click(int id) {
        idle(600);
        activity.findViewById(id).performClick();
        idle(100);
    }

    @Test
    public void listPlaysPausesSeeksAndMovesWithWrapAndAutoAdvance() {
        assertEquals("Notifications", ((Toolbar) activity.findViewById(R.id.y9)).getTitle().toString());
        assertTrue(texts(activity.findViewById(R.id.t1)).containsAll(Arrays.asList("Soft Ping", "Double Chime")));
        // The title shows the track at index 1 of the category, the index passed in the intent.
        assertEquals("Double Chime", text(R.id.a1h));
        assertEquals(R.drawable.jk, playIcon());
        click(R.id.kz);
        assertEquals(R.drawable.jl, playIcon());
        click(R.id.kz);
        assertEquals(R.drawable.jk, playIcon());

        SeekBar seekBar = activity.findViewById(R.id.uo);
        // Calls the listener directly with progress 1000 as if from the user; 1000 ms shows as
        // "0:01".
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 1000, true);
        assertEquals("0:01", text(R.id.zc));

        // kr moves back to index 0 ("Soft Ping"), and l1 then moves forward to index 1 again.
        click(R.id.kr);
        assertEquals("Soft Ping", text(R.id.a1h));
        click(R.id.l1);
        assertEquals("Double Chime", text(R.id.a1h));
        // 2100 ms passes the 2000 ms duration, so the page advances by itself to "Soft Ping" and
        // the play image returns to its first resource.
        idle(2100);
        assertEquals("Soft Ping", text(R.id.a1h));
        assertEquals(R.drawable.jk, playIcon());
    }

    @Test
    public void setsAsRingtoneAlarmNotificationAndContactSharesFavouritesAndShowsCredits() {
        DeviceProviders.install();
        TrackInfo chime = RingtoneRepository.getInstance().findCategory("Notifications").trackInfoList.get(1);
        // Each set action is expected to insert the next row in external media, so the ids 1, 2
        // and 3 rely on ringtone, alarm and notification running in that order.
        String audio = "content://media/external_primary/audio/media/";
        click(R.id.kz);
        click(R.id.uv);
        await(() -> (audio + 1).equals(Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE)));
        // Setting the ringtone also saves the track as double_chime.wav in the ringtone directory
        // and marks it as favourite.
        assertTrue(new File(FileUtils.getRingtoneDir(), "double_chime.wav").exists());
        assertTrue(chime.isFavorite);
        click(R.id.us);
        await(() -> (audio + 2).equals(Settings.System.getString(app.getContentResolver(), Settings.System.ALARM_ALERT)));
        click(R.id.uu);
        await(() -> (audio + 3).equals(Settings.System.getString(app.getContentResolver(), Settings.System.NOTIFICATION_SOUND)));

        // With the contact permissions already granted, the tap goes on to start ContactsActivity
        // with the saved file's path.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        click(R.id.ut);
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent contacts = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContactsActivity.class.getName(), contacts.getComponent().getClassName());
        assertEquals(new File(FileUtils.getRingtoneDir(), "double_chime.wav").getPath(), contacts.getStringExtra("path"));

        click(R.id.ux);
        // The next started intent wraps the send intent in EXTRA_INTENT; its text begins with the
        // track title.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Listen to the ringtone Double Chime: https://"));

        RecyclerView list = activity.findViewById(R.id.t1);
        TrackInfo ping = RingtoneRepository.getInstance().findCategory("Notifications").trackInfoList.get(0);
        // Each tap on row 0's ki toggles Soft Ping's favourite flag, and each direction shows its
        // own toast text.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ki).performClick();
        assertTrue(ping.isFavorite);
        assertEquals(app.getString(R.string.a5), ShadowToast.getTextOfLatestToast());
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ki).performClick();
        assertFalse(ping.isFavorite);
        assertEquals(app.getString(R.string.j5), ShadowToast.getTextOfLatestToast());

        click(R.id.kg);
        Dialog credits = ShadowDialog.getLatestDialog();
        TextView author = credits.findViewById(R.id.a23);
        assertEquals("Tone Lab", author.getText().toString());
        assertEquals("CC0 1.0", ((TextView) credits.findViewById(R.id.a24)).getText().toString());
        ((Spanned) author.getText()).getSpans(0, author.length(), ClickableSpan.class)[0].onClick(author);
        assertEquals(chime.authorLink, shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
