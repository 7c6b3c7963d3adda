/*
 * The host's part, not app code: Robolectric, the phone here, uses this application in place of
 * NaanteLightApplication. Like the phone it turns Bluetooth on, has an accelerometer, and binds
 * BleApi: Robolectric delivers to bindService the binder registered here, so the service is built
 * and registered before the app's onCreate binds it.
 */
package com.quavidex.naantelight;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.quavidex.naantelight.ble.BleApi;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSensor;

public class TestNaanteLightApplication extends NaanteLightApplication {
    @Override
    public void onCreate() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf((SensorManager) getSystemService(SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        BleApi service = Robolectric.buildService(BleApi.class).create().get();
        shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, BleApi.class), service.onBind(null));
        super.onCreate();
    }
}
