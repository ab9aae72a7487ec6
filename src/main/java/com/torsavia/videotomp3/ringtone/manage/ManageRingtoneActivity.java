/*
 * Lists the system ringtones in a RecyclerView through RingtoneTrackAdapter, which reports
 * selection changes back through onTrackChanged so the set button follows whether a row is chosen.
 * The button writes the chosen URI as the default ringtone, but first sends the user to the
 * write-settings page if that permission is missing. Preview playback, which the adapter owns,
 * stops on pause and is torn down on destroy.
 */
package com.torsavia.videotomp3.ringtone.manage;

import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torsavia.videotomp3.application.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import freeringtonesforandroid.bestringtoneapp.ringtone.R;

import unnamed.RingtoneTrack;
import unnamed.ToastUtils;

/**
 * The device's ringtones (RingtoneManager) with the current one marked; a tap previews one and
 * chooses it, and the button makes the chosen one the default ringtone.
 */
public class ManageRingtoneActivity extends BaseActivity implements RingtoneTrackAdapter.TrackListener {
    private RingtoneTrackAdapter adapter;
    private View setButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_ringtone);
        Toolbar toolbar = findViewById(R.id.manage_toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());
        RecyclerView list = findViewById(R.id.manage_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        // The list is queried once, on the main thread, with one extra content query per ringtone
        // for its duration. This activity is also the adapter's listener.
        adapter = new RingtoneTrackAdapter(this, queryRingtones(), this);
        list.setAdapter(adapter);
        setButton = findViewById(R.id.manage_set);
        setButton.setOnClickListener(v -> setDefaultRingtone());
    }

    /**
     * The ringtones RingtoneManager lists, each with its length from the media store.
     */
    private List<RingtoneTrack> queryRingtones() {
        List<RingtoneTrack> tracks = new ArrayList<>();
        // The manager must stay alive while the cursor is read, because getRingtoneUri resolves a
        // row by its position in this manager's own cursor.
        RingtoneManager manager = new RingtoneManager(this);
        manager.setType(RingtoneManager.TYPE_RINGTONE);
        Cursor cursor = manager.getCursor();
        // No cursor gives an empty list rather than an error.
        if (cursor == null) {
            return tracks;
        }
        while (cursor.moveToNext()) {
            Uri uri = manager.getRingtoneUri(cursor.getPosition());
            // Passes the row id, the title, the length in milliseconds (0 when unknown), an empty
            // fourth value and then the ringtone URI.
            tracks.add(new RingtoneTrack(cursor.getLong(RingtoneManager.ID_COLUMN_INDEX),
                    cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX), queryDuration(uri), "", uri));
        }
        return tracks;
    }

    /**
     * Reads the media store's DURATION column for the URI. It returns 0 when there is no cursor,
     * no row, or the provider throws, so one unreadable ringtone never stops the list from
     * loading.
     */
    private long queryDuration(Uri uri) {
        try (Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Audio.Media.DURATION}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public void onTrackChanged() {
        // The button is enabled exactly while the adapter holds a selected URI; until the first
        // change it keeps its layout state.
        setButton.setEnabled(adapter.getSelectedUri() != null);
    }

    /**
     * Changing the default ringtone needs the "modify system settings" permission; without it the
     * system page for it opens, and the button works on return.
     */
    private void setDefaultRingtone() {
        Uri uri = adapter.getSelectedUri();
        if (uri == null) {
            return;
        }
        // canWrite stays false until the user grants the permission on the system page. The
        // selection is kept, so another tap after returning performs the write.
        if (!Settings.System.canWrite(this)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName()));
            startActivity(intent);
            return;
        }
        try {
            // On success the page closes. A RuntimeException, for example a SecurityException,
            // leaves the page open with a failure toast so the user can retry.
            RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, uri);
            ToastUtils.show(R.string.manage_done);
            finish();
        } catch (RuntimeException e) {
            e.printStackTrace();
            ToastUtils.show(R.string.manage_failed);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Preview sound stops whenever the page leaves the foreground, including while the
        // write-settings page is shown.
        adapter.stopPlayback();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adapter.destroy();
    }
}
