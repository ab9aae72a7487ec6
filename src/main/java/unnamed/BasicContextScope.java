package unnamed;

/**
 * Holds one fixed context, which toString shows as CoroutineScope(coroutineContext=...).
 */
public final class BasicContextScope
  implements ScopeContextHolder
{
  private final ExecutionContext context;
  
  public BasicContextScope(ExecutionContext context)
  {
    this.context = context;
  }
  
  @Override
  public ExecutionContext getContext()
  {
    return this.context;
  }
  
  @Override
  public String toString()
  {
    return "CoroutineScope(coroutineContext=" + getContext() + ")";
  }
}
