/*
 * Draws expanding, fading rings for as long as it is started. A self-reposting Runnable adds a
 * start time every mSpeed ms, and onDraw turns each time's age into a radius and an alpha, drops
 * rings older than mDuration, and keeps redrawing while any remain.
 */
package com.quavidex.naantelight.recording;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Circles that spread out from the centre and fade while it runs: a new one every speed ms, each
 * taking duration ms to reach the edge.
 */
public class WaveView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Start times in milliseconds; a ring's age divided by mDuration gives its progress.
     */
    private final List<Long> mCircles = new ArrayList<>();
    private long mDuration = 2000;
    private int mSpeed = 500;
    private Interpolator mInterpolator = new LinearInterpolator();
    private boolean mIsRunning;

    private final Runnable mCreateCircle = new Runnable() {
        @Override
        public void run() {
            if (mIsRunning) {
                newCircle();
                // Reposts itself on the view's handler; stop removes the pending post.
                postDelayed(this, mSpeed);
            }
        }
    };

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    public void setSpeed(int speed) {
        mSpeed = speed;
    }

    public void setStyle(Paint.Style style) {
        mPaint.setStyle(style);
    }

    public void setColor(int color) {
        mPaint.setColor(color);
    }

    public void setInterpolator(Interpolator interpolator) {
        mInterpolator = interpolator;
    }

    public void start() {
        if (!mIsRunning) {
            mIsRunning = true;
            // Runs once straight away, so the first ring appears without waiting mSpeed.
            mCreateCircle.run();
        }
    }

    public void stop() {
        mIsRunning = false;
        removeCallbacks(mCreateCircle);
        mCircles.clear();
        invalidate();
    }

    public boolean isRunning() {
        return mIsRunning;
    }

    private void newCircle() {
        mCircles.add(System.currentTimeMillis());
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        int color = mPaint.getColor();
        Iterator<Long> iterator = mCircles.iterator();
        while (iterator.hasNext()) {
            // With the defaults, a ring 1000 ms old has fraction 0.5; the linear interpolator
            // keeps 0.5, giving alpha 127 and half the maximum radius.
            float fraction = (System.currentTimeMillis() - iterator.next()) / (float) mDuration;
            if (fraction >= 1f) {
                iterator.remove();
                continue;
            }
            float spread = mInterpolator.getInterpolation(fraction);
            mPaint.setAlpha((int) ((1f - spread) * 255));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, spread * maxRadius, mPaint);
        }
        // setAlpha changed the paint's colour, so the colour read before the loop is put back.
        mPaint.setColor(color);
        if (!mCircles.isEmpty()) {
            // About one frame at 60 Hz; with no rings left the redraw loop stops until newCircle
            // invalidates again.
            postInvalidateDelayed(16);
        }
    }
}
