/*
 * Wraps the file work the app needs. It gives the public ringtone, Movies and Pictures paths, does
 * existence checks, whole-file copies and text reads and writes, and saves into the gallery.
 * Gallery saves first insert a MediaStore row through insert(), then stream the bytes into that
 * row's URI, and delete the row if writing fails, so no empty entry is left behind. Failures never
 * throw to the caller: they come back as false or null.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;

/**
 * File helpers: the public ringtone, video and photo folders, copies, text files, and saving into
 * the gallery through MediaStore.
 */
public final class FileUtils {
    /** The folder name under the public Movies and Pictures folders. */
    private static final String APP_FOLDER = "Ringtones";

    private FileUtils() {
    }

    public static String getRingtoneDir() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES);
        // The ringtone folder is created on every call, so callers can write into the returned
        // path straight away; the video and photo paths are only computed.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static String getVideoDir() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), APP_FOLDER).getAbsolutePath();
    }

    public static String getPhotoDir() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), APP_FOLDER).getAbsolutePath();
    }

    public static boolean exists(String path) {
        // The isEmpty check covers null too, so a null path gives false instead of a File built
        // from null.
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /** A path that names an existing, non-empty file. */
    public static boolean isValidPath(String path) {
        // A zero-length file counts as invalid, so an empty leftover from a failed download is
        // never offered as a sound.
        return exists(path) && new File(path).length() > 0;
    }

    public static boolean copyFile(File src, File dst) {
        // try-with-resources closes both streams even when the copy fails; dst is created or
        // truncated as soon as it opens.
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            // On failure dst may be left partly written; only false is reported.
            return false;
        }
    }

    public static String readText(File file, String charset) {
        try {
            // Reads the whole file into memory at once; an unknown charset name throws from
            // Charset.forName rather than returning null.
            return new String(Files.readAllBytes(file.toPath()), Charset.forName(charset));
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean writeText(String text, File file, String charset) {
        // FileOutputStream truncates an existing file, so the text replaces the file's contents.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(Charset.forName(charset)));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Copies file into the gallery: type 1 is a video (Movies), anything else a picture. */
    public static Uri saveFileToGallery(Context context, File file, String name, int type) {
        // Only 1 selects the video path; every other type, including 0, is treated as a JPEG
        // picture.
        boolean video = type == 1;
        Uri uri = insert(context, name, video ? "video/mp4" : "image/jpeg", video);
        // A null URI means MediaStore refused the insert, and nothing was written.
        if (uri == null) {
            return null;
        }
        ContentResolver resolver = context.getContentResolver();
        try (InputStream in = new FileInputStream(file); OutputStream out = resolver.openOutputStream(uri)) {
            copy(in, out);
        } catch (IOException | NullPointerException e) {
            // openOutputStream can return null, and writing to it then throws
            // NullPointerException; either failure removes the row inserted above.
            resolver.delete(uri, null, null);
            return null;
        }
        return uri;
    }

    /** Writes bitmap into the gallery's Pictures as a quality-100 JPEG. */
    public static Uri saveBitmapToGallery(Context context, Bitmap bitmap, String name) {
        Uri uri = insert(context, name, "image/jpeg", false);
        if (uri == null) {
            return null;
        }
        ContentResolver resolver = context.getContentResolver();
        try (OutputStream out = resolver.openOutputStream(uri)) {
            // The compress call's boolean result is not checked, so the URI is returned even if
            // encoding produced nothing.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException | NullPointerException e) {
            resolver.delete(uri, null, null);
            return null;
        }
        return uri;
    }

    private static Uri insert(Context context, String name, String mimeType, boolean video) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        // RELATIVE_PATH places the file in a Ringtones subfolder of Movies or Pictures, matching
        // getVideoDir and getPhotoDir.
        values.put(MediaStore.MediaColumns.RELATIVE_PATH,
                (video ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES) + "/" + APP_FOLDER);
        Uri collection = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        return context.getContentResolver().insert(collection, values);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // 8192-byte chunks, copied until read reports end of stream (-1) with the > 0 test.
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }
}
