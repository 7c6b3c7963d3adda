/*
 * Stand-in for the maker's analytics service, which is not served: a plain stand-in that records
 * nothing, so that BaseActivity's calls run.
 */
package com.quavidex;

import android.content.Context;

public class AnalyseUtil {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
