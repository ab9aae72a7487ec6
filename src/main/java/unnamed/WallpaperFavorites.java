/*
 * Keeps the user's liked and acted-on wallpapers in two id-keyed maps, one for photos and one for
 * videos, and mirrors each map to a JSON file in the app's files directory. startLoad runs
 * loadFavorites on the background executor, which reads both files, marks downloaded entries and
 * posts the maps to applyLoadedFavorites, or posts notifyLoadFailed. The mutators keep an entry
 * only while it is liked or has a non-empty operate string, which is a comma-joined list of type
 * codes. They also stamp sort with the current time so the list getters can order entries newest
 * first.
 */
package unnamed;

import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.torsavia.videotomp3.application.AppContextWrapper;
import com.torsavia.videotomp3.network.bean.BaseWallpaperBean;
import com.torsavia.videotomp3.network.bean.PhotoBean;
import com.torsavia.videotomp3.network.bean.UnsplashPhoto;
import com.torsavia.videotomp3.network.bean.VideoBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class WallpaperFavorites {
    /**
     * Photo beans keyed by id; this starts empty and applyLoadedFavorites replaces it once the
     * file has been read.
     */
    private ArrayMap photoFavorites = new ArrayMap<String, PhotoBean>(8);
    /**
     * Video beans keyed by id, under the same rules as the photo map.
     */
    private ArrayMap videoFavorites = new ArrayMap<String, VideoBean>(8);

    /**
     * Returns the one shared instance held by InstanceHolder.
     */
    public static WallpaperFavorites getInstance() {
        return InstanceHolder.get();
    }

    /**
     * Hears how a load ended: onLoaded after the maps are in place, onLoadFailed otherwise; both
     * are posted through runOnMain.
     */
    public interface Listener {
        void onLoaded();

        void onLoadFailed();
    }

    // Older files stored UnsplashPhoto entries, recognizable by their "created_at" field.
    private boolean isLegacyFormat(String text) {
        // Only the first entry is checked. An empty object, or text that is not JSON, gives false,
        // and the PhotoBean parse then handles the text or throws on it.
        try {
            JSONObject json = new JSONObject(text);
            Iterator<String> keys = json.keys();
            if (keys.hasNext()) {
                String firstKey = keys.next();
                JSONObject firstObj = json.optJSONObject(firstKey);
                return !TextUtils.isEmpty(firstObj.optString("created_at", null));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    private ArrayMap parsePhotoFavorites(String data) {
        if (isLegacyFormat(data)) {
            // Each legacy entry is converted, keeps its id as key and is marked liked; the file is
            // then rewritten in PhotoBean form before the map is returned.
            ArrayMap<String, UnsplashPhoto> map = new Gson().fromJson(data, new TypeToken<ArrayMap<String, UnsplashPhoto>>() {
            }.getType());
            ArrayMap result = new ArrayMap<String, PhotoBean>(16);
            Set<String> keySet = map.keySet();
            for (String id : keySet) {
                BaseWallpaperBean base = BeanConverter.fromUnsplashPhoto(map.get(id));
                base.setLocalLike(true);
                result.put(id, base);
            }
            savePhotoFavorites(result);
            return result;
        }
        // Current format: a JSON object of id to PhotoBean fields; a JsonParseException from here
        // reaches loadFavorites.
        return new Gson().fromJson(data, new TypeToken<ArrayMap<String, PhotoBean>>() {
        }.getType());
    }

    /**
     * Returns null when the file is missing or its text is empty, so loadFavorites treats both as
     * no saved photos.
     */
    private String readPhotoFavorData() {
        String data = null;
        File file = new File(AppContextWrapper.getInstance().getFilesDir(), "wallpaperFavorData");
        if (!file.exists()) {
            return null;
        }
        data = FileUtils.readText(file, "utf-8");
        if (TextUtils.isEmpty(data)) {
            data = null;
        }
        return data;
    }

    /**
     * Same as readPhotoFavorData, for the video file.
     */
    private String readVideoFavorData() {
        String data = null;
        File file = new File(AppContextWrapper.getInstance().getFilesDir(), "videoWallpaperFavorData");
        if (!file.exists()) {
            return null;
        }
        data = FileUtils.readText(file, "utf-8");
        if (TextUtils.isEmpty(data)) {
            data = null;
        }
        return data;
    }

    /**
     * isPhotoDownloaded reads this flag rather than the operate string, so it is set before the
     * map is published. contains tests the whole joined string, so an operate string of 3,1
     * counts.
     */
    private void markPhotosDownloaded(ArrayMap<String, PhotoBean> photoMap) {
        if (photoMap != null && photoMap.size() > 0) {
            Set<Map.Entry<String, PhotoBean>> entries = photoMap.entrySet();
            for (Map.Entry<String, PhotoBean> entry : entries) {
                String operate = entry.getValue().getUserOperate();
                if (operate.contains("1")) {
                    entry.getValue().setDownloaded(true);
                }
            }
        }
    }

    /**
     * For videos, type 1 or type 4 marks the bean downloaded, the same rule addVideoOperate
     * follows.
     */
    private void markVideosDownloaded(ArrayMap<String, VideoBean> videoMap) {
        if (videoMap != null && videoMap.size() > 0) {
            Set<Map.Entry<String, VideoBean>> entries = videoMap.entrySet();
            for (Map.Entry<String, VideoBean> entry : entries) {
                String operate = entry.getValue().getUserOperate();
                if (operate.contains("1") ||
                        operate.contains("4")) {
                    entry.getValue().setDownloaded(true);
                }
            }
        }
    }

    /**
     * A null map leaves the current one in place, while a loaded map replaces the in-memory one
     * outright. Clearing loading lets the next startLoad begin a new load.
     */
    private void applyLoadedFavorites(ArrayMap photoMap, ArrayMap videoMap) {
        loaded = true;
        loading.set(false);
        if (photoMap != null) {
            photoFavorites = photoMap;
        }
        if (videoMap != null) {
            videoFavorites = videoMap;
        }
        if (listener != null) {
            listener.onLoaded();
        }
    }

    /**
     * loaded becomes true on failure too, so isLoaded says that a load ended, not that it
     * succeeded.
     */
    private void notifyLoadFailed() {
        loaded = true;
        loading.set(false);
        if (listener != null) {
            listener.onLoadFailed();
        }
    }

    /**
     * Failure goes through runOnMain, the same path a success takes.
     */
    private void postNotifyFailed() {
        AppContextWrapper.getInstance().runOnMain(() -> notifyLoadFailed());
    }

    /**
     * The two files are parsed independently. A parse error posts a failure and leaves that map
     * null, but the other file is still read, so a listener can hear onLoadFailed and then
     * onLoaded. Example: with no photo file and a valid video file, photoMap stays null, videoMap
     * is set, and only onLoaded is posted.
     */
    void loadFavorites() {
        ArrayMap photoMap = null;
        ArrayMap videoMap = null;
        String photoData = readPhotoFavorData();
        if (!TextUtils.isEmpty(photoData)) {
            try {
                photoMap = parsePhotoFavorites(photoData);
            } catch (JsonParseException e) {
                e.printStackTrace();
                Log.e("wallpaper", "convert data from file error");
                postNotifyFailed();
            }
        }

        String videoData = readVideoFavorData();
        if (!TextUtils.isEmpty(videoData)) {
            try {
                videoMap = new Gson().fromJson(videoData, new TypeToken<ArrayMap<String, VideoBean>>() {
                }.getType());
            } catch (JsonParseException e) {
                e.printStackTrace();
                Log.e("wallpaper", "convert video data from file error=" + e.getLocalizedMessage());
                postNotifyFailed();
            }
        }

        // Neither map came out (no files, empty files or parse errors), so the current maps stay
        // and a failure is posted.
        if (photoMap == null && videoMap == null) {
            postNotifyFailed();
            return;
        }
        markPhotosDownloaded(photoMap);
        markVideosDownloaded(videoMap);
        // Effectively final copies, so the lambda can capture them.
        ArrayMap finalPhotoMap = photoMap;
        ArrayMap finalVideoMap = videoMap;
        AppContextWrapper.getInstance().runOnMain(() -> applyLoadedFavorites(finalPhotoMap, finalVideoMap));
    }

    /**
     * The saves run on the io executor while the main thread changes the maps; the two saves and
     * the methods that change a map hold this object's lock, so a map is never serialised while
     * it changes.
     */
    private synchronized void savePhotoFavorites(ArrayMap<String, PhotoBean> map) {
        // The type token fixes the JSON shape to the id-keyed object of PhotoBean fields that
        // parsePhotoFavorites reads back.
        String json = new Gson().toJson(map, new TypeToken<ArrayMap<String, PhotoBean>>() {
        }.getType());
        File file = new File(AppContextWrapper.getInstance().getFilesDir(), "wallpaperFavorData");
        FileUtils.writeText(json, file, "utf-8");
    }

    /**
     * Same as savePhotoFavorites, for the video map and file.
     */
    private synchronized void saveVideoFavorites(ArrayMap<String, VideoBean> map) {
        String json = new Gson().toJson(map, new TypeToken<ArrayMap<String, VideoBean>>() {
        }.getType());
        File file = new File(AppContextWrapper.getInstance().getFilesDir(), "videoWallpaperFavorData");
        FileUtils.writeText(json, file, "utf-8");
    }

    /**
     * Reads the field when the io task runs, not when it was queued, so the newest map is written.
     */
    private void runSavePhotoFavorites() {
        savePhotoFavorites(photoFavorites);
    }

    private void runSaveVideoFavorites() {
        saveVideoFavorites(videoFavorites);
    }

    /**
     * The tasks queued by setPhotoLocalLike and addPhotoOperate; like runSavePhotoFavorites, they
     * read the field at run time.
     */
    private void persistPhotoFavoritesAfterLike() {
        savePhotoFavorites(photoFavorites);
    }

    private void persistPhotoFavoritesAfterDownload() {
        savePhotoFavorites(photoFavorites);
    }

    private void persistVideoFavorites() {
        saveVideoFavorites(videoFavorites);
    }

    /**
     * A call made while a load is running (MyApp starts one) starts none, but its listener hears
     * when that load ends. The loading flag is cleared by applyLoadedFavorites or notifyLoadFailed.
     */
    public void startLoad(Listener listener) {
        // Only one listener is kept; a later call replaces the earlier one even when no new load
        // starts.
        this.listener = listener;
        if (loading.get()) {
            return;
        }
        loading.set(true);
        AppExecutors.backgroundExecutor.execute(() -> loadFavorites());
    }

    /**
     * Only the stored bean changes, and the passed bean supplies just its id. An entry with no
     * operate string is dropped, and any other entry stays with the like flag off. An unknown id
     * changes nothing, and no save is queued here.
     */
    public synchronized void cancelPhotoLike(PhotoBean photoBean) {
        BaseWallpaperBean localPhotoBean = (PhotoBean) photoFavorites.get(photoBean.getId());
        if (localPhotoBean == null) {
            return;
        }
        localPhotoBean.setLocalLike(false);
        if (TextUtils.isEmpty(localPhotoBean.getUserOperate())) {
            photoFavorites.remove(localPhotoBean.getId());
        } else {
            photoFavorites.put(localPhotoBean.getId(), localPhotoBean);
        }
    }

    /**
     * The load still finishes and updates the flags, but nothing is notified.
     */
    public void detachListener() {
        if (listener != null) {
            listener = null;
        }
    }

    /**
     * Rebuilds the stored operate list without type and sets it on the passed bean, which then
     * replaces the stored one. Example: stored 1,3 with type 1 gives 3, then 3. A stored string
     * equal to type, or a missing entry, gives the empty string, and the entry is then dropped
     * unless the passed bean is liked.
     */
    public synchronized void removePhotoOperate(PhotoBean photoBean, String type) {
        PhotoBean localPhotoBean = (PhotoBean) photoFavorites.get(photoBean.getId());
        StringBuilder newOperate = new StringBuilder();
        if (localPhotoBean != null && !TextUtils.isEmpty(localPhotoBean.getUserOperate())) {
            String userOperate = localPhotoBean.getUserOperate();
            if (!type.equals(userOperate)) {
                String[] array = userOperate.split(",");
                for (String item : array) {
                    if (!item.equals(type)) {
                        newOperate.append(item);
                        newOperate.append(",");
                    }
                }
            }
        }
        String str = newOperate.toString();
        // Each kept item was followed by a comma, so a non-empty result always ends with one, and
        // it is cut off here.
        if (!TextUtils.isEmpty(str) && str.lastIndexOf(",") == newOperate.length() - 1) {
            str = str.substring(0, newOperate.length() - 1);
        }
        photoBean.setUserOperate(str);
        if (TextUtils.isEmpty(str) && !photoBean.isLocalLike()) {
            photoFavorites.remove(photoBean.getId());
        } else {
            photoFavorites.put(photoBean.getId(), photoBean);
        }
    }

    /**
     * Video counterpart of cancelPhotoLike.
     */
    public synchronized void cancelVideoLike(VideoBean videoBean) {
        BaseWallpaperBean localVideoBean = (VideoBean) videoFavorites.get(videoBean.getId());
        if (localVideoBean == null) {
            return;
        }
        localVideoBean.setLocalLike(false);
        if (TextUtils.isEmpty(localVideoBean.getUserOperate())) {
            videoFavorites.remove(localVideoBean.getId());
        } else {
            videoFavorites.put(localVideoBean.getId(), localVideoBean);
        }
    }

    /**
     * Video counterpart of removePhotoOperate; the same example applies.
     */
    public synchronized void removeVideoOperate(VideoBean videoBean, String type) {
        VideoBean localVideoBean = (VideoBean) videoFavorites.get(videoBean.getId());
        StringBuilder newOperate = new StringBuilder();
        if (localVideoBean != null && !TextUtils.isEmpty(localVideoBean.getUserOperate())) {
            String userOperate = localVideoBean.getUserOperate();
            if (!type.equals(userOperate)) {
                String[] array = userOperate.split(",");
                for (String item : array) {
                    if (!item.equals(type)) {
                        newOperate.append(item);
                        newOperate.append(",");
                    }
                }
            }
        }
        String str = newOperate.toString();
        if (!TextUtils.isEmpty(str) && str.lastIndexOf(",") == newOperate.length() - 1) {
            str = str.substring(0, newOperate.length() - 1);
        }
        videoBean.setUserOperate(str);
        if (TextUtils.isEmpty(str) && !videoBean.isLocalLike()) {
            videoFavorites.remove(videoBean.getId());
        } else {
            videoFavorites.put(videoBean.getId(), videoBean);
        }
    }

    /**
     * Uses the stored bean when one exists, so its operate string and downloaded flag survive;
     * otherwise it uses the passed bean. Liking stamps sort with the current time, which moves the
     * photo to the front of getLikedPhotos. Unliking drops the entry unless it has operate types.
     * Every call queues a save of the whole photo map.
     */
    public synchronized void setPhotoLocalLike(PhotoBean data, boolean isLike) {
        BaseWallpaperBean localPhotoBean = (PhotoBean) photoFavorites.get(data.getId());
        BaseWallpaperBean photoBean = localPhotoBean != null ? localPhotoBean : data;
        if (isLike) {
            photoBean.setSort(System.currentTimeMillis());
            photoBean.setLocalLike(true);
            photoFavorites.put(photoBean.getId(), photoBean);
        } else {
            photoBean.setLocalLike(false);
            if (TextUtils.isEmpty(photoBean.getUserOperate())) {
                photoFavorites.remove(photoBean.getId());
            } else {
                photoFavorites.put(data.getId(), photoBean);
            }
        }
        AppExecutors.ioExecutor.execute(() -> persistPhotoFavoritesAfterLike());
    }

    /**
     * sort is stamped on the passed bean first, even if the method then returns early. When the
     * stored list already holds type, nothing else changes and no save is queued. Example: stored
     * 1 with type 3 gives 1,3; nothing stored with type 1 gives 1 and marks the bean downloaded.
     * The passed bean then replaces the stored one.
     */
    public synchronized void addPhotoOperate(PhotoBean photoBean, String type) {
        photoBean.setSort(System.currentTimeMillis());
        PhotoBean localPhotoBean = (PhotoBean) photoFavorites.get(photoBean.getId());
        String newOperate = "";
        if (localPhotoBean != null && !TextUtils.isEmpty(localPhotoBean.getUserOperate())) {
            newOperate = localPhotoBean.getUserOperate();
            String[] array = newOperate.split(",");
            for (String item : array) {
                if (item.equals(type)) {
                    return;
                }
            }
        }
        if (TextUtils.isEmpty(newOperate)) {
            newOperate = type;
        } else {
            newOperate += "," + type;
        }
        photoBean.setUserOperate(newOperate);
        if ("1".equals(type)) {
            photoBean.setDownloaded(true);
        }
        photoFavorites.put(photoBean.getId(), photoBean);
        AppExecutors.ioExecutor.execute(() -> persistPhotoFavoritesAfterDownload());
    }

    /**
     * As setPhotoLocalLike; the passed bean's flag follows too, since its caller reads the next
     * toggle from it while the stored bean may be another object (one loaded from the file).
     */
    public synchronized void setVideoLocalLike(VideoBean data, boolean isLike) {
        data.setLocalLike(isLike);
        VideoBean localVideoBean = (VideoBean) videoFavorites.get(data.getId());
        BaseWallpaperBean videoBean = localVideoBean != null ? localVideoBean : data;
        if (isLike) {
            videoBean.setSort(System.currentTimeMillis());
            videoBean.setLocalLike(true);
            videoFavorites.put(videoBean.getId(), videoBean);
        } else {
            videoBean.setLocalLike(false);
            if (TextUtils.isEmpty(videoBean.getUserOperate())) {
                videoFavorites.remove(videoBean.getId());
            } else {
                videoFavorites.put(videoBean.getId(), videoBean);
            }
        }
        AppExecutors.ioExecutor.execute(() -> persistVideoFavorites());
    }

    /**
     * Same as addPhotoOperate except that type 4 also marks the bean downloaded and no save is
     * queued; saveVideoFavoritesAsync writes the map.
     */
    public synchronized void addVideoOperate(VideoBean videoBean, String type) {
        videoBean.setSort(System.currentTimeMillis());
        BaseWallpaperBean localVideoBean = (VideoBean) videoFavorites.get(videoBean.getId());
        String newOperate = "";
        if (localVideoBean != null && !TextUtils.isEmpty(localVideoBean.getUserOperate())) {
            newOperate = localVideoBean.getUserOperate();
            String[] array = newOperate.split(",");
            for (String item : array) {
                if (item.equals(type)) {
                    return;
                }
            }
        }
        if (TextUtils.isEmpty(newOperate)) {
            newOperate = type;
        } else {
            newOperate += "," + type;
        }
        videoBean.setUserOperate(newOperate);
        if ("1".equals(type) || "4".equals(type)) {
            videoBean.setDownloaded(true);
        }
        videoFavorites.put(videoBean.getId(), videoBean);
    }

    /**
     * Queues a write of the photo map on the io executor; the write holds this object's lock.
     */
    public void savePhotoFavoritesAsync() {
        AppExecutors.ioExecutor.execute(() -> runSavePhotoFavorites());
    }

    public void saveVideoFavoritesAsync() {
        AppExecutors.ioExecutor.execute(() -> runSaveVideoFavorites());
    }

    /**
     * Returns null, not an empty list, when no photos are stored. Collects entries whose operate
     * string contains 1 or 3 and puts the newest sort first: sorts 300, 100, 200 come out as 300,
     * 200, 100.
     */
    public ArrayList getDownloadedPhotos() {
        if (photoFavorites == null || photoFavorites.size() <= 0) {
            return null;
        }
        ArrayList<PhotoBean> downloadList = new ArrayList<>();
        Set<Map.Entry<String, PhotoBean>> entries = photoFavorites.entrySet();
        for (Map.Entry<String, PhotoBean> entry : entries) {
            String operate = entry.getValue().getUserOperate();
            if (operate.contains("1") || operate.contains("3")) {
                downloadList.add(entry.getValue());
            }
        }
        Collections.sort(downloadList, new Comparator<PhotoBean>() {
            @Override
            public int compare(PhotoBean o1, PhotoBean o2) {
                return Long.compare(o2.getSort(), o1.getSort());
            }
        });
        return downloadList;
    }

    /**
     * As getDownloadedPhotos, but for videos only type 1 counts.
     */
    public ArrayList getDownloadedVideos() {
        if (videoFavorites == null || videoFavorites.size() <= 0) {
            return null;
        }
        ArrayList<VideoBean> downloadList = new ArrayList<>();
        Set<Map.Entry<String, VideoBean>> entries = videoFavorites.entrySet();
        for (Map.Entry<String, VideoBean> entry : entries) {
            String operate = entry.getValue().getUserOperate();
            if (operate.contains("1")) {
                downloadList.add(entry.getValue());
            }
        }
        Collections.sort(downloadList, new Comparator<VideoBean>() {
            @Override
            public int compare(VideoBean o1, VideoBean o2) {
                return Long.compare(o2.getSort(), o1.getSort());
            }
        });
        return downloadList;
    }

    /**
     * The stored beans themselves, not copies, for every liked photo, newest sort first; returns
     * null when the map is empty.
     */
    public ArrayList getLikedPhotos() {
        if (photoFavorites == null || photoFavorites.size() <= 0) {
            return null;
        }
        ArrayList<PhotoBean> likedList = new ArrayList<>();
        Set<Map.Entry<String, PhotoBean>> entries = photoFavorites.entrySet();
        for (Map.Entry<String, PhotoBean> entry : entries) {
            if (entry.getValue().isLocalLike()) {
                likedList.add(entry.getValue());
            }
        }
        Collections.sort(likedList, new Comparator<PhotoBean>() {
            @Override
            public int compare(PhotoBean o1, PhotoBean o2) {
                return Long.compare(o2.getSort(), o1.getSort());
            }
        });
        return likedList;
    }

    /**
     * Video counterpart of getLikedPhotos.
     */
    public ArrayList getLikedVideos() {
        if (videoFavorites == null || videoFavorites.size() <= 0) {
            return null;
        }
        ArrayList<VideoBean> likedList = new ArrayList<>();
        Set<Map.Entry<String, VideoBean>> entries = videoFavorites.entrySet();
        for (Map.Entry<String, VideoBean> entry : entries) {
            if (entry.getValue().isLocalLike()) {
                likedList.add(entry.getValue());
            }
        }
        Collections.sort(likedList, new Comparator<VideoBean>() {
            @Override
            public int compare(VideoBean o1, VideoBean o2) {
                return Long.compare(o2.getSort(), o1.getSort());
            }
        });
        return likedList;
    }

    /**
     * True once any load has ended, whether it succeeded or failed; nothing resets it.
     */
    public boolean isLoaded() {
        return loaded;
    }

    /**
     * The flag comes from markPhotosDownloaded at load or from addPhotoOperate with type 1; an
     * unknown id gives false.
     */
    public boolean isPhotoDownloaded(String photoId) {
        BaseWallpaperBean photoBean = (PhotoBean) photoFavorites.get(photoId);
        return photoBean != null && photoBean.isDownloaded();
    }

    /**
     * Reads only the stored bean; an id not in the map gives false.
     */
    public boolean isPhotoLiked(String photoId) {
        BaseWallpaperBean photoBean = (PhotoBean) photoFavorites.get(photoId);
        return photoBean != null && photoBean.isLocalLike();
    }

    /**
     * The flag comes from load marking or from type 1 or type 4; an unknown id gives false.
     */
    public boolean isVideoDownloaded(String videoId) {
        BaseWallpaperBean videoBean = (VideoBean) videoFavorites.get(videoId);
        return videoBean != null && videoBean.isDownloaded();
    }

    public boolean isVideoLiked(String videoId) {
        BaseWallpaperBean videoBean = (VideoBean) videoFavorites.get(videoId);
        return videoBean != null && videoBean.isLocalLike();
    }

    /**
     * The JVM creates the instance when get first touches this class, without explicit locking.
     */
    private abstract static class InstanceHolder {

        private static final WallpaperFavorites instance = new WallpaperFavorites();

        static WallpaperFavorites get() {
            return instance;
        }
    }

    /**
     * True from startLoad until the posted success or failure handler runs; it stops a second
     * startLoad from queuing another load.
     */
    private final AtomicBoolean loading = new AtomicBoolean();
    private boolean loaded = false;
    /**
     * The single listener told when a load ends; startLoad sets it and detachListener clears it.
     */
    private Listener listener;
}
