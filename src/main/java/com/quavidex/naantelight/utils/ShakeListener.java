package com.quavidex.naantelight.utils;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * Listens to the accelerometer; on a shake it sends the broadcast BleManager acts on for the
 * stored shake type: RANDOM for SHAKE_RANDOM, SEVEN_COLOR for SHAKE_SEVEN, nothing for SHAKE_NONE.
 */
public class ShakeListener implements SensorEventListener {
    /** Acceleration beyond gravity, in m/s², that counts as a shake. */
    static final float SHAKE_THRESHOLD = 12f;
    /** Shakes closer together than this count once. */
    static final long SHAKE_INTERVAL = 1000;
    private final Context mContext;
    private final SensorManager mSensorManager;
    private long mLastShake = -SHAKE_INTERVAL;

    public ShakeListener(Context context) {
        mContext = context;
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void start() {
        Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void stop() {
        mSensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        if (Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH < SHAKE_THRESHOLD) return;
        long now = SystemClock.uptimeMillis();
        if (now - mLastShake < SHAKE_INTERVAL) return;
        mLastShake = now;
        String action = shakeAction(SharePreferecnceUtil.getShakeType());
        if (action != null) {
            mContext.sendBroadcast(new Intent(action));
        }
    }

    static String shakeAction(String shakeType) {
        if (Constants.SHAKE_RANDOM.equals(shakeType)) return Constants.RANDOM;
        if (Constants.SHAKE_SEVEN.equals(shakeType)) return Constants.SEVEN_COLOR;
        return null;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
