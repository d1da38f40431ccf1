/*
 * Static helper that sets a view's rotation in degrees.
 */
package com.app.radio.ui.exapandable;

import android.view.View;

public class ViewHelper {

    public static void setRotation(View view, float rotation) {
        view.setRotation(rotation);
    }
}
