/*
 * Robolectric tests of ManageRingtoneActivity, run against a fake media-store provider that holds
 * three internal ringtones. The @Before step registers that provider, stores the internal URI with
 * id 2 as the system ringtone, and gives ShadowMediaPlayer a duration for each of the three URIs.
 * openAndPick then opens the activity, checks the rows it lists and that the set button starts
 * disabled, and taps one row. Each test then presses the set button and checks the stored default
 * ringtone and whether the activity finishes: once with the write-settings app op allowed, and
 * once with it denied.
 */
package com.torsavia.videotomp3.ringtone.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.torsavia.videotomp3.AppTestCase;

import freeringtonesforandroid.bestringtoneapp.ringtone.R;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Manage ringtones: the device's ringtones, the current one marked, a preview, the chosen one set. */
public class ManageRingtoneActivityTest extends AppTestCase {
    /**
     * Indexed by id - 1, so id 1 is "Beep", id 2 is "Chime" and id 3 is "Ring", the same order
     * openAndPick expects in the list.
     */
    private static final String[] TITLES = {"Beep", "Chime", "Ring"};

    /** The device's media store: three internal ringtones, with ids 1 to 3; no external ones. */
    public static class DeviceMedia extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Answers only paths that start with "/internal/", so any external query gets an empty
         * cursor with the requested columns. If the last path segment is all digits, only that
         * id's row is kept: ".../2" yields just Chime, while the collection URI yields all three
         * rows. The projection must not be null, since its length sizes every row.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            String last = uri.getLastPathSegment();
            for (int id = 1; id <= 3 && uri.getPath().startsWith("/internal/"); id++) {
                if (last.matches("\\d+") && Integer.parseInt(last) != id) {
                    continue;
                }
                Object[] row = new Object[projection.length];
                for (int k = 0; k < projection.length; k++) {
                    // "_id" gets the id and "duration" gets id * 10000, so id 3 gives 30000, which
                    // the list shows as "0:30". Any other requested column gets the title.
                    row[k] = "_id".equals(projection[k]) ? id : "duration".equals(projection[k]) ? id * 10000 : TITLES[id - 1];
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "audio/ogg";
        }

        /**
         * Writes change nothing: insert returns null, and delete and update report zero rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds the same URIs the provider answers and the media-player shadow is given, for example
     * ringtone(3) is the internal audio media URI ending in "/3".
     */
    private Uri ringtone(int id) {
        return Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, String.valueOf(id));
    }

    @Before
    public void deviceWithChimeAsRingtone() {
        // Registered under MediaStore.AUTHORITY, so resolver queries for media URIs reach
        // DeviceMedia.
        Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
        // Stores Chime (id 2) as the current ringtone, which is why openAndPick expects "Current"
        // right after "Chime".
        Settings.System.putString(app.getContentResolver(), Settings.System.RINGTONE, ringtone(2).toString());
        for (int id = 1; id <= 3; id++) {
            // Durations of 10000, 20000 and 30000 match the provider's duration column, so the
            // player and the list agree for each URI.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, ringtone(id)), new ShadowMediaPlayer.MediaInfo(id * 10000, 0));
        }
    }

    /**
     * position is a child index of the RecyclerView. It matches the adapter position only because
     * all three rows are laid out, so 2 means Ring.
     */
    private ManageRingtoneActivity openAndPick(int position) {
        ManageRingtoneActivity activity = Robolectric.buildActivity(ManageRingtoneActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.manage_list);
        idle(100);
        // texts yields the row texts in order; only the current ringtone's row carries "Current",
        // and each duration is shown as m:ss.
        assertEquals(Arrays.asList("Beep", "0:10", "Chime", "Current", "0:20", "Ring", "0:30"), texts(list));
        // Nothing is chosen yet, so the set button must start disabled.
        assertFalse(activity.findViewById(R.id.manage_set).isEnabled());
        list.getChildAt(position).performClick();
        idle(500);
        return activity;
    }

    @Test
    public void listsTheDeviceRingtonesPreviewsOneAndSetsItAsDefault() {
        // Picks child 2, the Ring row with id 3.
        ManageRingtoneActivity activity = openAndPick(2);
        View row = ((RecyclerView) activity.findViewById(R.id.manage_list)).getChildAt(2);
        // The tapped row shows its player, still playing after the list redrew.
        assertEquals(View.VISIBLE, row.findViewById(R.id.s_).getVisibility());
        ImageView play = row.findViewById(R.id.s9);
        assertEquals(R.drawable.jk, shadowOf(play.getDrawable()).getCreatedFromResId());
        assertEquals(1, ((ImageView) row.findViewById(R.id.ls)).getDrawable().getLevel());

        activity.findViewById(R.id.manage_set).performClick();
        // The default ringtone becomes ringtone(3), the URI of the tapped row, and the activity
        // then finishes.
        assertEquals(ringtone(3), RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutWriteSettingsTheButtonOpensThatSettingAndKeepsTheDefault() {
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // MODE_ERRORED for this uid and package makes the app appear to lack the write-settings
        // permission.
        shadowOf(appOps).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        ManageRingtoneActivity activity = openAndPick(0);
        activity.findViewById(R.id.manage_set).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, next.getAction());
        // The default is still ringtone(2) from the setup step, so nothing was written before the
        // settings screen was opened.
        assertEquals(ringtone(2), RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
        assertFalse(activity.isFinishing());
    }
}
