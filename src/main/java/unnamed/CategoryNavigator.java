/*
 * Starts the detail screen for one category.
 */
package unnamed;

import android.content.Context;

import com.torsavia.videotomp3.ringtone.bean.CategoryInfo;
import com.torsavia.videotomp3.ringtone.category.CategoryDetailActivity;

/**
 * Opens a category's track list.
 */
public final class CategoryNavigator {

    private CategoryNavigator() {
    }

    public static void open(Context context, CategoryInfo category) {
        // Only the category's id is carried; the other arguments are the fixed values shown.
        CategoryDetailActivity.start(context, category.id, -1, "", null, null);
    }
}
