/*
 * Wraps the OkHttp Call of a failed request so an error handler can reach it, for example to read
 * its request.
 */
package unnamed;

import okhttp3.Call;

/**
 * The OkHttp call behind a request, as handed to HttpResponseCallback.onError.
 */
public final class HttpCall {
    private final Call call;

    HttpCall(Call call) {
        this.call = call;
    }

    public Call getCall() {
        return call;
    }
}
