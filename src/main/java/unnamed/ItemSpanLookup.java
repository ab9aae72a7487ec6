/*
 * Tells a GridLayoutManager how many columns each position fills, so the rows after the real items
 * can stretch across the grid.
 */
package unnamed;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Span sizes for a grid of itemCount cells: each item takes one column, and any row after the
 * items (the loading footer) takes the whole width.
 */
public class ItemSpanLookup extends GridLayoutManager.SpanSizeLookup {

    private final int itemCount;
    /**
     * Starts at 1 so a footer asked about before any getSpanIndex call takes one column instead of
     * zero.
     */
    private int spanCount = 1;

    public ItemSpanLookup(int itemCount) {
        this.itemCount = itemCount;
    }

    @Override
    public int getSpanIndex(int position, int spanCount) {
        // The grid asks this with its column count before any layout, so the footer's full width
        // is known by the time getSpanSize is asked for it.
        this.spanCount = spanCount;
        return super.getSpanIndex(position, spanCount);
    }

    @Override
    public int getSpanSize(int position) {
        // With itemCount 10 in a 3-column grid, positions 0 to 9 take 1 column and position 10
        // (the footer) takes all 3.
        return position < itemCount ? 1 : spanCount;
    }
}
