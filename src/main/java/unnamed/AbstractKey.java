/*
 * Coroutine-context key that can stand in for a key of a wider element type. The constructor keeps
 * the root of any AbstractKey chain, so matchesKey accepts either this key or that root, and
 * tryCast passes an element to safeCast to narrow it.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public abstract class AbstractKey implements CoroutineContext.Key {
   private final Function1 safeCast;
   private final CoroutineContext.Key topmostKey;

   public AbstractKey(CoroutineContext.Key baseKey, Function1 safeCast) {
      Intrinsics.checkNotNullParameter(baseKey, "baseKey");
      Intrinsics.checkNotNullParameter(safeCast, "safeCast");
      this.safeCast = safeCast;
      // The root is flattened one level at a time: with B built on root R and C built on B, C's
      // topmostKey is R, not B.
      this.topmostKey = baseKey instanceof AbstractKey ? ((AbstractKey)baseKey).topmostKey : baseKey;
   }

   public final boolean matchesKey(CoroutineContext.Key key) {
      Intrinsics.checkNotNullParameter(key, "key");
      return key == this || this.topmostKey == key;
   }

   public final CoroutineContext.Element tryCast(CoroutineContext.Element element) {
      Intrinsics.checkNotNullParameter(element, "element");
      return (CoroutineContext.Element)this.safeCast.invoke(element);
   }

}
