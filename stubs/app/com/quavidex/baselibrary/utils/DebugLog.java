/*
 * Stand-in for the maker's base library (not served): DebugLog writes to android.util.Log.
 */
package com.quavidex.baselibrary.utils;

import android.util.Log;

public class DebugLog {
    private static final String TAG = "NaanteLight";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
