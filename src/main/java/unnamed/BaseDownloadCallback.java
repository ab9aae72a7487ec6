/*
 * Streams an HTTP response body to disk on the download thread and reports back to the main
 * thread. Subclasses supply onSuccess, onProgress and onError, and save is what calls all three,
 * handing each one to RequestCall.deliver with the main Handler and the Call. A save ends by
 * delivering either one onError or one onSuccess, and its progress reports always come first.
 */
package unnamed;

import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.ResponseBody;

/**
 * Saves a download as the file dir/name. The methods run on the main thread; the last argument
 * is the request's id (its URL unless an id was set).
 */
public abstract class BaseDownloadCallback {
    private final String dir;
    private final String name;

    public BaseDownloadCallback(String dir, String name) {
        this.dir = dir;
        this.name = name;
    }

    /**
     * @param file the saved File
     */
    public abstract void onSuccess(Object file, String id);

    /**
     * @param progress  the share written so far, 0 to 1
     * @param totalSize the length the server gave, or -1 when it gave none (then only the end is
     *                  reported)
     */
    public abstract void onProgress(float progress, long totalSize, String id);

    public abstract void onError(DownloadError error, Exception exception, String id);

    /**
     * Writes the body through dir/name.part and renames it at the end, so a broken or cancelled
     * download never leaves a partial file under the final name. Runs on OkHttp's thread.
     */
    void save(ResponseBody body, Call call, Handler main, String id) {
        File target = new File(dir, name);
        File part = new File(dir, name + ".part");
        // contentLength() is -1 when the server sent no length; total then stays non-positive and
        // turns off the per-chunk reports below.
        long total = body.contentLength();
        long done = 0;
        // Starts at -1 so that, when the length is known, the first chunk is always reported. E.g.
        // total 100000 and a first read of 8192 gives percent 8, which beats -1, and progress
        // 0.08192.
        int reported = -1;
        // Picks the error kind: it is false only while blocked in read, so an IOException there is
        // NETWORK. One from opening the part file, writing or renaming is FILE.
        boolean writing = true;
        try {
            new File(dir).mkdirs();
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                while (true) {
                    writing = false;
                    int count = in.read(buffer);
                    if (count < 0) {
                        break;
                    }
                    writing = true;
                    out.write(buffer, 0, count);
                    done += count;
                    // One report per whole percent keeps the main thread's queue short.
                    int percent = total > 0 ? (int) (done * 100 / total) : -1;
                    if (percent > reported) {
                        reported = percent;
                        float progress = (float) done / total;
                        RequestCall.deliver(main, call, () -> onProgress(progress, total, id));
                    }
                }
            }
            // The streams are closed by now, so the renamed file holds every written byte. writing
            // is forced true so that a failed rename reports FILE.
            writing = true;
            if (!part.renameTo(target)) {
                throw new IOException("Cannot rename " + part + " to " + target);
            }
        } catch (IOException e) {
            // Drops the partial file so the next attempt starts fresh; the final name was never
            // written to.
            part.delete();
            DownloadError error = writing ? DownloadError.FILE : DownloadError.NETWORK;
            RequestCall.deliver(main, call, () -> onError(error, e, id));
            return;
        }
        // With no known length the loop sent no progress, so one last report gives 1 and the real
        // byte count as totalSize.
        if (total <= 0) {
            long size = done;
            RequestCall.deliver(main, call, () -> onProgress(1f, size, id));
        }
        RequestCall.deliver(main, call, () -> onSuccess(target, id));
    }
}
