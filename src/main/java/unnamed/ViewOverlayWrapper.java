/*
 * Forwards drawable add and remove calls to the host view's framework ViewOverlay, which is
 * fetched once when the wrapper is built.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewOverlay;

import com.google.android.material.internal.ViewOverlayImpl;

/**
 * 使用框架android.view.ViewOverlay的{@link ViewOverlayImpl}实现
 */
class ViewOverlayWrapper implements ViewOverlayImpl {

    private final ViewOverlay overlay;

    ViewOverlayWrapper(View hostView) {
        overlay = hostView.getOverlay();
    }

    @Override
    public void add(Drawable drawable) {
        overlay.add(drawable);
    }

    @Override
    public void remove(Drawable drawable) {
        overlay.remove(drawable);
    }

}
