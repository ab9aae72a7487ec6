/*
 * Wraps an AlertDialog that points the user to a system settings page after a permission was
 * permanently refused. The request code chosen at creation fixes both the message and which page
 * the positive button opens. The activity is held only until release(). After release, show,
 * dismiss and setOnCancelListener all do nothing, because the dialog is null.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import freeringtonesforandroid.bestringtoneapp.ringtone.R;

/**
 * Shown once the user refused a permission and asked not to be asked again: it explains why the
 * permission is needed and leads to the system settings, the only place left to grant it. Request
 * code 6 is the notification permission; the other codes are storage.
 */
public final class NoAskDialog {
    private Activity activity;
    private AlertDialog dialog;

    private NoAskDialog(Activity activity, int requestCode) {
        this.activity = activity;
        // Only code 6 selects the notification text and page. Any other code, for example 1 or 4,
        // gets the storage text and the app's settings page.
        final boolean notifications = requestCode == 6;
        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.no_ask_title)
                .setMessage(notifications ? R.string.no_ask_notifications : R.string.no_ask_storage)
                .setPositiveButton(R.string.no_ask_open_settings, (d, which) -> {
                    // The button handler reads the activity field when it is tapped, not when the
                    // dialog is built.
                    if (notifications) {
                        NotificationBar.openNotificationSettings(this.activity);
                    } else {
                        AppSettings.open(this.activity);
                    }
                })
                .setNegativeButton(android.R.string.cancel, (d, which) -> d.cancel())
                .create();
    }

    public static NoAskDialog create(Activity activity, int requestCode) {
        return new NoAskDialog(activity, requestCode);
    }

    public void show() {
        // Showing is skipped after release(), while the activity is finishing, or when the dialog
        // is already up. A second show() call is therefore harmless.
        if (dialog != null && activity != null && !activity.isFinishing() && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * The listener also runs for the Cancel button, because that button calls cancel() rather than
     * dismiss().
     */
    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        if (dialog != null) {
            dialog.setOnCancelListener(listener);
        }
    }

    /** Drops the activity; the dialog can't be shown again afterwards. */
    public void release() {
        dismiss();
        // Clearing both references makes every later call a no-op and stops the dialog from
        // holding the activity.
        dialog = null;
        activity = null;
    }
}
