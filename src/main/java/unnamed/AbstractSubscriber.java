package unnamed;

/**
 * 接收Throwable的处理器基类
 */
public abstract class AbstractSubscriber implements UnaryCallback {

    /**
     * Subclasses receive the failure here; nothing else is handled.
     */
    abstract public void onError(Throwable throwable);

}
