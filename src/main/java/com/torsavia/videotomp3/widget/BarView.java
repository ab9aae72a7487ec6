/*
 * Draws three bars whose heights are fractions of the view's height, stored in levels. While
 * animating, a self-reposting runnable picks new random levels every 150 ms and redraws. Stopping
 * removes that runnable, and reset also puts every bar at 0.3.
 */
package com.torsavia.videotomp3.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * Three equaliser bars beside the playing track: they jump while animating and stand still at a
 * low height otherwise.
 */
public class BarView extends View {
    private static final int BARS = 3;
    private static final long FRAME_MS = 150;
    private static final float REST_LEVEL = 0.3F;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] levels = new float[BARS];
    private final Random random = new Random();
    /**
     * Guards startAnimating so a second call does not post the frame twice, which would run two
     * loops at once.
     */
    private boolean animating;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            for (int i = 0; i < BARS; i++) {
                // Each level falls between 0.2 and 1.0, so a bar never vanishes while animating.
                levels[i] = 0.2F + random.nextFloat() * 0.8F;
            }
            invalidate();
            postDelayed(this, FRAME_MS);
        }
    };

    public BarView(Context context) {
        this(context, null);
    }

    public BarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFF4081);
        reset();
    }

    public void startAnimating() {
        if (!animating) {
            animating = true;
            post(frame);
        }
    }

    public void stopAnimating() {
        animating = false;
        removeCallbacks(frame);
    }

    /** Stops and lowers the bars to their resting height. */
    public void reset() {
        stopAnimating();
        for (int i = 0; i < BARS; i++) {
            levels[i] = REST_LEVEL;
        }
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(frame);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Five equal slots hold three bars: the bars sit in slots 0, 2 and 4, with gaps between. A
        // 50-pixel view gives 10-pixel bars at 0, 20 and 40.
        float slot = getWidth() / (float) (BARS * 2 - 1);
        for (int i = 0; i < BARS; i++) {
            float left = i * 2 * slot;
            // The top is measured down from the top edge. Level 0.3 in a 100-pixel view puts it at
            // 70, so the bar fills the lowest 30 pixels.
            canvas.drawRect(left, getHeight() * (1 - levels[i]), left + slot, getHeight(), paint);
        }
    }
}
