/*
 * Limits a NumberPicker to values 1..12 shown as 10..120, so getValue() returns the number of
 * ten-minute steps, starting at 1 on every construction path.
 */
package com.app.radio.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

// Sleep-timer picker: value n stands for n × 10 minutes (10..120).
public class TimeNumberPicker extends NumberPicker {

    public TimeNumberPicker(Context context) {
        super(context);
        init();
    }

    public TimeNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TimeNumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setMinValue(1);
        setMaxValue(12);
        String[] minutes = new String[12];
        for (int i = 0; i < minutes.length; i++) {
            minutes[i] = String.valueOf((i + 1) * 10);
        }
        // The displayed array must have exactly max − min + 1 = 12 entries, one per value.
        setDisplayedValues(minutes);
        setValue(1);
        // Keeps the picker's inner text field from taking focus, so values can only be scrolled,
        // not typed.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }
}
