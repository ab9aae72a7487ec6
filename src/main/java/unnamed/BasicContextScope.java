/*
 * Wraps a fixed coroutine context as a CoroutineScope: getCoroutineContext returns the context
 * given to the constructor, and toString embeds that context.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineScope;

public final class BasicContextScope
  implements CoroutineScope
{
  private final CoroutineContext context;
  
  public BasicContextScope(CoroutineContext context)
  {
    this.context = context;
  }
  
  @Override
  public CoroutineContext getCoroutineContext()
  {
    return this.context;
  }
  
  @Override
  public String toString()
  {
    return "CoroutineScope(coroutineContext=" + getCoroutineContext() + ")";
  }
}
