/*
 * Shows short toasts through the application context, so callers need no Activity; the resource
 * overload resolves the string first and then hands it to the text overload.
 */
package unnamed;

import android.widget.Toast;

import com.torsavia.videotomp3.application.AppContextWrapper;

/**
 * Short toasts on the application context.
 */
public final class ToastUtils {

    private ToastUtils() {
    }

    public static void show(int resId) {
        show(AppContextWrapper.getAppContext().getString(resId));
    }

    public static void show(String text) {
        Toast.makeText(AppContextWrapper.getAppContext(), text, Toast.LENGTH_SHORT).show();
    }
}
