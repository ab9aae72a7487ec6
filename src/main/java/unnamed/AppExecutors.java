/*
 * Shared for the whole process: the single thread runs writes in the order queued, and the pool
 * runs at most two loads together.
 */
package unnamed;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Background executors: one thread for ordered file writes, a small pool for loads.
 */
public final class AppExecutors {
    public static final Executor ioExecutor = Executors.newSingleThreadExecutor();
    public static final Executor backgroundExecutor = Executors.newFixedThreadPool(2);

    private AppExecutors() {
    }
}
