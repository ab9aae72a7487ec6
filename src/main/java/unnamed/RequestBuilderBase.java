/*
 * Holds the fields a concrete request builder fills through chained setters before build() turns
 * them into a RequestCall.
 */
package unnamed;

import java.util.Map;

/**
 * The state every request builder collects before build(): the URL, a tag that HttpRequests can
 * cancel by, headers, parameters and an id that the callbacks get back.
 */
public abstract class RequestBuilderBase {
    protected String url;
    protected Object tag;
    protected Map<String, String> headers;
    protected Map<String, String> params;
    protected String id;

    /**
     * Sets the request URL and returns this builder as the caller's builder type.
     */
    @SuppressWarnings("unchecked")
    public <T extends RequestBuilderBase> T url(String url) {
        this.url = url;
        // The unchecked cast lets subclass calls follow url() in one chain; if the caller's T is
        // not this object's real class, a ClassCastException appears at the assignment.
        return (T) this;
    }

    /**
     * Sets the tag that HttpRequests.cancelTag matches.
     */
    public RequestBuilderBase tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public abstract RequestCall build();
}
