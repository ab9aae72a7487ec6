/*
 * Draws a bar split into one segment per page, with the highlighted segment following the pager's
 * scroll. setItemCount fixes the segment width from the view width, setPosition supplies the page
 * and its offset, and onDraw turns these into the marker's start and end.
 */
package com.torsavia.videotomp3.utils.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import freeringtonesforandroid.bestringtoneapp.ringtone.R;

import unnamed.ScreenUtils;

/**
 * A progress-style bar. The full width is drawn in barColor and one segment in markerColor
 * marks the current page.
 */
public class ViewPagerIndicator extends View {


    private int barColor;
    private int markerColor;


    /**
     * Zero means not yet computed, either because the width was unknown or no count has been set;
     * onDraw fills it in.
     */
    private int segmentWidth = 0;
    private int currentPosition = 0;
    private float positionOffset;

    private int itemCount;
    /**
     * A floor of 2 dp, so the marker stays visible when there are many pages.
     */
    private int minSegmentWidth;
    private Context context;
    private Paint paint;

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);

    }

    private void init(Context context) {
        this.context = context;
        minSegmentWidth = ScreenUtils.dpToPx(context, 2f);
        barColor = context.getResources().getColor(R.color.ax);
        markerColor = context.getResources().getColor(R.color.bg);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(barColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Covers setItemCount having run before layout, when the width was still 0.
        if (segmentWidth == 0) {
            segmentWidth = Math.max(getWidth() / itemCount, minSegmentWidth);
        }
        paint.setColor(barColor);
        // The stroke is as thick as the view is high, so one horizontal line paints the whole bar.
        paint.setStrokeWidth(getHeight());
        canvas.drawLine(0, 0, getWidth(), 0, paint);


        paint.setColor(markerColor);
        // A width of 300 with 3 items gives 100-wide segments. Position 1 with offset 0.5 draws
        // from 150 to 250.
        float start = currentPosition * segmentWidth + segmentWidth * positionOffset;
        float end = start + segmentWidth;
        // On the last page the marker stretches to the right edge, which also absorbs the
        // integer-division remainder. A width of 310 with 3 items gives segments of 103, and the
        // marker is drawn from 206 to 310.
        if (currentPosition >= itemCount - 1) {
            start = (itemCount - 1) * segmentWidth;
            end = getWidth();
        }

        // A negative position pins the marker to the first segment.
        if (currentPosition < 0) {
            start = 0;
            end = segmentWidth;
        }
        canvas.drawLine(start, 0, end, 0, paint);
    }

    public void setItemCount(int count) {
        // Clamped to at least 1, so a count of zero or less still draws one segment and the width
        // division cannot divide by zero.
        itemCount = Math.max(count, 1);
        int width = getWidth();
        segmentWidth = width == 0 ? 0 : Math.max(getWidth() / itemCount, minSegmentWidth);
        invalidate();
    }

    /** Moves the marker; a pager calls this from its scroll callback with the page and offset. */
    public void setPosition(int position, float offset) {
        currentPosition = position;
        positionOffset = offset;
        invalidate();
    }

}
