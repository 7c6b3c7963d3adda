/*
 * A scroll view that passes each scroll position change to one optional listener, after the base
 * class has handled the change.
 */
package com.quavidex.naantelight.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports its scroll position to an OnScrollListener as it scrolls.
 */
public class VerticalScrollView extends ScrollView {
    public interface OnScrollListener {
        void onScroll(int scrollY);

        void onScrolled(float dy);
    }

    /**
     * Holds a single listener; setting a new one replaces the old one, and null turns the
     * callbacks off.
     */
    private OnScrollListener mListener;

    public VerticalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Both callbacks run on every change, and each one receives the new vertical offset t.
        if (mListener != null) {
            mListener.onScroll(t);
            mListener.onScrolled(t);
        }
    }
}
