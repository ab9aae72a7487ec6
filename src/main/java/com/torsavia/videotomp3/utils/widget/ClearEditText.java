/*
 * A TextWatcher adds and removes the end compound drawable so it shows exactly while the field
 * holds text. The touch handler takes a finger lift over that area and empties the field.
 */
package com.torsavia.videotomp3.utils.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import freeringtonesforandroid.bestringtoneapp.ringtone.R;

/**
 * A text field with a clear mark at its end while it holds text; tapping the mark empties it.
 */
public class ClearEditText extends AppCompatEditText {
    private final Drawable clearIcon;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Bounds are set to the icon's intrinsic size, because setCompoundDrawablesRelative draws
        // a drawable with the bounds it already has.
        clearIcon = ContextCompat.getDrawable(context, R.drawable.hh);
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearIcon();
            }
        });
        // Applies the first state, which matters for text given through XML attributes before the
        // watcher existed.
        updateClearIcon();
    }

    private void updateClearIcon() {
        setCompoundDrawablesRelative(null, null, length() > 0 ? clearIcon : null, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the lift is taken, and only when it lands within the icon's width inward from the
        // end padding. For example, a 400 px wide field with 16 px end padding and a 48 px icon
        // reacts from x = 336 onward.
        if (event.getAction() == MotionEvent.ACTION_UP && length() > 0
                && event.getX() >= getWidth() - getPaddingEnd() - clearIcon.getBounds().width()) {
            // Emptying the text runs afterTextChanged, which removes the icon again.
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
