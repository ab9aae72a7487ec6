/*
 * One paging check that asks RecyclerView whether it can still scroll down.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Scroll position checks for lists that load more at the end.
 */
public final class ScrollUtils {

    private ScrollUtils() {
    }

    /**
     * True when the list cannot scroll further down, i.e. its last item is fully shown.
     */
    public static boolean isScrolledToBottom(RecyclerView recyclerView) {
        // A null list counts as not at the bottom; a list too short to scroll counts as at the
        // bottom.
        return recyclerView != null && !recyclerView.canScrollVertically(1);
    }
}
