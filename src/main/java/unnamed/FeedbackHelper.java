/*
 * Opens the user's mail app with a feedback subject built from the feedback_subject string, the af
 * string and the app's version name. The bare mailto: URI on ACTION_SENDTO means only mail apps
 * can take the intent.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import freeringtonesforandroid.bestringtoneapp.ringtone.R;

/**
 * Feedback by e-mail: opens the mail app with a subject naming the app and its version.
 */
public final class FeedbackHelper {

    private FeedbackHelper() {
    }

    public static void open(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.feedback_subject,
                activity.getString(R.string.af), AppUtils.getVersionName(activity)));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.show(R.string.feedback_no_app);
        }
    }
}
