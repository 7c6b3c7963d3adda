/*
 * Stand-in for the maker's BLE library (not served): the scan callback BleManager implements and
 * BleApi reports to.
 */
package com.quavidex.blelib.ble.blesdk.callback;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;

import java.util.List;

public interface BleScanCallback {
    void onScanCallback(BluetoothDevice device, int rssi, byte[] scanRecord);

    void onScanCallback(int callbackType, ScanResult result);

    void onBatchScanResults(List<ScanResult> results);

    void onScanFailed(int errorCode);
}
