/*
 * Inflates with no parent, so the root's layout params are dropped.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Stand-in for the ad SDK's view factory: inflates the ad module's layouts.
 */
public class AdViewFactory {
    public static View inflate(Context context, int layoutId) {
        return LayoutInflater.from(context).inflate(layoutId, null);
    }
}
