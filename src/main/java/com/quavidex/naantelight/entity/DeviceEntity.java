package com.quavidex.naantelight.entity;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;

/**
 * One light: its name, MAC address, signal and status (BluetoothProfile's 0 disconnected,
 * 1 connecting, 2 connected, and 4 for a saved light that is not connected). Equal by MAC address.
 */
public class DeviceEntity {
    public static final int STATUS_HISTORY = 4;
    private String deviceName = "";
    private String macAddress;
    private int rssi;
    private int status;

    public DeviceEntity() {
    }

    public DeviceEntity(String name, String mac) {
        deviceName = name == null ? "" : name;
        macAddress = mac;
    }

    public DeviceEntity(BluetoothDevice device, int rssi, byte[] scanRecord) {
        this(device.getName(), device.getAddress());
        this.rssi = rssi;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isConnected() {
        return status == BluetoothProfile.STATE_CONNECTED;
    }

    public boolean isConnecting() {
        return status == BluetoothProfile.STATE_CONNECTING;
    }

    /**
     * Marks a light kept in the connection history: unless it is connected or connecting, it
     * shows as saved but not connected.
     */
    public void setConnectHistoryEntity() {
        if (!isConnected() && !isConnecting()) {
            status = STATUS_HISTORY;
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DeviceEntity && String.valueOf(macAddress).equals(((DeviceEntity) o).macAddress);
    }

    @Override
    public int hashCode() {
        return String.valueOf(macAddress).hashCode();
    }
}
