/*
 * A ViewPager whose height wraps its tallest child and which can step forward one page every 4000
 * ms. Auto-scroll uses a Handler message loop. Each tick advances the page through mapPageIndex
 * and posts the next tick.
 */
package com.torsavia.videotomp3.utils.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import java.lang.ref.WeakReference;

public class HeightWrapViewPager extends ViewPager {

    private AutoScrollHandler autoScrollHandler;

    public HeightWrapViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAutoScroll();
    }


    /**
     * Identity mapping. Because the method is public and not final, a subclass can override it to
     * change which page the timer moves to.
     */
    public int mapPageIndex(int position) {
        return position;
    }

    private void scrollToNextPage() {
        setCurrentItem(mapPageIndex(getCurrentItem() + 1), true);
    }

    private void initAutoScroll() {
        autoScrollHandler = new AutoScrollHandler(this);
    }


    /**
     * Static and holding only a weak reference, so queued messages do not keep the pager alive.
     * Once the pager is collected, a tick does nothing and the loop stops.
     */
    private static class AutoScrollHandler extends Handler {

        private WeakReference<HeightWrapViewPager> pagerRef;

        public AutoScrollHandler(HeightWrapViewPager pager) {
            pagerRef = new WeakReference<HeightWrapViewPager>(pager);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            HeightWrapViewPager pager = pagerRef.get();
            if (pager != null) {
                // Clears duplicate ticks before re-posting. Enabling twice queues two messages,
                // but after the first runs only one is left pending.
                removeMessages(0);
                pager.scrollToNextPage();
                sendEmptyMessageDelayed(0, 4000);
            }
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        // Each child is measured with no height limit and the tallest wins. Children of 120 px and
        // 200 px make the pager exactly 200 px high.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int h = child.getMeasuredHeight();
            if (h > height) {
                height = h;
            }
        }
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height,
                MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Enabling posts the first tick 4000 ms later. Disabling removes the pending tick, which ends
     * the loop.
     */
    public void setAutoScrollEnable(boolean enable) {
        if (enable) {
            autoScrollHandler.sendEmptyMessageDelayed(0, 4000);
        } else {
            autoScrollHandler.removeMessages(0);
        }
    }
}
