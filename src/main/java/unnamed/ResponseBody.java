/*
 * Abstract response body whose subclasses supply a ByteSource, a content type and a length.
 * byteStream exposes that source as an InputStream, string reads it whole and then hands it to
 * closeFinally, and close passes it to closeQuietly. The companion builds StreamResponseBody
 * instances, either from a source directly or from a byte array written into a new MemoryBuffer.
 */
package unnamed;

import java.io.Closeable;
import java.io.InputStream;
import java.nio.charset.Charset;

public abstract class ResponseBody implements Closeable {

    public static final Companion Companion = new Companion(null);

    /**
     * Falls back to TextCharsets.DEFAULT both when there is no content type and when the content
     * type yields no charset.
     */
    private Charset charset() {
        ContentType contentType = contentType();
        Charset it = contentType == null ? null : contentType.charset(TextCharsets.DEFAULT);
        return it == null ? TextCharsets.DEFAULT : it;
    }

    @Override
    public void close() {
        IoUtils.closeQuietly(source());
    }

    public final InputStream byteStream() {
        return source().inputStream();
    }

    /**
     * Returns the body as a string.
     */
    public final String string() {
        ByteSource source = source();
        String result;
        try {
            result = source.readString(IoUtils.detectCharset(source, charset()));
        } catch (Throwable e) {
            // On failure, closeFinally receives the throwable before it is rethrown unchanged.
            try {
                throw e;
            } finally {
                CloseableUtils.closeFinally(source, e);
            }
        }
        CloseableUtils.closeFinally(source, null);
        return result;
    }

    public static final class Companion {

        private Companion() {
        }

        public Companion(ConstructorMarker marker) {
            this();
        }

        public static /* synthetic */ ResponseBody fromBytes$default(
                Companion companion,
                byte[] bytes,
                ContentType contentType,
                int mask,
                Object ignore
        ) {
            // Bit 1 of mask set means the caller omitted the content type, which then becomes
            // null.
            if ((mask & 1) != 0) contentType = null;
            return companion.fromBytes(bytes, contentType);
        }

        /**
         * Returns a new response body that transmits this.
         */
        public final ResponseBody fromSource(ByteSource source, ContentType contentType, long contentLength) {
            NullChecks.checkNotNullParameter(source, "<this>");
            return new StreamResponseBody(contentType, contentLength, source);
        }

        /**
         * Returns a new response body that transmits content.
         */
        public final ResponseBody fromBytes(byte[] bytes, ContentType contentType) {
            NullChecks.checkNotNullParameter(bytes, "<this>");
            // The content length is the array length, for example 5 for a 5-byte array.
            return fromSource(new MemoryBuffer().write(bytes), contentType, bytes.length);
        }
    }

    public abstract long contentLength();

    public abstract ContentType contentType();

    public abstract ByteSource source();
}
