/*
 * A RecyclerView decoration that gives every item the same horizontal inset on both sides.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Insets every page of a pager (or item of a horizontal list) by the given margin on its left and
 * right, so neighbouring pages are spaced apart.
 */
public class PageMarginDecoration extends RecyclerView.ItemDecoration {

    private final int margin;

    public PageMarginDecoration(int margin) {
        this.margin = margin;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Each item gets margin on both sides, so two neighbours are 2 × margin apart. For
        // example, a margin of 8 gives a 16px gap.
        outRect.left = margin;
        outRect.right = margin;
    }
}
