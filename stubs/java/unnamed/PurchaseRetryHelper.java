package unnamed;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

/**
 * Stand-in for the billing SDK's retry prompt after a failed purchase: a plain dialog that offers
 * to start the same purchase again, or to cancel.
 */
public class PurchaseRetryHelper {
    public static void showRetryDialog(Activity activity, int requestCode, String productSku, String offerId) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("Purchase not completed")
                .setMessage("The purchase could not be completed. Try again?")
                .setPositiveButton("Retry", (dialog, which) ->
                        BillingManager.getInstance().launchPurchase(activity, requestCode, productSku, offerId))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
