/*
 * Keeps one lazily inflated PopupWindow and shows it as a drop-down under an anchor. It remembers
 * the last anchor and offset so reshow() can put it back. A delayed show is a Runnable posted on
 * the anchor, and both show and dismiss remove any pending one first, so at most one show is ever
 * queued.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import freeringtonesforandroid.bestringtoneapp.ringtone.R;

/**
 * A small hint bubble shown under an anchor view (MainActivity's header after a wallpaper change).
 */
public class HintPopup {
    private static final long SHOW_DELAY = 300L;

    private PopupWindow popup;
    private View anchor;
    private int offsetY;
    /**
     * A field holding a single Runnable instance, so removeCallbacks can find and remove the exact
     * one that was posted.
     */
    private final Runnable showRunnable = this::showNow;

    /**
     * Shows the hint offsetY px below the anchor; with delay it appears a moment later, once the
     * screen has settled.
     */
    public void show(View anchor, int offsetY, boolean delay) {
        if (anchor == null) {
            return;
        }
        this.anchor = anchor;
        this.offsetY = offsetY;
        // Drops any show still pending from an earlier call, so quick repeated calls produce only
        // one popup.
        anchor.removeCallbacks(showRunnable);
        if (delay) {
            anchor.postDelayed(showRunnable, SHOW_DELAY);
        } else {
            showNow();
        }
    }

    /** Shows the hint again at the last anchor. */
    public void reshow() {
        if (anchor != null) {
            show(anchor, offsetY, false);
        }
    }

    public void dismiss() {
        if (anchor != null) {
            anchor.removeCallbacks(showRunnable);
        }
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    private void showNow() {
        // A view with no window token is not attached; showing a PopupWindow against it would
        // fail, so the call is ignored.
        if (anchor == null || anchor.getWindowToken() == null) {
            return;
        }
        if (popup == null) {
            View content = LayoutInflater.from(anchor.getContext()).inflate(R.layout.hint_popup, null);
            popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Lets a touch outside the bubble dismiss it.
            popup.setOutsideTouchable(true);
        }
        if (popup.isShowing()) {
            // When it is already visible, the popup is moved to the current anchor and offset; -1
            // for the width and height keeps its current size.
            popup.update(anchor, 0, offsetY, -1, -1);
        } else {
            popup.showAsDropDown(anchor, 0, offsetY);
        }
    }
}
