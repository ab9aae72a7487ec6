package unnamed;

public abstract class AssertUtils {
  /**
   * Rethrows {@code error} unless it belongs to {@code owner}.
   */
  public static final void assertSame(ValidationError error, ErrorOwner owner) {
    // Compared by identity, so an equal but separate owner still rethrows.
    if (error.owner != owner) {
      throw error;
    }
  }
}
