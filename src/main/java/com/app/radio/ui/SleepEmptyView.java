/*
 * Reports visibility changes of a plain spacer view to a Kotlin function callback. Setting a
 * visibility that equals the current one does not call the callback, and no callback set means
 * changes pass silently.
 */
package com.app.radio.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

// Spacer of the player's sleep-timer banner; tells the callback its new visibility whenever it changes.
public class SleepEmptyView extends View {

    private Function1<Integer, Unit> callback;

    public SleepEmptyView(Context context) {
        super(context);
    }

    public SleepEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SleepEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCallback(Function1<Integer, Unit> callback) {
        this.callback = callback;
    }

    @Override
    public void setVisibility(int visibility) {
        // Must be read before super.setVisibility, which makes getVisibility return the new value.
        boolean changed = visibility != getVisibility();
        super.setVisibility(visibility);
        if (changed && callback != null) {
            // Passes the new View constant (VISIBLE, INVISIBLE or GONE).
            callback.invoke(visibility);
        }
    }
}
