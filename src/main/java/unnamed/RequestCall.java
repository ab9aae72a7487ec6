/*
 * Runs a prepared OkHttp request asynchronously in one of two modes: as text parsed by an
 * HttpResponseCallback, or as a body that a BaseDownloadCallback saves to disk. Both paths report
 * through deliver, which moves onto the main thread and drops the result if the Call was cancelled
 * in between. Callbacks therefore always run on the main thread, never on OkHttp's worker.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * A built request. execute runs it on OkHttp's dispatcher and hands the result to the callback on
 * the main thread. A call cancelled through HttpRequests.cancelTag reports nothing more.
 */
public class RequestCall {
    private final Request request;
    private final String id;

    RequestCall(Request request, String id) {
        this.request = request;
        this.id = id;
    }

    /**
     * Answers with the body text; an HTTP status other than 2xx is an error.
     */
    public <T> void execute(HttpResponseCallback<T> callback) {
        // Posting through this main-looper Handler is what moves callback work off OkHttp's worker
        // thread.
        Handler main = new Handler(Looper.getMainLooper());
        Call call = HttpRequests.getInstance().newCall(request);
        // Wraps the same Call so that onError receives a handle to the request that failed.
        HttpCall httpCall = new HttpCall(call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call failed, IOException e) {
                deliver(main, failed, () -> callback.onError(httpCall, e, id));
            }

            @Override
            public void onResponse(Call done, Response response) {
                // try-with-resources closes the body on every path, including the thrown status
                // error; body.string() reads the whole body into memory.
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        // For example, a 404 becomes an IOException "HTTP 404 for <url>" and
                        // reaches onError the same way a network failure does.
                        throw new IOException("HTTP " + response.code() + " for " + request.url());
                    }
                    // parseResponse runs here on OkHttp's thread, not the main thread; any
                    // exception it throws, runtime ones included, ends in onError.
                    T result = callback.parseResponse(body.string());
                    deliver(main, done, () -> callback.onResponse(result, id));
                } catch (Exception e) {
                    deliver(main, done, () -> callback.onError(httpCall, e, id));
                }
            }
        });
    }

    /**
     * Saves the body as the callback's file, reporting progress on the way.
     */
    public void execute(BaseDownloadCallback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        HttpRequests.getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call failed, IOException e) {
                deliver(main, failed, () -> callback.onError(DownloadError.NETWORK, e, id));
            }

            @Override
            public void onResponse(Call done, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        IOException e = new IOException("HTTP " + response.code() + " for " + request.url());
                        deliver(main, done, () -> callback.onError(DownloadError.HTTP, e, id));
                        return;
                    }
                    // The body is closed as soon as save returns, so save must finish reading it
                    // before returning and must not hand it to another thread; progress and
                    // completion reporting are left to the callback, which gets the Call and the
                    // main Handler.
                    callback.save(body, done, main, id);
                }
            }
        });
    }

    /**
     * Runs the action on the main thread unless the call has been cancelled by then.
     */
    static void deliver(Handler main, Call call, Runnable action) {
        main.post(() -> {
            // The cancel check runs when the posted task executes, not when it is posted, so a
            // cancel that arrives while the task waits in the main queue still suppresses it.
            if (!call.isCanceled()) {
                action.run();
            }
        });
    }
}
