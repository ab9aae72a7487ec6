/*
 * Spaces grid cells so every column ends up the same width: each cell gets a share of the gap on
 * its left and right that depends on its column, plus a fixed gap below. The cell's span index and
 * size come from GridLayoutManager's layout params, so this works only on a RecyclerView laid out
 * by a GridLayoutManager.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even gaps of 4 dp between the cells of a grid of spanCount columns; items wider than one column
 * (a footer) get none at their sides.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;
    private final int spanCount;

    public GridSpacingDecoration(Context context, int spanCount) {
        this.spacing = ScreenUtils.dpToPx(context, 4);
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view.getLayoutParams();
        // Every item, the full-width footer included, gets the bottom gap; only single-column
        // cells get side offsets.
        outRect.bottom = spacing;
        if (params.getSpanSize() != 1) {
            return;
        }
        int column = params.getSpanIndex();
        // With spacing 12 and 3 columns: column 0 gets left 0 and right 8, column 1 gets 4 and 4,
        // column 2 gets 8 and 0. Each inner gap is then 8+4 = 12, and every cell loses 8 px of
        // width in total.
        outRect.left = spacing * column / spanCount;
        outRect.right = spacing - spacing * (column + 1) / spanCount;
    }
}
