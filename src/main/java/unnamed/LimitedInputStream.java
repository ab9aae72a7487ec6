/*
 * Wraps a stream so that after mark(n) at most n more bytes can be read or skipped; once that
 * budget is spent, reads report end of stream and skip returns 0. Every read path asks
 * remainingAllowed for a clamped count, then consumeBytes lowers the budget by what was actually
 * read. reset lifts the limit again.
 */
package unnamed;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Limits the bytes read after {@link #mark(int)} to the given read limit,
 * until {@link #reset()} is called.
 */
public class LimitedInputStream extends FilterInputStream {

    public LimitedInputStream(InputStream in) {
        super(in);
    }
    /**
     * Integer.MIN_VALUE means no mark is active, so nothing is limited.
     */
    private int markLimit = Integer.MIN_VALUE;

    private long remainingAllowed(long requestedByteCount) {
        // A spent budget yields -1 as the end signal. For example, after mark(10) and 4 bytes
        // read, a request for 8 bytes is cut to 6.
        if (markLimit == 0) {
            return -1;
        } else if (markLimit != Integer.MIN_VALUE && requestedByteCount > markLimit) {
            // allow only as many bytes as markLimit
            return markLimit;
        }
        return requestedByteCount;
    }

    private void consumeBytes(long readBytes) {
        if (markLimit != Integer.MIN_VALUE && readBytes != -1) {
            markLimit -= readBytes;
        }
    }

    @Override
    public int available() throws IOException {
        if (markLimit == Integer.MIN_VALUE) {
            return super.available();
        } else {
            return Math.min(markLimit, super.available());
        }
    }

    @Override
    public synchronized void mark(int readlimit) {
        super.mark(readlimit);
        markLimit = readlimit;
    }

    @Override
    public int read() throws IOException {
        if (remainingAllowed(1) == -1) {
            return -1;
        }
        int b = super.read();
        consumeBytes(1);
        return b;
    }

    @Override
    public int read(byte b[], int off, int len) throws IOException {
        int allowed = (int) remainingAllowed(len);
        if (allowed == -1) {
            return -1;
        }
        // Asks for the clamped count only; super.read may still return fewer bytes, and
        // consumeBytes subtracts the real number.
        int bytesRead = super.read(b, off, allowed);
        consumeBytes(bytesRead);
        return bytesRead;
    }

    @Override
    public synchronized void reset() throws IOException {
        super.reset();
        // Clears the budget, so reads after reset are unlimited until the next mark.
        markLimit = Integer.MIN_VALUE;
    }

    @Override
    public long skip(long n) throws IOException {
        long allowed = remainingAllowed(n);
        if (allowed == -1) {
            return 0;
        }
        long skipped = super.skip(allowed);
        consumeBytes(skipped);
        return skipped;
    }
}
