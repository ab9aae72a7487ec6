/*
 * Draws a shimmer: one infinite ValueAnimator drives progress from 0 to 1 and asks for a redraw on
 * each frame. draw turns progress into the place of a three-stop gradient band. setTargetView ties
 * the animator to the view's attach state, so the sweep does not run for a view that is off
 * screen.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Interpolator;

/**
 * A loading placeholder: a rounded rectangle in the base colour with a band of the highlight
 * colour sweeping across it, once per duration, for as long as its target view is attached.
 */
public class LoadingDrawable extends Drawable {

    private final int baseColor;
    private final int highlightColor;
    private final float radius;
    private final ValueAnimator animator;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    /**
     * Set only by the animator's update listener and read in draw, both on the animation (main)
     * thread.
     */
    private float progress;

    public LoadingDrawable(int baseColor, int highlightColor, int radius, long duration, Interpolator interpolator) {
        this.baseColor = baseColor;
        this.highlightColor = highlightColor;
        this.radius = radius;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.setInterpolator(interpolator);
        // Infinite repeat restarts from 0 at each cycle end, so the band always sweeps in the same
        // direction.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(animation -> {
            progress = (float) animation.getAnimatedValue();
            invalidateSelf();
        });
    }

    /**
     * Runs the sweep while the view is attached to a window.
     */
    public void setTargetView(View view) {
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                animator.start();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                animator.cancel();
            }
        });
        // The attach listener only hears future changes, so a view that is already attached is
        // started here.
        if (view.isAttachedToWindow()) {
            animator.start();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        rect.set(getBounds());
        float width = rect.width();
        // The band is one bounds-width wide and runs from fully left of the rect to fully right:
        // with width 100 and left 0, progress 0 gives -100..0, 0.5 gives 0..100, and 1 gives
        // 100..200.
        float start = rect.left - width + 2 * width * progress;
        // CLAMP paints everything outside the band with the end colour, the base, so only the band
        // shows the highlight.
        paint.setShader(new LinearGradient(start, 0, start + width, 0,
                new int[]{baseColor, highlightColor, baseColor}, null, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(rect, radius, radius, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
