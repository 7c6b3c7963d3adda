/*
 * Formats track times for display; minutes are not wrapped, so 3600 seconds gives "60:00".
 */
package com.quavidex.naantelight.utils;

import java.util.Locale;

public class Timefont {
    /**
     * Seconds as "mm:ss", e.g. 245 gives "04:05".
     */
    public static String timeFont(int seconds) {
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
