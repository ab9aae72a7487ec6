/*
 * Lists the contacts and gives the audio file from EXTRA_PATH to the contact the user taps as its
 * ringtone. onResume and the permission result both check the contacts permission and pass the
 * answer to the adapter. Either can start the contacts query on AppExecutors.backgroundExecutor,
 * and its list goes to the adapter on the UI thread. The shared loaded flag makes that query run
 * once per activity instance; only the header's refresh runs it again. The activity is the
 * adapter's ContactActionListener, so row taps, the permission label and the header buttons all
 * arrive here.
 */
package com.torsavia.videotomp3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torsavia.videotomp3.application.BaseActivity;
import com.torsavia.videotomp3.bean.ContactBean;
import com.torsavia.videotomp3.ringtone.manage.ContactAdapter;

import java.util.ArrayList;
import java.util.List;

import freeringtonesforandroid.bestringtoneapp.ringtone.R;
import unnamed.Analytics;
import unnamed.AppExecutors;
import unnamed.AppSettings;
import unnamed.DurationFormatter;
import unnamed.MediaScanner;
import unnamed.PermissionChecks;
import unnamed.ToastUtils;

/**
 * Lists the device's contacts; the one tapped gets the audio file at the given path as its own
 * ringtone. Without the contacts permission the list header offers to ask for it.
 */
public class ContactsActivity extends BaseActivity implements ContactAdapter.ContactActionListener {
    /**
     * Both start methods write EXTRA_PATH, but only the Activity variant writes EXTRA_CARD, which
     * otherwise reads as false.
     */
    private static final String EXTRA_PATH = "path";
    private static final String EXTRA_CARD = "card";
    /**
     * onRequestPermissionsResult acts only on this code; results for any other code are ignored.
     */
    private static final int REQUEST_CONTACTS = 7;
    /** Set when the permission was asked for once; ContactAdapter reads it too. */
    private static final String KEY_ASKED = "firstRequestReadContactsPermission";

    /**
     * Taken from the launching intent with no check. It is passed unchanged to
     * DurationFormatter.getFileName and MediaScanner.setContactRingtone, so it is null if the
     * extra was missing.
     */
    private String path;
    /**
     * True only after start(Activity, String, true); it only chooses which analytics event name a
     * successful assignment logs.
     */
    private boolean cardMode;
    private ContactAdapter adapter;
    /**
     * Never reset, so after the first load only the refresh filter can query again; it also stops
     * a second query from being queued while the first is still running.
     */
    private boolean loaded;

    /**
     * Starting from an activity keeps the screen in the caller's task, so no NEW_TASK flag is
     * needed.
     */
    public static void start(Activity activity, String path, boolean card) {
        Intent intent = new Intent(activity, ContactsActivity.class);
        intent.putExtra(EXTRA_PATH, path);
        intent.putExtra(EXTRA_CARD, card);
        activity.startActivity(intent);
    }

    public static void start(Context context, String path) {
        Intent intent = new Intent(context, ContactsActivity.class);
        intent.putExtra(EXTRA_PATH, path);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);
        path = getIntent().getStringExtra(EXTRA_PATH);
        cardMode = getIntent().getBooleanExtra(EXTRA_CARD, false);

        Toolbar toolbar = findViewById(R.id.contacts_toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());

        adapter = new ContactAdapter(this, false);
        adapter.setHideActions(false);
        adapter.setHeader(DurationFormatter.getFileName(path), getString(R.string.contacts_pick), "",
                false, false, false, false);
        adapter.setListener(this);
        RecyclerView list = findViewById(R.id.contacts_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also picks up a permission granted in the system settings meanwhile.
        boolean granted = PermissionChecks.hasContactsPermission(this);
        adapter.setPermissionGranted(granted);
        // Loads the first time the permission is found held; in every other case a rebind is
        // enough for the header to show the new permission state.
        if (granted && !loaded) {
            loadContacts();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void loadContacts() {
        // Set on the UI thread before the task is queued; repeated onResume calls while the query
        // runs therefore do not start a duplicate.
        loaded = true;
        AppExecutors.backgroundExecutor.execute(() -> {
            List<ContactBean> contacts = queryContacts();
            runOnUiThread(() -> {
                // The query can finish after the user has left; a finishing activity's adapter is
                // not updated.
                if (!isFinishing()) {
                    adapter.setContacts(contacts);
                }
            });
        });
    }

    /**
     * Runs on the background thread and returns the contacts sorted by primary display name.
     * Getter indexes 0 to 3 follow the projection order, so reordering the projection means
     * changing those reads too. The ringtone line says "own ringtone" whenever CUSTOM_RINGTONE is
     * non-null, without looking at which sound it names.
     */
    private List<ContactBean> queryContacts() {
        List<ContactBean> contacts = new ArrayList<>();
        String[] projection = {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME_PRIMARY,
                ContactsContract.Contacts.PHOTO_THUMBNAIL_URI, ContactsContract.Contacts.CUSTOM_RINGTONE};
        try (Cursor cursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, projection, null, null,
                ContactsContract.Contacts.DISPLAY_NAME_PRIMARY + " ASC")) {
            // A null cursor ends the loop at once and yields an empty list.
            while (cursor != null && cursor.moveToNext()) {
                String ringtone = cursor.getString(3);
                contacts.add(new ContactBean(cursor.getLong(0), cursor.getString(1), cursor.getString(2),
                        getString(ringtone != null ? R.string.contacts_own_ringtone : R.string.contacts_default_ringtone)));
            }
        } catch (RuntimeException e) {
            // A failed query, such as a SecurityException once the permission is revoked, is only
            // logged. The contacts read before the failure are still returned.
            e.printStackTrace();
        }
        return contacts;
    }

    @Override
    public void onContactClick(ContactBean contact) {
        // On success the screen shows a toast, logs a page view and closes. On failure it stays
        // open so another contact can be tried.
        if (MediaScanner.setContactRingtone(this, path, contact.getId())) {
            ToastUtils.show(getString(R.string.contacts_ringtone_set, contact.getName()));
            Analytics.logPageView(cardMode ? "SetContact_Success_Card" : "SetContact_Success");
            finish();
        } else {
            ToastUtils.show(R.string.contacts_ringtone_failed);
        }
    }

    /** The header's permission label: asks, or opens the settings once asking no longer shows. */
    @Override
    public void onEmptyAction() {
        // The preference only records that a request was made. If it is set and the system no
        // longer wants a rationale shown, the request dialog is taken as suppressed, so the app
        // settings page opens instead.
        boolean asked = PreferenceManager.getDefaultSharedPreferences(this).contains(KEY_ASKED);
        if (asked && !shouldShowRequestPermissionRationale(PermissionChecks.CONTACTS_PERMISSIONS[0])) {
            AppSettings.open(this);
            return;
        }
        // Written before the request, so the next tap can tell a first request from a later one.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(KEY_ASKED, true).apply();
        ActivityCompat.requestPermissions(this, PermissionChecks.CONTACTS_PERMISSIONS, REQUEST_CONTACTS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CONTACTS) {
            // Handled the same way as in onResume, but driven by the dialog's answer instead of a
            // fresh permission check.
            boolean granted = PermissionChecks.isAllGranted(grantResults);
            adapter.setPermissionGranted(granted);
            if (granted && !loaded) {
                loadContacts();
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The shared adapter also reports tab changes and selections; neither means anything on this
     * screen, so both callbacks do nothing.
     */
    @Override
    public void onTabSelected(int tab) {
    }

    @Override
    public void onContactSelected() {
    }

    /** The header's close (0), refresh (1) and more (2): the device's contacts app. */
    @Override
    public void onFilterSelected(int filter) {
        if (filter == 0) {
            finish();
        } else if (filter == 1 && PermissionChecks.hasContactsPermission(this)) {
            loadContacts();
        } else if (filter == 2) {
            startActivity(new Intent(Intent.ACTION_VIEW, ContactsContract.Contacts.CONTENT_URI));
        }
    }
}
