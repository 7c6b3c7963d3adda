/*
 * Stand-in for the maker's base library (not served): ToastHelper shows a short toast.
 */
package com.quavidex.baselibrary.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {
    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
