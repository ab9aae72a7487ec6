/*
 * Holds everything for one GET request and turns it into a RequestCall through build(). The query
 * parameters are not added here; they must already be in url.
 */
package unnamed;

import java.util.Map;

import okhttp3.Request;

/**
 * A GET request ready to run: the final URL (parameters already in its query), tag, headers and id.
 */
public class GetRequestSpec {
    private final String url;
    private final Object tag;
    private final Map<String, String> headers;
    private final String id;

    /**
     * The params are already part of the URL's query, so a GET sends no body for them. Without an
     * id the callbacks get the URL instead.
     */
    public GetRequestSpec(String url, Object tag, Map<String, String> params, Map<String, String> headers, String id) {
        this.url = url;
        this.tag = tag;
        this.headers = headers;
        // A null id falls back to the URL, so callbacks always receive a non-null key when url is
        // non-null.
        this.id = id != null ? id : url;
    }

    public RequestCall build() {
        // The tag is what HttpRequests.cancelTag compares against, so requests built with the same
        // tag can be cancelled together.
        Request.Builder builder = new Request.Builder().url(url).tag(tag).get();
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // header() replaces any earlier value with the same name rather than adding a
                // second one.
                builder.header(header.getKey(), header.getValue());
            }
        }
        return new RequestCall(builder.build(), id);
    }
}
