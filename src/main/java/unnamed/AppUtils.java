/*
 * Two small static helpers, one for views and one for package info, neither of which throws on a
 * missing view or package.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.ImageView;

public final class AppUtils {

    private AppUtils() {
    }

    public static void setImage(ImageView imageView, int resId) {
        if (imageView != null) {
            imageView.setImageResource(resId);
        }
    }

    /** The manifest's versionName, or "" if the package can't be read. */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName may be unset in the manifest, so null is normalised as well.
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
