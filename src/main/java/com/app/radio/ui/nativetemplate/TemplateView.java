/*
 * FrameLayout that shows a native ad's headline in a full-width TextView on the background given
 * by a NativeTemplateStyle; setStyles and setNativeAd can be called in either order.
 */
package com.app.radio.ui.nativetemplate;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

// Shows a native ad: its headline on the style's background.
public class TemplateView extends FrameLayout {

    private final TextView headlineView;

    public TemplateView(Context context) {
        this(context, null);
    }

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        headlineView = new TextView(context);
        // The headline view is created in code and is the layout's only child.
        addView(headlineView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setStyles(NativeTemplateStyle styles) {
        // A style built without a colour passes null to setBackground, which removes the
        // background.
        setBackground(styles.getMainBackgroundColor());
    }

    public void setNativeAd(UnifiedNativeAd nativeAd) {
        // Shows only the headline; other parts of the ad are not displayed.
        headlineView.setText(nativeAd.getHeadline());
    }
}
