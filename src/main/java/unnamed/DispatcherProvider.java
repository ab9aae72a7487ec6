package unnamed;

/**
 * 提供空执行上下文的单例作用域。
 */
public final class DispatcherProvider implements ContextScope {

    private DispatcherProvider() {
    }

    public static final DispatcherProvider instance = new DispatcherProvider();

    /**
     * 返回此作用域的上下文。
     */
    @Override
    public ExecutionContext getDispatcher() {
        // Always the same empty context; the scope holds no state.
        return EmptyExecutionContext.INSTANCE;
    }

}
