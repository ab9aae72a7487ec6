/*
 * Declares one method that returns the items as an untyped Set.
 */
package unnamed;

import java.util.Set;

public interface ItemSource {
    public Set getItems();
}
