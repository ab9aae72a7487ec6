/*
 * Tests ContactAdapter inside ContactsActivity. open installs the fake providers, gives contact 1
 * a ringtone of its own, starts the picker for one file path from the application and builds it
 * from the started intent. The list's first row is a header with buttons. Before the contacts
 * grant, it is the only row; after the grant, one row per fake contact follows, read again on
 * refresh. The second test marks the permission as asked before, so the header prompt changes from
 * a request to a link to the app settings.
 */
package com.torsavia.videotomp3.ringtone.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torsavia.videotomp3.AppTestCase;
import com.torsavia.videotomp3.ContactsActivity;
import com.torsavia.videotomp3.MainActivity;
import com.torsavia.videotomp3.ringtone.DeviceProviders;

import freeringtonesforandroid.bestringtoneapp.ringtone.R;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** ContactAdapter in its one screen, ContactsActivity: the permission prompt, the contacts, the header. */
public class ContactAdapterTest extends AppTestCase {
    /**
     * Kept in a field so a test can add contacts after the activity is built.
     */
    private DeviceProviders device;

    private final Application app = RuntimeEnvironment.getApplication();

    private ContactsActivity open() {
        device = DeviceProviders.install();
        // Contact 1 gets its own ringtone, so Ada shows contacts_own_ringtone while Bob shows the
        // default.
        device.contactRingtones.put(1L, "content://media/internal/audio/media/3");
        ContactsActivity.start(app, "/sdcard/Ringtones/Chime.mp3");
        ContactsActivity activity = Robolectric.buildActivity(ContactsActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // Lets the list bind its header before the test reads it.
        idle(100);
        return activity;
    }

    @Test
    public void afterTheContactsGrantListsThemAndTheHeaderDoesWhatItsButtonsSay() {
        ContactsActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.contacts_list);
        // Before the grant only the header is bound, holding k1 and iq.
        List<String> header = texts(list);
        assertTrue(header.containsAll(Arrays.asList(app.getString(R.string.k1), app.getString(R.string.iq))));
        assertEquals(1, list.getChildCount());

        // The a0k prompt requests READ_CONTACTS first; the result reports both requested
        // permissions as granted.
        list.findViewById(R.id.a0k).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_CONTACTS, request.requestedPermissions[0]);
        shadowOf(app).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Three children: the header and the two fake contacts. k1 is gone from the header after
        // the grant.
        waitFor(() -> list.getChildCount() == 3);
        List<String> shown = texts(list);
        assertTrue(shown.containsAll(Arrays.asList("Ada", app.getString(R.string.contacts_own_ringtone),
                "Bob", app.getString(R.string.contacts_default_ringtone))));
        assertFalse(shown.contains(app.getString(R.string.k1)));

        // Refresh reads the contacts again.
        device.contacts.add("Cid");
        // n8 reloads the contacts, so the newly added Cid gives four children.
        list.findViewById(R.id.n8).performClick();
        waitFor(() -> list.getChildCount() == 4);
        // Create goes to the call screen tab, telling it the visit came from Manage.
        list.findViewById(R.id.ne).performClick();
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // MainActivity receives 2 and "Manage" under its two extra keys.
        assertEquals(2, main.getIntExtra("1Hql23fb", -1));
        assertEquals("Manage", main.getStringExtra("fB9i04pP6"));
        // More opens the device's contacts; close leaves the picker.
        list.findViewById(R.id.o1).performClick();
        // o1 opens the device's contacts URI, and of finishes the picker.
        assertEquals(ContactsContract.Contacts.CONTENT_URI, shadowOf(activity).getNextStartedActivity().getData());
        list.findViewById(R.id.of).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void onceAskedAndRefusedThePromptOpensTheAppSettings() {
        // This flag marks the permission as already asked, so the picker treats it as refused
        // before.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("firstRequestReadContactsPermission", true).apply();
        ContactsActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.contacts_list);
        TextView prompt = list.findViewById(R.id.a0k);
        // The prompt then reads contacts_open_settings, and a0r joins iq and ir with a blank line.
        assertEquals(app.getString(R.string.contacts_open_settings), prompt.getText().toString());
        assertEquals(app.getString(R.string.iq) + "\n\n" + app.getString(R.string.ir),
                ((TextView) list.findViewById(R.id.a0r)).getText().toString());
        prompt.performClick();
        // The tap opens the app's details settings and asks nothing, so the list still holds only
        // the header.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(1, list.getChildCount());
    }
}
