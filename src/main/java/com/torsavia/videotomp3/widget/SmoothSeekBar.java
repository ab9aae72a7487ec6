/*
 * Redirects the one-argument setProgress to the animated two-argument form, so every caller gets
 * the glide without changing.
 */
package com.torsavia.videotomp3.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * The player's seek bar. Progress is in milliseconds of the track; setProgress animates, so the
 * thumb glides between the player's position updates.
 */
public class SmoothSeekBar extends AppCompatSeekBar {

    public SmoothSeekBar(Context context) {
        super(context);
    }

    public SmoothSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmoothSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public synchronized void setProgress(int progress) {
        // The animated overload is called rather than this method, so there is no recursion.
        setProgress(progress, true);
    }
}
