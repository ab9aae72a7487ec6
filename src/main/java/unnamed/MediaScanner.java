/*
 * Copies tracks into shared storage, registers audio with MediaStore, and points system sounds or
 * contacts at the result. getAudioUri is the common step: it validates the file and returns a
 * MediaStore URI flagged for one kind, reusing an existing row. setRingtone and setContactRingtone
 * then hand that URI to RingtoneManager or the contacts provider. The system-event sounds skip
 * MediaStore and are stored as file paths in preferences.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.torsavia.videotomp3.ringtone.bean.TrackInfo;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Puts tracks where the system can use them: copies a track into the public ringtone folder, adds
 * an audio file to MediaStore and makes it the default ringtone, alarm or notification sound or a
 * contact's ringtone, and stores the sounds played on battery low, fully charged and Wi-Fi
 * connected (SystemSoundReceiver plays them). A successful setting posts SoundSetEvent on the event
 * bus; call these on the main thread.
 */
public final class MediaScanner {
    /** The setRingtone targets, by their code 0, 1 and 2. */
    private static final int[] RINGTONE_TYPES = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_ALARM, RingtoneManager.TYPE_NOTIFICATION};
    /**
     * Public folder per sound kind, indexed like RINGTONE_TYPES; used as RELATIVE_PATH from API
     * 29.
     */
    private static final String[] RINGTONE_FOLDERS = {Environment.DIRECTORY_RINGTONES, Environment.DIRECTORY_ALARMS, Environment.DIRECTORY_NOTIFICATIONS};
    /**
     * MediaStore flag columns in the same order, so each index marks the row as that kind of
     * sound.
     */
    private static final String[] RINGTONE_FLAGS = {MediaStore.Audio.Media.IS_RINGTONE, MediaStore.Audio.Media.IS_ALARM, MediaStore.Audio.Media.IS_NOTIFICATION};

    private MediaScanner() {
    }

    /**
     * Copies the track's file (its downloaded file, else its bundled asset) to fileName in the
     * ringtone folder. Returns the copy's path, or null when there is nothing to copy or the copy
     * fails.
     */
    public static String copyToLocal(Context context, TrackInfo track) {
        // The file name is also the asset name and the target name, so without it there is nothing
        // to read or write.
        if (track == null || TextUtils.isEmpty(track.fileName)) {
            return null;
        }
        File target = new File(FileUtils.getRingtoneDir() + "/" + track.fileName);
        // fileName may contain subfolders, so the target's own parent is created, not just the
        // ringtone folder.
        target.getParentFile().mkdirs();
        // A downloaded file wins over the bundled asset; if neither exists, opening the asset
        // throws and the method returns null.
        try (InputStream in = FileUtils.exists(track.localFilePath)
                ? new FileInputStream(track.localFilePath) : context.getAssets().open(track.fileName);
             OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A failed copy deletes the partial target, so a truncated file is never left in the
            // ringtone folder.
            target.delete();
            return null;
        }
        // The scan runs only after the streams are closed, so the scanner sees the complete file.
        scanFile(context, target.getAbsolutePath());
        return target.getAbsolutePath();
    }

    /**
     * Makes the audio file at path the default sound of one kind: 0 ringtone, 1 alarm,
     * 2 notification. Needs the write-settings permission.
     */
    public static boolean setRingtone(Context context, String path, int type) {
        // Codes outside 0 to 2 would index past the arrays, so they are rejected first.
        if (type < 0 || type > 2) {
            return false;
        }
        Uri uri = getAudioUri(context, path, type);
        if (uri == null) {
            return false;
        }
        try {
            // Writing the system default needs the write-settings permission; without it a
            // SecurityException comes back as false.
            RingtoneManager.setActualDefaultRingtoneUri(context, RINGTONE_TYPES[type], uri);
        } catch (SecurityException | IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
        // The event is posted only after the setting was written.
        EventBus.getDefault().post(new SoundSetEvent());
        return true;
    }

    /**
     * Stores (enabled) or clears the sound played on an event: 8 battery low, 9 fully charged,
     * 10 Wi-Fi connected.
     */
    public static boolean setAsSystemSound(Context context, String path, int type, boolean enabled) {
        if (type < 8 || type > 10) {
            return false;
        }
        // Disabling only removes the stored path: no path check, no receiver registration and no
        // event.
        if (!enabled) {
            Preferences.remove(SystemSoundReceiver.soundKey(type));
            return true;
        }
        // A missing or empty file is refused before anything is stored.
        if (!FileUtils.isValidPath(path)) {
            return false;
        }
        Preferences.putString(SystemSoundReceiver.soundKey(type), path);
        // Registering here starts the playback of the stored sound as soon as it is saved.
        SystemSoundReceiver.register(context);
        EventBus.getDefault().post(new SoundSetEvent());
        return true;
    }

    /**
     * Makes the audio file at path the ringtone of one contact. Needs the write-contacts
     * permission.
     */
    public static boolean setContactRingtone(Context context, String path, long contactId) {
        // Type 0 reuses the ringtone folder and the IS_RINGTONE flag for contact ringtones.
        Uri uri = getAudioUri(context, path, 0);
        if (uri == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, uri.toString());
        try {
            Uri contact = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
            // Zero updated rows means no contact with that id exists, which counts as failure.
            if (context.getContentResolver().update(contact, values, null, null) <= 0) {
                return false;
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        }
        EventBus.getDefault().post(new SoundSetEvent());
        return true;
    }

    /** Asks the media scanner to index a new file, so it shows in other apps. */
    public static void scanFile(Context context, String path) {
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
    }

    /**
     * The MediaStore entry of the audio file at path, flagged for the given sound kind (0
     * ringtone, also used for contacts, 1 alarm, 2 notification). Below API 29 the file is indexed
     * where it is; from 29 a copy is written into the kind's public folder. An entry made earlier
     * is reused.
     */
    static Uri getAudioUri(Context context, String path, int type) {
        // Also rejects null, missing and zero-length files.
        if (!FileUtils.isValidPath(path)) {
            return null;
        }
        File file = new File(path);
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, DurationFormatter.getFileName(path));
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType(file.getName()));
        // Only the chosen kind's flag is set; the other flags of a reused row are not changed.
        values.put(RINGTONE_FLAGS[type], true);
        Uri collection;
        String selection;
        String[] args;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The trailing slash matters: the lookup below compares RELATIVE_PATH by exact text,
            // and MediaStore stores the value with a trailing slash.
            String folder = RINGTONE_FOLDERS[type] + "/";
            collection = MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, folder);
            // From API 29 a row is identified by file name and folder, since a file's path is no
            // longer its key.
            selection = MediaStore.MediaColumns.DISPLAY_NAME + "=? AND " + MediaStore.MediaColumns.RELATIVE_PATH + "=?";
            args = new String[]{file.getName(), folder};
        } else {
            // Below API 29 the row is found by its absolute DATA path, and the file is indexed
            // where it already is.
            collection = MediaStore.Audio.Media.getContentUriForPath(path);
            values.put(MediaStore.MediaColumns.DATA, path);
            selection = MediaStore.MediaColumns.DATA + "=?";
            args = new String[]{path};
        }
        try {
            Uri existing = findAudio(resolver, collection, selection, args);
            if (existing != null) {
                // A reused row only gets its columns refreshed; on API 29 and up its stored copy
                // is not rewritten, so it keeps the bytes of the first copy.
                resolver.update(existing, values, null, null);
                return existing;
            }
            Uri uri = resolver.insert(collection, values);
            // Below API 29 the inserted row points at the existing file, so there is nothing to
            // copy.
            if (uri != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                try (InputStream in = new FileInputStream(file); OutputStream out = resolver.openOutputStream(uri)) {
                    // A null stream means nothing can be written into the new row, so no URI is
                    // returned.
                    if (out == null) {
                        return null;
                    }
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                }
            }
            return uri;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Uri findAudio(ContentResolver resolver, Uri collection, String selection, String[] args) {
        try (Cursor cursor = resolver.query(collection, new String[]{MediaStore.MediaColumns._ID}, selection, args, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // Builds the item URI from the first matching row's _ID; any further matches are
                // ignored.
                return Uri.withAppendedPath(collection, String.valueOf(cursor.getLong(0)));
            }
        }
        return null;
    }

    private static String mimeType(String fileName) {
        // Spaces become underscores because getFileExtensionFromUrl returns an empty extension for
        // names with characters it doesn't accept, such as spaces, so "my song.mp3" still yields
        // "mp3".
        String extension = MimeTypeMap.getFileExtensionFromUrl(fileName.replace(' ', '_'));
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        // An unknown or missing extension, as in "tone", falls back to audio/mpeg.
        return type != null ? type : "audio/mpeg";
    }
}
