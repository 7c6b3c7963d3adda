/*
 * Stand-in for the maker's base library (not served): TitleBarImpl finds the TitleBar (id
 * title_bar) in an activity's content or a fragment's root view and sets the status-bar modes.
 */
package com.quavidex.baselibrary.utils;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

import com.quavidex.baselibrary.R;
import com.quavidex.baselibrary.widget.TitleBar;

public class TitleBarImpl {
    private Activity mActivity;
    private TitleBar mTitleBar;

    public TitleBarImpl(Activity activity) {
        this(activity, activity.findViewById(android.R.id.content));
    }

    public TitleBarImpl(Activity activity, View root) {
        mActivity = activity;
        mTitleBar = root.findViewById(R.id.title_bar);
    }

    public TitleBar getTopTitleBar() {
        return mTitleBar;
    }

    /** Dark status-bar icons over a light bar. */
    public static void StatusBarLightMode(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public void setFlagTranslucentStatus() {
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    public void onDestroy() {
        mActivity = null;
        mTitleBar = null;
    }
}
