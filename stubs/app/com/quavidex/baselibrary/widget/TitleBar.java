/*
 * Stand-in for the maker's base library (not served): a title bar with a back view (id home),
 * hidden until setDisplayShowHomeEnabled(true), and a centred title.
 */
package com.quavidex.baselibrary.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quavidex.baselibrary.R;

public class TitleBar extends FrameLayout {
    private final TextView mHome;
    private final TextView mTitle;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHome = new TextView(context);
        mHome.setId(R.id.home);
        mHome.setText("<");
        mHome.setTextSize(22);
        mHome.setPadding(32, 0, 32, 0);
        mHome.setGravity(Gravity.CENTER);
        mHome.setVisibility(View.GONE);
        addView(mHome, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        mTitle = new TextView(context);
        mTitle.setTextColor(Color.BLACK);
        mTitle.setTextSize(18);
        mTitle.setGravity(Gravity.CENTER);
        addView(mTitle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setTitle(CharSequence title) {
        mTitle.setText(title);
    }

    public void setTitle(int resId) {
        mTitle.setText(resId);
    }

    public CharSequence getTitle() {
        return mTitle.getText();
    }

    public void setDisplayShowHomeEnabled(boolean show) {
        mHome.setVisibility(show ? View.VISIBLE : View.GONE);
        mHome.bringToFront();
    }

    public void setStatusBarBackgroundColor(int color) {
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).getWindow().setStatusBarColor(color);
        }
    }
}
