package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewOverlay;

/**
 * 使用框架android.view.ViewOverlay的{@link OverlayTarget}实现
 */
class ViewOverlayWrapper implements OverlayTarget {

    private final ViewOverlay overlay;

    ViewOverlayWrapper(View hostView) {
        // The overlay is fetched once; added drawables are drawn over the host view.
        overlay = hostView.getOverlay();
    }

    @Override
    public void addDrawable(Drawable drawable) {
        overlay.add(drawable);
    }

    @Override
    public void removeDrawable(Drawable drawable) {
        overlay.remove(drawable);
    }

}
