/*
 * Owns the app's single OkHttpClient, created with the singleton. Builders from get() produce
 * requests that go through newCall. cancelTag goes through the client's dispatcher.
 */
package unnamed;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The app's one OkHttp client: GET builders, and cancelling requests by tag.
 */
public class HttpRequests {
    private static HttpRequests instance;
    private final OkHttpClient client = new OkHttpClient();

    private HttpRequests() {
    }

    /**
     * Synchronized lazy creation, so threads racing on the first call still share one client and
     * its connection pool.
     */
    public static synchronized HttpRequests getInstance() {
        if (instance == null) {
            instance = new HttpRequests();
        }
        return instance;
    }

    public static UriRequestBuilder get() {
        return new UriRequestBuilder();
    }

    /**
     * Cancels every queued and running request whose tag equals the given one.
     */
    public void cancelTag(Object tag) {
        for (Call call : client.dispatcher().queuedCalls()) {
            // The given tag is the receiver of equals, so it must be non-null; a request without a
            // tag simply never matches.
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        // Running calls are checked as well, because cancelling only the queue would let in-flight
        // requests still deliver.
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    Call newCall(Request request) {
        return client.newCall(request);
    }
}
