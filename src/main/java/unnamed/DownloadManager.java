/*
 * Starts, cancels and reports track downloads, with one download per track name at a time.
 * download records a tag in running and announces DOWNLOADING. finish removes the entry, asks each
 * TrackDownloadListener to store the result, and broadcasts DOWNLOADED or DOWNLOAD_FAILED. cancel
 * and pauseAll only drop entries and cancel the HTTP requests by tag.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.torsavia.videotomp3.application.AppContextWrapper;
import com.torsavia.videotomp3.ringtone.bean.TrackInfo;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Downloads the tracks that are not bundled from the catalogue server into the app's files dir,
 * through the app's request layer (OkHttp, on its own threads). Listeners hear progress and state
 * on the main thread: the TrackDownloadListeners first (RingtoneRepository, which sets the track's
 * isDownloaded and localFilePath), then the TrackSelectionListeners (the screens). A failed
 * download reports DOWNLOAD_FAILED and leaves the track as it was; a cancelled one reports
 * nothing.
 */
public class DownloadManager {
    /** Where the server keeps the catalogue's audio files, before the track's fileName. */
    private static final String AUDIO_PATH = "/website/RingtoneMaker/";
    private static final String DOWNLOAD_DIR = "ringtones";

    private static final DownloadManager INSTANCE = new DownloadManager();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write lists let a listener remove itself while a notification is iterating.
     */
    private final List<TrackDownloadListener> downloadListeners = new CopyOnWriteArrayList<>();
    private final List<TrackSelectionListener> trackListeners = new CopyOnWriteArrayList<>();
    /** The request tag of each running download, by track name; main thread only. */
    private final Map<String, Object> running = new HashMap<>();

    private DownloadManager() {
    }

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    public void addListener(TrackDownloadListener listener) {
        // A null or duplicate listener is ignored, so each listener is told once per event.
        if (listener != null && !downloadListeners.contains(listener)) {
            downloadListeners.add(listener);
        }
    }

    public void removeListener(TrackDownloadListener listener) {
        downloadListeners.remove(listener);
    }

    public void addListener(TrackSelectionListener listener) {
        if (listener != null && !trackListeners.contains(listener)) {
            trackListeners.add(listener);
        }
    }

    public void removeListener(TrackSelectionListener listener) {
        trackListeners.remove(listener);
    }

    public boolean isDownloading(String name) {
        return name != null && running.containsKey(name);
    }

    /**
     * Starts the download of the track's fileName unless one runs already. A file downloaded in
     * an earlier session is reported at once, without a request.
     */
    public void download(TrackInfo track) {
        if (track == null || isDownloading(track.name)) {
            return;
        }
        File dir = new File(AppContextWrapper.getAppContext().getFilesDir(), DOWNLOAD_DIR);
        File target = new File(dir, track.fileName);
        // A fresh object per download, so an entry that was cancelled and restarted never matches
        // an older tag.
        Object tag = new Object();
        // Registered before DOWNLOADING is announced, so a listener asking isDownloading during
        // that call gets true.
        running.put(track.name, tag);
        notifyState(track, DownloadState.DOWNLOADING);
        // Any non-empty file counts as complete; its length is not checked against the server's.
        if (target.length() > 0) {
            mainHandler.post(() -> {
                // A cancel or restart between the post and its run changes or removes the tag, so
                // the stale report is dropped.
                if (running.get(track.name) == tag) {
                    finish(track, target.getAbsolutePath());
                }
            });
            return;
        }
        HttpRequests.get().url(UrlHelper.buildUrl(AUDIO_PATH + track.fileName)).tag(tag).build()
                .execute(new BaseDownloadCallback(dir.getAbsolutePath(), track.fileName) {
                    @Override
                    public void onSuccess(Object file, String id) {
                        finish(track, ((File) file).getAbsolutePath());
                    }

                    @Override
                    public void onProgress(float progress, long totalSize, String id) {
                        for (TrackDownloadListener listener : downloadListeners) {
                            // The fraction is scaled and truncated, so a progress of 0.456 gives
                            // 45.
                            listener.onProgress(track, (int) (progress * 100));
                        }
                    }

                    @Override
                    public void onError(DownloadError error, Exception exception, String id) {
                        finish(track, null);
                    }
                });
    }

    /**
     * Stops the track's download, if one runs; its partial file is dropped and nothing is
     * reported.
     */
    public void cancel(TrackInfo track) {
        if (track == null) {
            return;
        }
        Object tag = running.remove(track.name);
        if (tag != null) {
            HttpRequests.getInstance().cancelTag(tag);
        }
    }

    /**
     * Stops every running download, as cancel does for one.
     */
    public void pauseAll() {
        for (Object tag : running.values()) {
            HttpRequests.getInstance().cancelTag(tag);
        }
        running.clear();
    }

    /**
     * Main thread. path is the saved file, or null when the download failed.
     */
    private void finish(TrackInfo track, String path) {
        // Removed before the listeners run, so isDownloading is already false while they store the
        // file.
        running.remove(track.name);
        boolean stored = false;
        for (TrackDownloadListener listener : downloadListeners) {
            // The non-short-circuit |= calls every listener even after one has stored the file.
            stored |= listener.onDownloadComplete(track, path, path != null);
        }
        // DOWNLOADED needs a listener to report that it stored the file. With none registered,
        // even a saved file ends as DOWNLOAD_FAILED.
        notifyState(track, stored ? DownloadState.DOWNLOADED : DownloadState.DOWNLOAD_FAILED);
    }

    private void notifyState(TrackInfo track, DownloadState state) {
        for (TrackDownloadListener listener : downloadListeners) {
            listener.onStateChanged(track, state);
        }
        for (TrackSelectionListener listener : trackListeners) {
            listener.onTrackUpdated(track, state);
        }
    }
}
