/*
 * With slideEnabled false, both touch hooks return false, so the pager neither takes drags from
 * its children nor scrolls from its own touches.
 */
package com.torsavia.videotomp3.utils.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping can be switched off (pages still change through setCurrentItem).
 */
public class MyViewPager extends ViewPager {
    private boolean slideEnabled = true;

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSlideEnable(boolean enabled) {
        this.slideEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The check short-circuits, so the superclass never sees the event while sliding is off
        // and no drag state begins.
        return slideEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return slideEnabled && super.onTouchEvent(ev);
    }
}
