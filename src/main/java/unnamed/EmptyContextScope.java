/*
 * A shared CoroutineScope with an empty context: no Job and no dispatcher. Coroutines started in
 * it are tied to no lifecycle and cannot be cancelled through the scope as a whole.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CoroutineScope;

/**
 * 提供空执行上下文的单例作用域。
 */
public final class EmptyContextScope implements CoroutineScope {

    private EmptyContextScope() {
    }

    public static final EmptyContextScope instance = new EmptyContextScope();

    /**
     * 返回此作用域的上下文。
     */
    @Override
    public CoroutineContext getCoroutineContext() {
        // Always the same empty context; the scope holds no state.
        return EmptyCoroutineContext.INSTANCE;
    }

}
