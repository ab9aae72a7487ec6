package com.torsavia.videotomp3.ringtone.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torsavia.videotomp3.AppTestCase;
import com.torsavia.videotomp3.ContactsActivity;
import com.torsavia.videotomp3.MainActivity;

import freeringtonesforandroid.bestringtoneapp.ringtone.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** ContactAdapter in its one screen, ContactsActivity: the permission prompt, the contacts, the header. */
public class ContactAdapterTest extends AppTestCase {
    /** Rows of the device's contacts: name and custom ringtone (null: the default one). */
    static final List<String[]> CONTACTS = new ArrayList<>();

    /** The device's contacts provider, as far as the screen reads it. */
    public static class DeviceContacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < CONTACTS.size(); i++) {
                cursor.addRow(new Object[]{i + 1, CONTACTS.get(i)[0], null, CONTACTS.get(i)[1]});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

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

    private ContactsActivity open() {
        CONTACTS.clear();
        CONTACTS.add(new String[]{"Ann", "content://media/internal/audio/media/3"});
        CONTACTS.add(new String[]{"Bob", null});
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
        ContactsActivity.start(app, "/sdcard/Ringtones/Chime.mp3");
        ContactsActivity activity = Robolectric.buildActivity(ContactsActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        idle(100);
        return activity;
    }

    @Test
    public void afterTheContactsGrantListsThemAndTheHeaderDoesWhatItsButtonsSay() {
        ContactsActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.contacts_list);
        List<String> header = texts(list);
        assertTrue(header.containsAll(Arrays.asList(app.getString(R.string.k1), app.getString(R.string.iq))));
        assertEquals(1, list.getChildCount());

        list.findViewById(R.id.a0k).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_CONTACTS, request.requestedPermissions[0]);
        shadowOf(app).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        waitFor(() -> list.getChildCount() == 3);
        List<String> shown = texts(list);
        assertTrue(shown.containsAll(Arrays.asList("Ann", app.getString(R.string.contacts_own_ringtone),
                "Bob", app.getString(R.string.contacts_default_ringtone))));
        assertFalse(shown.contains(app.getString(R.string.k1)));

        // Refresh reads the contacts again.
        CONTACTS.add(new String[]{"Cid", null});
        list.findViewById(R.id.n8).performClick();
        waitFor(() -> list.getChildCount() == 4);
        // Create goes to the call screen tab, telling it the visit came from Manage.
        list.findViewById(R.id.ne).performClick();
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(2, main.getIntExtra("1Hql23fb", -1));
        assertEquals("Manage", main.getStringExtra("fB9i04pP6"));
        // More opens the device's contacts; close leaves the picker.
        list.findViewById(R.id.o1).performClick();
        assertEquals(ContactsContract.Contacts.CONTENT_URI, shadowOf(activity).getNextStartedActivity().getData());
        list.findViewById(R.id.of).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void onceAskedAndRefusedThePromptOpensTheAppSettings() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("firstRequestReadContactsPermission", true).apply();
        ContactsActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.contacts_list);
        TextView prompt = list.findViewById(R.id.a0k);
        assertEquals(app.getString(R.string.contacts_open_settings), prompt.getText().toString());
        assertEquals(app.getString(R.string.iq) + "\n\n" + app.getString(R.string.ir),
                ((TextView) list.findViewById(R.id.a0r)).getText().toString());
        prompt.performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(1, list.getChildCount());
    }
}
