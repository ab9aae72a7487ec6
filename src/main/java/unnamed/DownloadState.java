/*
 * DOWNLOADING is sent when a download starts, then one of the other two when it ends.
 */
package unnamed;

/**
 * The state of a track download, as DownloadManager reports it.
 */
public enum DownloadState {
    DOWNLOADING,
    DOWNLOADED,
    DOWNLOAD_FAILED
}
