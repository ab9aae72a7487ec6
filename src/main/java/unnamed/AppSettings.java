/*
 * Builds a package URI from the activity's own package name, the form the details-settings screen
 * expects, and starts that screen from the given activity.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens this app's page in the system settings (permissions that can no longer be asked for).
 */
public final class AppSettings {

    private AppSettings() {
    }

    public static void open(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
