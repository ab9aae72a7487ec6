/*
 * Builds the photo list off the main thread on the shared background executor, then posts onLoaded
 * or onFailed back to the main thread. On API 29 and newer it asks MediaStore for images whose
 * relative path is Pictures/<photo dir name>/, newest added first. Below that it lists the photo
 * directory's files directly, newest modified first. Either way each image becomes a PhotoBean
 * whose id comes from PhotoIdUtils.toLocalId on the file name and whose two URLs are the image's
 * URI.
 */
package unnamed;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.torsavia.videotomp3.application.AppContextWrapper;
import com.torsavia.videotomp3.network.bean.PhotoBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lists the wallpapers this app saved to the gallery (Pictures/Ringtones), newest first, as local
 * PhotoBeans whose images are the saved files.
 */
public class SavedPhotoLoader {

    public interface Callback {
        void onFailed();

        void onLoaded(ArrayList savedPhotos);
    }

    private static final SavedPhotoLoader INSTANCE = new SavedPhotoLoader();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static SavedPhotoLoader getInstance() {
        return INSTANCE;
    }

    public void load(Callback callback) {
        AppExecutors.backgroundExecutor.execute(() -> {
            ArrayList<PhotoBean> photos;
            try {
                // Only RuntimeExceptions become onFailed; an empty result from either path still
                // arrives through onLoaded as an empty list.
                photos = Build.VERSION.SDK_INT >= 29 ? queryGallery(AppContextWrapper.getAppContext()) : listFolder();
            } catch (RuntimeException e) {
                e.printStackTrace();
                main.post(callback::onFailed);
                return;
            }
            // The loader keeps no reference to the list after posting, so the callback may hold
            // and change it.
            main.post(() -> callback.onLoaded(photos));
        });
    }

    private ArrayList<PhotoBean> queryGallery(Context context) {
        ArrayList<PhotoBean> photos = new ArrayList<>();
        Uri collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME};
        // Only the last path segment of the photo directory is used, matching the Pictures/<name>/
        // relative path MediaStore records for saved images.
        String folder = new File(FileUtils.getPhotoDir()).getName();
        try (Cursor cursor = context.getContentResolver().query(collection, columns,
                MediaStore.MediaColumns.RELATIVE_PATH + "=?", new String[]{"Pictures/" + folder + "/"},
                MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
            // A null cursor yields an empty list rather than a failure.
            while (cursor != null && cursor.moveToNext()) {
                // The content URI is the collection URI with the row's _ID appended; e.g. id 17
                // gives .../images/media/17.
                Uri uri = ContentUris.withAppendedId(collection, cursor.getLong(0));
                photos.add(toPhoto(cursor.getString(1), uri.toString()));
            }
        }
        return photos;
    }

    private ArrayList<PhotoBean> listFolder() {
        ArrayList<PhotoBean> photos = new ArrayList<>();
        // Empty files are skipped; listFiles returns null when the directory is missing or
        // unreadable.
        File[] files = new File(FileUtils.getPhotoDir()).listFiles(file -> file.isFile() && file.length() > 0);
        if (files == null) {
            return photos;
        }
        // Comparing b to a sorts the largest lastModified, the newest file, first.
        Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        for (File file : files) {
            photos.add(toPhoto(file.getName(), Uri.fromFile(file).toString()));
        }
        return photos;
    }

    private PhotoBean toPhoto(String name, String uri) {
        PhotoBean photo = new PhotoBean();
        photo.setId(PhotoIdUtils.toLocalId(name));
        photo.setUrl(uri);
        photo.setFullScreenUrl(uri);
        return photo;
    }
}
