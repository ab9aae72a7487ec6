/*
 * Holds small animation helpers; FadeInTask is a Runnable, so it can be posted to run once a
 * dialog's window exists.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;
import android.view.Window;

/**
 * Small view animations.
 */
public final class ViewAnimator {

    private ViewAnimator() {
    }

    /**
     * Fades a dialog's content in from transparent over 300 ms.
     */
    public static class FadeInTask implements Runnable {
        private final Dialog dialog;

        public FadeInTask(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void run() {
            Window window = dialog.getWindow();
            // A dialog without a window is left as it is.
            if (window == null) {
                return;
            }
            View content = window.getDecorView();
            // Alpha is reset to zero first so the fade starts from transparent even if the view
            // was already showing.
            content.setAlpha(0f);
            content.animate().alpha(1f).setDuration(300L).start();
        }
    }
}
