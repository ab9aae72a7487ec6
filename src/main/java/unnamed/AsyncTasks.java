/*
 * Pairs a background Callable with a main-thread Consumer. With a pool of two threads, results
 * from separate calls may arrive in any order.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.function.Consumer;

/**
 * Runs work on the background executor and hands its result to the main thread. A task that
 * throws gives null.
 */
public final class AsyncTasks {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private AsyncTasks() {
    }

    public static void execute(Callable<String> background, Consumer<String> onMain) {
        AppExecutors.backgroundExecutor.execute(() -> {
            String result;
            try {
                result = background.call();
            } catch (Exception e) {
                e.printStackTrace();
                result = null;
            }
            // Copied into a final local because the posted lambda can only capture effectively
            // final variables.
            String finalResult = result;
            MAIN.post(() -> onMain.accept(finalResult));
        });
    }
}
