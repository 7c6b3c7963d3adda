/*
 * Runs Bluetooth LE work inside a bound service. A scan passes its results to the caller's
 * BleScanCallback. A connect opens a GATT link, discovers the light's service and switches on its
 * notifications before the light is reported connected. Each state change is stored per address
 * and sent to the ConnectStateCallback. Addresses in the auto-connect set are connected again
 * whenever their link drops. Frames go to the light's write characteristic, and notifications go
 * to the current Protocol.
 */
package com.quavidex.naantelight.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.ParcelUuid;

import com.quavidex.blelib.ble.blesdk.callback.BleScanCallback;
import com.quavidex.blelib.ble.blesdk.callback.ConnectStateCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The Bluetooth LE service BleManager binds: scans for lights, connects them over GATT, reports
 * every connection state (BluetoothProfile's codes) to the ConnectStateCallback, writes the
 * protocol's frames and hands the light's notifications to the Protocol. A light counts as
 * connected once its service is discovered and its notifications are on.
 */
public class BleApi extends Service {
    public static final int SCAN_STARTED = 0;
    public static final int SCAN_IMPOSSIBLE = 1;
    public static final int SCAN_ALREADY_STARTED = 4;
    /**
     * The standard Client Characteristic Configuration descriptor; writing it turns a
     * characteristic's notifications on.
     */
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public class LocalBinder extends Binder {
        public BleApi getService() {
            return BleApi.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();
    /**
     * One open GATT client per address. Concurrent maps are used because both the caller's thread
     * and the Bluetooth callback threads change them.
     */
    private final Map<String, BluetoothGatt> mGatts = new ConcurrentHashMap<>();
    /**
     * Last reported state per address. Entries are overwritten but never removed, and an absent
     * address reads as disconnected.
     */
    private final Map<String, Integer> mStates = new ConcurrentHashMap<>();
    /**
     * Addresses to reconnect after a drop. It is a synchronized set and is copied before it is
     * looped over.
     */
    private final Set<String> mAutoConnectSet = Collections.synchronizedSet(new HashSet<String>());
    private BluetoothAdapter mAdapter;
    private ConnectStateCallback mConnectCallback;
    /**
     * Volatile because the caller sets it and the Bluetooth callback thread reads it.
     */
    private volatile Protocol mProtocol;
    private BleScanCallback mBleScanCallback;
    /**
     * Read and written only under this service's lock.
     */
    private boolean mScanning;

    @Override
    public void onCreate() {
        super.onCreate();
        BluetoothManager manager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        // Null when the device has no Bluetooth; startScanFilterByService and connect check for
        // it.
        mAdapter = manager == null ? null : manager.getAdapter();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public void setConnectCallbackToUI(ConnectStateCallback callback) {
        mConnectCallback = callback;
    }

    public void setProtocol(Protocol protocol) {
        mProtocol = protocol;
    }

    public int getDeviceConnectState(String mac) {
        Integer state = mStates.get(mac);
        return state == null ? BluetoothProfile.STATE_DISCONNECTED : state;
    }

    public boolean isCommunicte(String mac) {
        // True only after discovery has reported STATE_CONNECTED, not while the link is still
        // being set up.
        return getDeviceConnectState(mac) == BluetoothProfile.STATE_CONNECTED;
    }

    public void addAutoConnectSet(String mac) {
        mAutoConnectSet.add(mac);
    }

    public void removeAutoConnectSet(String mac) {
        mAutoConnectSet.remove(mac);
    }

    public void removeAutoConnectset() {
        mAutoConnectSet.clear();
    }

    /** Connects every light in the auto-connect set that is not connected or connecting. */
    public void autoreallyConnect() {
        // Loops over a copy, since another thread may change the set meanwhile. Only disconnected
        // addresses are connected; connecting or connected ones are left alone.
        for (String mac : new ArrayList<>(mAutoConnectSet)) {
            if (getDeviceConnectState(mac) == BluetoothProfile.STATE_DISCONNECTED) {
                connect(mac);
            }
        }
    }

    /** Connects and keeps reconnecting whenever the light drops. */
    public void autoConnectDirectlyNotSetCallback(String mac) {
        // Added before connecting, so a drop during this first attempt already triggers a
        // reconnect.
        mAutoConnectSet.add(mac);
        connect(mac);
    }

    public void connectDirectlyNotSetCallback(String mac) {
        connect(mac);
    }

    public void disconnect(String mac) {
        // Leaving the set and taking the GATT out of the map keep the disconnect event from
        // reconnecting or reporting. This method reports instead, and only when the stored state
        // was not already disconnected.
        mAutoConnectSet.remove(mac);
        BluetoothGatt gatt = mGatts.remove(mac);
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
        if (getDeviceConnectState(mac) != BluetoothProfile.STATE_DISCONNECTED) {
            setState(mac, BluetoothProfile.STATE_DISCONNECTED);
        }
    }

    /**
     * 0 scanning started, 4 a scan was already running, 1 no scan possible (Bluetooth off).
     */
    public synchronized int startScanFilterByService(BleScanCallback callback, UUID[] uuids) {
        // There is no scanner when the adapter is missing or Bluetooth is off.
        BluetoothLeScanner scanner = mAdapter != null && mAdapter.isEnabled() ? mAdapter.getBluetoothLeScanner() : null;
        if (scanner == null) {
            mScanning = false;
            return SCAN_IMPOSSIBLE;
        }
        // Set before the running check, so a second caller takes over the results of a scan that
        // is already running.
        mBleScanCallback = callback;
        if (mScanning) {
            return SCAN_ALREADY_STARTED;
        }
        List<ScanFilter> filters = new ArrayList<>();
        // One filter per service UUID; a light that advertises any of them is reported.
        for (UUID uuid : uuids) {
            filters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(uuid)).build());
        }
        mScanning = true;
        scanner.startScan(filters, new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(), mScanCallback);
        return SCAN_STARTED;
    }

    /** 0 the scan stopped, 1 no scan was running. */
    public synchronized int stopScan(BleScanCallback callback) {
        if (!mScanning) {
            return 1;
        }
        mScanning = false;
        // mScanning is set only after a scanner was found, so mAdapter is not null here. With
        // Bluetooth off no stop call is made, but the flag is still cleared.
        if (mAdapter.isEnabled() && mAdapter.getBluetoothLeScanner() != null) {
            mAdapter.getBluetoothLeScanner().stopScan(mScanCallback);
        }
        return 0;
    }

    /** Writes one frame to the light: 1 when the write went out, 0 when it could not. */
    public int write(String mac, byte[] frame) {
        // Returns 0 when there is no link, when the light is not yet fully connected, or when the
        // service or write characteristic is missing.
        BluetoothGatt gatt = mGatts.get(mac);
        if (gatt == null || !isCommunicte(mac)) return 0;
        BluetoothGattService service = gatt.getService(ProtocolBtLight.LIGHT_SERVICE);
        BluetoothGattCharacteristic characteristic = service == null ? null : service.getCharacteristic(ProtocolBtLight.LIGHT_WRITE);
        if (characteristic == null) return 0;
        characteristic.setValue(frame);
        // 1 means the write was started, not that the light received it.
        return gatt.writeCharacteristic(characteristic) ? 1 : 0;
    }

    private void connect(String mac) {
        // A missing adapter or a malformed address is ignored without any state report.
        if (mAdapter == null || !BluetoothAdapter.checkBluetoothAddress(mac)) return;
        BluetoothGatt old = mGatts.remove(mac);
        if (old != null) {
            old.close();
        }
        setState(mac, BluetoothProfile.STATE_CONNECTING);
        BluetoothDevice device = mAdapter.getRemoteDevice(mac);
        // Connects directly instead of using the platform's auto-connect; reconnection comes from
        // the auto-connect set.
        BluetoothGatt gatt = device.connectGatt(this, false, mGattCallback);
        if (gatt != null) {
            mGatts.put(mac, gatt);
        }
    }

    /**
     * The state is stored before it is reported, so the callback sees it through
     * getDeviceConnectState. The report may run on the caller's thread or on a Bluetooth callback
     * thread.
     */
    private void setState(String mac, int state) {
        mStates.put(mac, state);
        if (mConnectCallback != null) {
            mConnectCallback.onConnectStateCallback(mac, state);
        }
    }

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BleScanCallback callback = mBleScanCallback;
            if (callback != null) callback.onScanCallback(callbackType, result);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            BleScanCallback callback = mBleScanCallback;
            if (callback != null) callback.onBatchScanResults(results);
        }

        @Override
        public void onScanFailed(int errorCode) {
            // A failed scan clears the flag, so the next start is not refused as already started.
            synchronized (BleApi.this) {
                mScanning = false;
            }
            BleScanCallback callback = mBleScanCallback;
            if (callback != null) callback.onScanFailed(errorCode);
        }
    };

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            String mac = gatt.getDevice().getAddress();
            // A link alone does not count as connected; discovery comes first and reports the
            // state.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED && mGatts.get(mac) == gatt) {
                mGatts.remove(mac);
                gatt.close();
                setState(mac, BluetoothProfile.STATE_DISCONNECTED);
                if (mAutoConnectSet.contains(mac)) {
                    connect(mac);
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService service = gatt.getService(ProtocolBtLight.LIGHT_SERVICE);
            // A failed discovery, or a light without the service, is dropped. The disconnect event
            // that follows reports it and reconnects it if it is in the auto-connect set.
            if (status != BluetoothGatt.GATT_SUCCESS || service == null) {
                gatt.disconnect();
                return;
            }
            BluetoothGattCharacteristic notify = service.getCharacteristic(ProtocolBtLight.LIGHT_NOTIFY);
            // Notifications are switched on locally and on the light; this line only starts the
            // descriptor write.
            if (notify != null && gatt.setCharacteristicNotification(notify, true)) {
                BluetoothGattDescriptor descriptor = notify.getDescriptor(CLIENT_CONFIG);
                if (descriptor != null) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    gatt.writeDescriptor(descriptor);
                }
            }
            setState(gatt.getDevice().getAddress(), BluetoothProfile.STATE_CONNECTED);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Copied to a local so that a concurrent setProtocol cannot change it between the
            // check and the call.
            Protocol protocol = mProtocol;
            if (protocol != null) {
                protocol.onReceive(gatt.getDevice().getAddress(), characteristic.getValue());
            }
        }
    };
}
