/*
 * Immutable style for a TemplateView, assembled with its Builder; it carries only the main
 * background drawable.
 */
package com.app.radio.ui.nativetemplate;

import android.graphics.drawable.ColorDrawable;

// Look of a TemplateView: its main background.
public class NativeTemplateStyle {

    private final ColorDrawable mainBackgroundColor;

    /**
     * Private, so instances come only from Builder.build().
     */
    private NativeTemplateStyle(ColorDrawable mainBackgroundColor) {
        this.mainBackgroundColor = mainBackgroundColor;
    }

    public ColorDrawable getMainBackgroundColor() {
        return mainBackgroundColor;
    }

    public static class Builder {
        private ColorDrawable mainBackgroundColor;

        public Builder withMainBackgroundColor(ColorDrawable mainBackgroundColor) {
            this.mainBackgroundColor = mainBackgroundColor;
            return this;
        }

        public NativeTemplateStyle build() {
            // The colour stays null if withMainBackgroundColor was never called.
            return new NativeTemplateStyle(mainBackgroundColor);
        }
    }
}
