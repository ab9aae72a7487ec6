/*
 * Passes the list to ld's constructor; a() wraps the inherited field a in a new eu1.
 */
package unnamed;

import java.util.List;

public class LinkedItemsAdapter extends ld {

    public LinkedItemsAdapter(List data) {
        super(data);
    }

    @Override
    public xd a() {
        return new eu1(a);
    }
}
