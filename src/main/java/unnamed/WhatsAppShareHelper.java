/*
 * Shows one dialog at a time offering to share a wallpaper through WhatsApp; show replaces any
 * open dialog, and its positive button either launches WhatsApp or hands control to the listener
 * to start the download.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import freeringtonesforandroid.bestringtoneapp.ringtone.R;

/**
 * Sharing a wallpaper to WhatsApp: a saved wallpaper is in the gallery, so WhatsApp is opened to
 * post it; an unsaved one must be downloaded first, which the listener starts.
 */
public class WhatsAppShareHelper {

    public interface Listener {
        /** The user asked to download the wallpaper so it can be shared. */
        void onPermissionGranted();
    }

    private static final String WHATSAPP_PACKAGE = "com.whatsapp";

    private final Activity activity;
    private final Listener listener;
    private AlertDialog dialog;

    public WhatsAppShareHelper(Activity activity, Listener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void show(boolean isSaved) {
        // No dialog is built for a finishing activity, since it would be torn down along with it.
        if (activity.isFinishing()) {
            return;
        }
        // Dismissing first keeps only one dialog open when show is called again.
        dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(R.string.wall_whatsapp_title)
                .setNegativeButton(android.R.string.cancel, null);
        if (isSaved) {
            builder.setMessage(R.string.wall_whatsapp_saved)
                    .setPositiveButton(R.string.wall_whatsapp_open, (d, which) -> openWhatsApp());
        } else {
            builder.setMessage(R.string.wall_whatsapp_download)
                    .setPositiveButton(R.string.wall_whatsapp_download_button, (d, which) -> listener.onPermissionGranted());
        }
        dialog = builder.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so dismiss can be called any number of
        // times.
        dialog = null;
    }

    private void openWhatsApp() {
        // The launch intent is null when no launchable WhatsApp package is installed, and then a
        // toast is shown instead of calling startActivity.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(WHATSAPP_PACKAGE);
        if (intent == null) {
            ToastUtils.show(R.string.wall_whatsapp_missing);
            return;
        }
        activity.startActivity(intent);
    }
}
