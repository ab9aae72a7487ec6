/*
 * Keeps the live-wallpaper list as a process-wide singleton: loadVideos fetches one numbered page,
 * merges it into the kept list and saves the whole list to a file on the io executor, while
 * getCachedVideos fills an empty list from that file. Callers read the same list object through
 * getVideos, so page loads change what they see. hasMore tracks whether a further page is worth
 * asking for.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.torsavia.videotomp3.application.AppContextWrapper;
import com.torsavia.videotomp3.network.bean.VideoBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The live-wallpaper list. Pages come from the server as
 * /website/RingWall/liveWallpaper/list_N.json (PAGE_SIZE videos each; a shorter page is the last).
 * The videos loaded so far are kept in one list, the one the gallery pages through, and written
 * to filesDir/liveWallpaperList so that the next launch shows them before the server answers.
 */
public class WallpaperRepository {
    private static final int PAGE_SIZE = 9;
    private static final String LIST_PATH = "/website/RingWall/liveWallpaper/list_%d.json";
    private static final String CACHE_FILE = "liveWallpaperList";

    /**
     * Created on first use in getInstance, which is synchronized so concurrent first calls get one
     * instance.
     */
    private static WallpaperRepository instance;

    private final ArrayList<VideoBean> videos = new ArrayList<>();
    private boolean hasMore = true;

    public interface Callback {
        /**
         * The videos of the page, on the main thread.
         */
        void onLoaded(int page, ArrayList<VideoBean> videos);

        void onFailed(int page);
    }

    public static synchronized WallpaperRepository getInstance() {
        if (instance == null) {
            instance = new WallpaperRepository();
        }
        return instance;
    }

    /**
     * The videos loaded so far, in list order.
     */
    public ArrayList<VideoBean> getVideos() {
        // Returns the kept list itself, so its contents change with every later page load.
        return videos;
    }

    /**
     * The videos at hand without asking the server: those kept in this run, else the list stored
     * by the last load (empty when there is none), which then becomes the kept list.
     */
    public ArrayList<VideoBean> getCachedVideos() {
        ArrayList<VideoBean> cached = new ArrayList<>(videos);
        // A non-empty list in memory means the file need not be read.
        if (!cached.isEmpty()) {
            return cached;
        }
        File file = new File(AppContextWrapper.getAppContext().getFilesDir(), CACHE_FILE);
        String text = file.exists() ? FileUtils.readText(file, "utf-8") : null;
        // A missing or empty file yields an empty list, and malformed JSON is logged and treated
        // the same.
        if (text != null && !text.isEmpty()) {
            try {
                ArrayList<VideoBean> stored = new Gson().fromJson(text, new TypeToken<ArrayList<VideoBean>>() {
                }.getType());
                if (stored != null) {
                    cached.addAll(stored);
                }
            } catch (JsonParseException e) {
                LogUtils.debug("WallpaperRepository", "bad cache: " + e.getMessage());
            }
        }
        // Entries read from the file become the kept list, so the next call returns them without
        // reading the file again.
        videos.addAll(cached);
        return cached;
    }

    /**
     * False once a page came back shorter than PAGE_SIZE.
     */
    public boolean hasMore() {
        return hasMore;
    }

    /**
     * Loads one page. Page 1 replaces the kept list, later pages are appended to it.
     */
    public void loadVideos(int page, Callback callback) {
        // Example: page 3 gives the path list_3.json after the base URL; Locale.US keeps the
        // number in ASCII digits.
        String url = UrlHelper.buildUrl(String.format(Locale.US, LIST_PATH, page));
        HttpRequests.get().url(url).build().execute(new HttpResponseCallback<String>() {
            @Override
            public void onError(HttpCall call, Exception exception, String id) {
                LogUtils.debug("WallpaperRepository", "page " + page + " failed: " + exception);
                callback.onFailed(page);
            }

            @Override
            public void onResponse(String response, String id) {
                ArrayList<VideoBean> loaded;
                try {
                    loaded = new Gson().fromJson(response, new TypeToken<ArrayList<VideoBean>>() {
                    }.getType());
                } catch (JsonParseException e) {
                    // A parse failure is reported as an error with a null call, so the caller gets
                    // onFailed and the kept list stays as it was.
                    onError(null, e, id);
                    return;
                }
                // Gson returns null for an empty body, which is treated as an empty page.
                if (loaded == null) {
                    loaded = new ArrayList<>();
                }
                if (page == 1) {
                    // Page 1 starts a fresh list so a reload does not repeat earlier pages.
                    videos.clear();
                }
                videos.addAll(loaded);
                // Example: a page of 9 keeps hasMore true and a page of 4 sets it false; after a
                // final page of exactly 9, one more shorter answer ends the list.
                hasMore = loaded.size() >= PAGE_SIZE;
                // The JSON is built here, before the hand-off, so the background write saves this
                // snapshot and not a list that later loads go on changing.
                String json = new Gson().toJson(videos);
                File file = new File(AppContextWrapper.getAppContext().getFilesDir(), CACHE_FILE);
                AppExecutors.ioExecutor.execute(() -> FileUtils.writeText(json, file, "utf-8"));
                // The callback gets only this page's videos; the whole list is in getVideos.
                callback.onLoaded(page, loaded);
            }
        });
    }
}
