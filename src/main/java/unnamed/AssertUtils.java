package unnamed;

import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.internal.AbortFlowException;

public abstract class AssertUtils {
  /**
   * Rethrows {@code error} unless it belongs to {@code owner}.
   */
  public static final void assertSame(AbortFlowException error, FlowCollector owner) {
    // Compared by identity, so an equal but separate owner still rethrows.
    if (error.owner != owner) {
      throw error;
    }
  }
}
