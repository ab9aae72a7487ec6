/*
 * Serves the MediaStore and contacts authorities from a single provider object, so a test can read
 * back what the app did through its public fields. Inserts fill audio and written, queries answer
 * only for contacts, and an update to a contact stores the custom ringtone that the next query
 * returns.
 */
package com.torsavia.videotomp3.ringtone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * The device's MediaStore and contacts providers, which Robolectric has not: audio rows are
 * inserted (their values and written bytes kept), the contacts are listed (Ada (1) and Bob (2)
 * unless a test changes them), and a contact's custom ringtone is stored.
 */
public class DeviceProviders extends ContentProvider {
    /**
     * Holds one ContentValues per insert, in order; the row id handed back is the list size after
     * the add, so the first insert gets id 1.
     */
    public final List<ContentValues> audio = new ArrayList<>();
    /**
     * Runs parallel to audio: written.get(i) holds the bytes the app wrote to the row returned for
     * audio.get(i).
     */
    public final List<ByteArrayOutputStream> written = new ArrayList<>();
    /**
     * Maps a contact id to the CUSTOM_RINGTONE string last stored by update; an id with no entry
     * reads back as null.
     */
    public final Map<Long, String> contactRingtones = new HashMap<>();
    /**
     * Names are listed by position: index 0 is id 1 (Ada) and index 1 is id 2 (Bob). The list is a
     * mutable copy, so a test can add or remove contacts.
     */
    public final List<String> contacts = new ArrayList<>(List.of("Ada", "Bob"));

    public static DeviceProviders install() {
        // Robolectric creates the provider under the MediaStore authority, and the same instance
        // is then registered for contacts, so both share its lists.
        DeviceProviders providers = Robolectric.setupContentProvider(DeviceProviders.class, MediaStore.AUTHORITY);
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, providers);
        return providers;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // Any uri outside contacts, MediaStore audio included, gets a null cursor.
        if (!ContactsContract.AUTHORITY.equals(uri.getAuthority())) {
            return null;
        }
        // Columns come from the caller's projection, and each row supplies four values.
        // MatrixCursor rejects a row of a different length, so the projection must name four
        // columns in the order id, name, an always-null third, ringtone.
        MatrixCursor cursor = new MatrixCursor(projection);
        for (long id = 1; id <= contacts.size(); id++) {
            // Ids are 1-based, hence the id - 1 index; the ringtone is null until an update sets
            // one for that id.
            cursor.addRow(new Object[]{id, contacts.get((int) id - 1), null, contactRingtones.get(id)});
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        audio.add(values);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        written.add(bytes);
        // The id is the audio count after the add, so the second insert on a uri returns that uri
        // with /2 appended.
        Uri row = ContentUris.withAppendedId(uri, audio.size());
        // Registers the buffer as the output stream for the new row, so opening an output stream
        // on the returned uri writes into written.
        Shadows.shadowOf(getContext().getContentResolver()).registerOutputStream(row, bytes);
        return row;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        if (ContactsContract.AUTHORITY.equals(uri.getAuthority())) {
            // The id is parsed from the contact uri's last segment, and only the CUSTOM_RINGTONE
            // value is kept; other values are dropped.
            contactRingtones.put(ContentUris.parseId(uri), values.getAsString(ContactsContract.Contacts.CUSTOM_RINGTONE));
        }
        // Reports one changed row for any uri, including MediaStore updates that store nothing.
        return 1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // Every uri reports the same audio type.
        return "audio/x-wav";
    }
}
