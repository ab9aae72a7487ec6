/*
 * Builds the discount exit offer once per instance, and the host shows or dismisses it.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import freeringtonesforandroid.bestringtoneapp.ringtone.R;

/**
 * The offer shown when leaving the premium page while the discount runs: accept goes to the
 * discounted purchase, anything else closes the page.
 */
public class ExitOfferDialog {

    public interface Listener {
        void onOfferAccepted();

        void onDismissed();
    }

    private final AlertDialog dialog;

    public ExitOfferDialog(Activity activity, Listener listener) {
        // An empty stored price chooses the message without a price.
        String price = Preferences.getString("ggceVxLE", "");
        String message = TextUtils.isEmpty(price)
                ? activity.getString(R.string.exit_offer_message_plain)
                : activity.getString(R.string.exit_offer_message, price);
        // Each close calls the listener exactly once. A button click dismisses rather than
        // cancels, so onDismissed fires from the decline button or from back and outside taps,
        // never both.
        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.exit_offer_title)
                .setMessage(message)
                .setPositiveButton(R.string.exit_offer_accept, (d, which) -> listener.onOfferAccepted())
                .setNegativeButton(R.string.exit_offer_decline, (d, which) -> listener.onDismissed())
                .setOnCancelListener(d -> listener.onDismissed())
                .create();
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        // Closing from code calls no listener, and a dialog that is not showing is left alone.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
