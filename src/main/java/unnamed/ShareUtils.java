/*
 * Sends plain text through the system chooser, and can build the app's store link from the package
 * name and share it inside a formatted message.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.torsavia.videotomp3.application.AppContextWrapper;

import freeringtonesforandroid.bestringtoneapp.ringtone.R;

/**
 * Text sharing through the system's share sheet.
 */
public final class ShareUtils {

    private ShareUtils() {
    }

    /** The app's store page. */
    public static String getShareLink() {
        return "https://play.google.com/store/apps/details?id=" + AppContextWrapper.getAppContext().getPackageName();
    }

    public static void share(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(intent, null);
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-activity context, such as the application, needs the
            // new-task flag.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    public static void shareApp(Activity activity) {
        // Resource mx is used as a format string that takes string af and then the link, in that
        // order.
        share(activity, String.format(activity.getString(R.string.mx), activity.getString(R.string.af), getShareLink()));
    }
}
