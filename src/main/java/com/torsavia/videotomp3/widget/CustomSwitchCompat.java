/*
 * A click reaches toggle(), which sets the flag around the real toggle, so the change listener
 * called from inside it sees the flag set. Calls to setChecked skip toggle and see it clear.
 */
package com.torsavia.videotomp3.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

/**
 * A switch that tells a user's tap from a change made in code: isFromUser is true only while the
 * change listener runs for a tap.
 */
public class CustomSwitchCompat extends SwitchCompat {
    private boolean fromUser;

    public CustomSwitchCompat(Context context) {
        super(context);
    }

    public CustomSwitchCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void toggle() {
        fromUser = true;
        try {
            super.toggle();
        } finally {
            // Cleared in finally, so an exception in a listener cannot leave it stuck true.
            fromUser = false;
        }
    }

    public void setCheckedProgrammatically(boolean checked) {
        setChecked(checked);
    }

    public boolean isFromUser() {
        return fromUser;
    }
}
