/*
 * Stand-in for the maker's base library (not served): DensityUtil converts dp to pixels.
 */
package com.quavidex.baselibrary.utils;

import android.content.res.Resources;

public class DensityUtil {
    public static int dp2px(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
