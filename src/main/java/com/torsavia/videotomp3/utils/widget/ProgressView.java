/*
 * Callers turn the ring on with startProgress, feed it through setCurrentProgress, and turn it off
 * with stopProgress, which also zeroes the progress so the next start begins empty.
 */
package com.torsavia.videotomp3.utils.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring around a row's play button that fills with the playing track's progress (0 to 1). It is
 * drawn only between startProgress and stopProgress.
 */
public class ProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float progress;
    private boolean running;

    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // A stroke of 4 dp, converted to pixels by the display density.
        paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
        paint.setColor(0xFFFF4081);
    }

    public void startProgress() {
        running = true;
        setVisibility(VISIBLE);
        invalidate();
    }

    public void stopProgress() {
        running = false;
        progress = 0;
        setVisibility(INVISIBLE);
    }

    public void setCurrentProgress(float progress) {
        // Clamped to the range 0 to 1, so 1.5 draws a full ring and -0.2 draws none.
        this.progress = Math.max(0F, Math.min(1F, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!running) {
            return;
        }
        // The ring is inset by half the stroke so it is not clipped at the view's edges. The arc
        // starts at -90 degrees (twelve o'clock) and sweeps clockwise 360 times progress, so 0.25
        // draws a quarter.
        float inset = paint.getStrokeWidth() / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(bounds, -90, 360 * progress, false, paint);
    }
}
