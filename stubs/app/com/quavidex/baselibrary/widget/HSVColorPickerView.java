/*
 * Stand-in for the maker's widget library (not served): a round hue/saturation disk at full value.
 * The angle from the centre is the hue and the distance the saturation. A drag reports each colour
 * under the finger with isEnd false and the last one with isEnd true on release; a tap reports
 * onColorSelected with six hex digits. setColor moves the marker; a disabled disk ignores touches.
 */
package com.quavidex.baselibrary.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class HSVColorPickerView extends View {
    public interface OnColorChangedListener {
        void onColorChanged(int color, boolean isEnd);

        void onColorSelected(int backgroundId, int imageId, int position, String hex);
    }

    private static final int[] HUES = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED};
    private final Paint mHuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSatPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mMarkerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnColorChangedListener mListener;
    private float[] mHsv = {0f, 0f, 1f};
    private float mDownX, mDownY;
    private boolean mDragging;

    public HSVColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMarkerPaint.setStyle(Paint.Style.STROKE);
        mMarkerPaint.setStrokeWidth(4);
        mMarkerPaint.setColor(Color.BLACK);
    }

    public void setOnColorChangeListener(OnColorChangedListener listener) {
        mListener = listener;
    }

    public void setColor(int color) {
        Color.colorToHSV(color, mHsv);
        invalidate();
    }

    public int getColor() {
        return Color.HSVToColor(new float[]{mHsv[0], mHsv[1], 1f});
    }

    private float radius() {
        return Math.min(getWidth(), getHeight()) / 2f;
    }

    /** Takes the hue and saturation under (x, y), clamped to the disk's edge. */
    private int colorAt(float x, float y) {
        float dx = x - getWidth() / 2f, dy = y - getHeight() / 2f;
        float hue = (float) Math.toDegrees(Math.atan2(dy, dx));
        mHsv[0] = hue < 0 ? hue + 360 : hue;
        mHsv[1] = radius() == 0 ? 0 : Math.min(1f, (float) Math.hypot(dx, dy) / radius());
        invalidate();
        return getColor();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.hypot(event.getX() - mDownX, event.getY() - mDownY)
                        < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    return true;
                }
                mDragging = true;
                int color = colorAt(event.getX(), event.getY());
                if (mListener != null) mListener.onColorChanged(color, false);
                return true;
            case MotionEvent.ACTION_UP:
                int last = colorAt(event.getX(), event.getY());
                if (mListener != null) {
                    if (mDragging) {
                        mListener.onColorChanged(last, true);
                    } else {
                        mListener.onColorSelected(0, 0, 0, String.format("%06X", last & 0xFFFFFF));
                    }
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = radius();
        if (r <= 0) return;
        mHuePaint.setShader(new SweepGradient(cx, cy, HUES, null));
        mSatPaint.setShader(new RadialGradient(cx, cy, r, Color.WHITE, Color.TRANSPARENT, Shader.TileMode.CLAMP));
        canvas.drawCircle(cx, cy, r, mHuePaint);
        canvas.drawCircle(cx, cy, r, mSatPaint);
        double angle = Math.toRadians(mHsv[0]);
        canvas.drawCircle(cx + (float) Math.cos(angle) * mHsv[1] * r, cy + (float) Math.sin(angle) * mHsv[1] * r, 12, mMarkerPaint);
    }
}
