/*
 * Builds a timestamp from the current time. Locale.US keeps the digits ASCII whatever the device
 * language.
 */
package com.app.radio.sharing;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    // file-name-safe timestamp, e.g. 2026-12-10_21-07-33
    public static String currentDateString() {
        return new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US).format(new Date());
    }
}
