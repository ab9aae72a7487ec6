/*
 * Concrete ResponseBody, created by the companion's fromSource, that returns the content type,
 * length and source it was built with; the content type may be null.
 */
package unnamed;

public final class StreamResponseBody extends ResponseBody {
    final ContentType contentType;
    final long contentLength;
    final ByteSource source;

    StreamResponseBody(ContentType contentType, long contentLength, ByteSource source) {
        this.contentType = contentType;
        this.contentLength = contentLength;
        this.source = source;
    }

    @Override
    public long contentLength() {
        return this.contentLength;
    }

    @Override
    public ContentType contentType() {
        return this.contentType;
    }

    @Override
    public ByteSource source() {
        return this.source;
    }
}
