/*
 * Abstract base for Kotlin property references; its constructor passes receiver, owner, name,
 * signature and flags straight to PropertyReference.
 */
package unnamed;

import kotlin.jvm.internal.PropertyReference;

/**
 * 属性引用的抽象基类。
 */
public abstract class AbstractPropertyReference extends PropertyReference {

    public AbstractPropertyReference(Object receiver, Class owner, String name, String signature, int flags) {
        super(receiver, owner, name, signature, flags);
    }

}
