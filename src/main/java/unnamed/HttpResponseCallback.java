/*
 * The callback base that RequestCall answers into. The raw body text is turned into T by
 * parseResponse before onResponse is called.
 */
package unnamed;

/**
 * Receives the answer of a RequestCall on the main thread. The last argument is the request's id
 * (its URL unless an id was set). The response is the body text: the callers take T as String.
 */
public abstract class HttpResponseCallback<T> {

    /**
     * The request failed: no connection, an HTTP status other than 2xx, or an unreadable body.
     */
    public abstract void onError(HttpCall call, Exception exception, String id);

    public abstract void onResponse(T response, String id);

    @SuppressWarnings("unchecked")
    T parseResponse(String body) {
        // The cast is unchecked and erased, so it never fails here; a T other than String would
        // fail later, where the value is used as T.
        return (T) body;
    }
}
