/*
 * Sets the status bar icon contrast and can push a top view down below the bar.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

import androidx.core.view.WindowCompat;

/**
 * Status bar look of a screen.
 */
public final class StatusBarUtils {

    private StatusBarUtils() {
    }

    /**
     * Sets dark status bar icons (lightBars) or light ones, and when topView is given pads it by
     * the status bar's height so it starts below the bar.
     */
    public static void update(Activity activity, boolean lightBars, View topView) {
        WindowCompat.getInsetsController(activity.getWindow(), activity.getWindow().getDecorView())
                .setAppearanceLightStatusBars(lightBars);
        if (topView != null) {
            // Only the top padding changes, and it is set to the bar height rather than increased,
            // so a second call does not add it twice; the other paddings are kept.
            topView.setPadding(topView.getPaddingLeft(), ScreenUtils.getStatusBarHeight(activity),
                    topView.getPaddingRight(), topView.getPaddingBottom());
        }
    }
}
