/*
 * Draws a pill or card background in up to three passes over one rounded rectangle: a horizontal
 * gradient fill, an optional vertical sheen, then the outline. The shaders depend on the bounds,
 * so they are rebuilt in onBoundsChange and draw only reuses them. The rectangle is inset by half
 * the stroke so the whole outline stays inside the bounds.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * A rounded rectangle filled with a left-to-right gradient and outlined by a stroke. The optional
 * sheen colours are laid over the fill as a top-to-bottom gradient.
 */
public class GradientStrokeDrawable extends Drawable {
    private final float radius;
    private final int strokeWidth;
    private final int[] colors;
    private final int[] sheenColors;
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint sheenPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public GradientStrokeDrawable(int radius, int strokeWidth, int[] colors, int strokeColor, int[] sheenColors) {
        this.radius = radius;
        this.strokeWidth = strokeWidth;
        this.colors = colors;
        this.sheenColors = sheenColors;
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setColor(strokeColor);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // A stroke is centred on its path, so with bounds 0..100 and stroke 4 the rect becomes
        // 2..98 and the outer edge of the line lands exactly on 0 and 100.
        float half = strokeWidth / 2f;
        rect.set(bounds.left + half, bounds.top + half, bounds.right - half, bounds.bottom - half);
        // Two or more colours give a gradient spread evenly from left to right; exactly one gives
        // a flat fill; null or empty leaves fillPaint unchanged.
        if (colors != null && colors.length > 1) {
            fillPaint.setShader(new LinearGradient(rect.left, 0, rect.right, 0, colors, null, Shader.TileMode.CLAMP));
        } else if (colors != null && colors.length == 1) {
            fillPaint.setColor(colors[0]);
        }
        // A single sheen colour is ignored: no shader is set, so draw skips the sheen pass.
        if (sheenColors != null && sheenColors.length > 1) {
            sheenPaint.setShader(new LinearGradient(0, rect.top, 0, rect.bottom, sheenColors, null, Shader.TileMode.CLAMP));
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // The radius is capped at half the shorter side, e.g. radius 30 on a 96×40 rect draws with
        // 20, which gives a full pill shape instead of overlapping corners.
        float r = Math.min(radius, Math.min(rect.width(), rect.height()) / 2f);
        canvas.drawRoundRect(rect, r, r, fillPaint);
        if (sheenPaint.getShader() != null) {
            canvas.drawRoundRect(rect, r, r, sheenPaint);
        }
        // A zero stroke width would still draw a hairline with Paint, so the outline pass is
        // skipped.
        if (strokeWidth > 0) {
            canvas.drawRoundRect(rect, r, r, strokePaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        fillPaint.setAlpha(alpha);
        sheenPaint.setAlpha(alpha);
        strokePaint.setAlpha(alpha);
        // Alpha applies to all three paints, so a fade dims the fill, sheen and outline together.
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        fillPaint.setColorFilter(colorFilter);
        strokePaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Rounded corners and possibly see-through colours always leave some pixels uncovered, so
        // the drawable reports itself as translucent.
        return PixelFormat.TRANSLUCENT;
    }
}
