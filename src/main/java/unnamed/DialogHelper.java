/*
 * Holds the confirmation dialog for deleting a selection.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import freeringtonesforandroid.bestringtoneapp.ringtone.R;

/**
 * The confirm dialog before selected items are removed; onConfirm runs on "Delete".
 */
public final class DialogHelper {

    private DialogHelper() {
    }

    /** type is the page the items are on; it doesn't change the dialog. */
    public static void showRemoveDialog(Context context, int type, View.OnClickListener onConfirm) {
        // Cancel has no listener and only closes the dialog. onConfirm is handed a null view, so
        // it must not use its argument.
        new AlertDialog.Builder(context)
                .setMessage(R.string.remove_selected)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.delete, (dialog, which) -> onConfirm.onClick(null))
                .show();
    }
}
