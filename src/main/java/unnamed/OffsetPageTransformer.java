/*
 * Shifts each ViewPager2 page sideways in proportion to its position, so the neighbouring pages
 * move toward the current one.
 */
package unnamed;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.ViewPager2;

/**
 * Pulls the neighbouring pages in by offset px each, so an edge of the next and previous card
 * shows beside the current one.
 */
public class OffsetPageTransformer implements ViewPager2.PageTransformer {
    private final int offset;

    public OffsetPageTransformer(int offset) {
        this.offset = offset;
    }

    @Override
    public void transformPage(@NonNull View page, float position) {
        // Example with offset 20: the page at position 1 moves 40px left, the page at -1 moves
        // 40px right, and the current page at 0 does not move.
        page.setTranslationX(-2 * offset * position);
    }
}
