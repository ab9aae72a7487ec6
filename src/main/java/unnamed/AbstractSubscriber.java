/*
 * Abstract Kotlin one-argument function whose subclasses also supply an onError handler for a
 * Throwable.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

/**
 * 接收Throwable的处理器基类
 */
public abstract class AbstractSubscriber implements Function1 {

    abstract public void onError(Throwable throwable);

}
