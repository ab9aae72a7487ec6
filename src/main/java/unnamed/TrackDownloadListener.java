/*
 * Declares the callbacks one track download reports: repeated progress values, state changes, and
 * a single completion carrying the file path and success flag.
 */
package unnamed;

import com.torsavia.videotomp3.ringtone.bean.TrackInfo;

/**
 * Hears a track download: its progress, its state, and the file it ended in. DownloadManager calls
 * these listeners before its TrackSelectionListeners, on the main thread.
 */
public interface TrackDownloadListener {

    void onProgress(TrackInfo track, int progress);

    void onStateChanged(TrackInfo track, DownloadState state);

    /**
     * @param localFilePath the downloaded file, or null when the download failed
     * @return true when the listener took the file as the track's local file
     */
    boolean onDownloadComplete(TrackInfo track, String localFilePath, boolean success);
}
