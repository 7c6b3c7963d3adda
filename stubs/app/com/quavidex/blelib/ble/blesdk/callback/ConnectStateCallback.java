/*
 * Stand-in for the maker's BLE library (not served): connection states (BluetoothProfile's codes)
 * reported by BleApi to BleManager.
 */
package com.quavidex.blelib.ble.blesdk.callback;

public interface ConnectStateCallback {
    void onConnectStateCallback(String mac, int state);
}
