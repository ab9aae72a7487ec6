package unnamed;

/**
 * Why a file download failed, as handed to BaseDownloadCallback.onError.
 */
public enum DownloadError {
    /** No connection, or the connection broke while reading. */
    NETWORK,
    /** The server answered with a status other than 2xx. */
    HTTP,
    /** The file could not be written. */
    FILE
}
