/*
 * Keeps its own copy of the scanned lights. Each light is shown as a row with its name, its signal
 * strength in dBm and a status label chosen from the entity's status code.
 */
package com.quavidex.naantelight.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavidex.naantelight.R;
import com.quavidex.naantelight.entity.DeviceEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The connect screen's lights: name, signal and status.
 */
public class DeviceAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    private final List<DeviceEntity> mDevices = new ArrayList<>();

    public DeviceAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the rows with the given list, and null leaves no rows. Because the items are copied
     * in, later changes to the caller's list are not seen.
     */
    public void setDevices(List<DeviceEntity> devices) {
        mDevices.clear();
        if (devices != null) {
            mDevices.addAll(devices);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDevices.size();
    }

    @Override
    public DeviceEntity getItem(int position) {
        return mDevices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are reused, so every text is set on each bind and no old row's values remain.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_device, parent, false);
        }
        DeviceEntity device = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_device_name)).setText(device.getDeviceName());
        ((TextView) convertView.findViewById(R.id.tv_device_rssi)).setText(device.getRssi() + " dBm");
        ((TextView) convertView.findViewById(R.id.tv_device_status)).setText(statusText(device.getStatus()));
        return convertView;
    }

    /**
     * Maps a status code to a label: 2 to connected, 1 to reconnecting,
     * DeviceEntity.STATUS_HISTORY to disconnected, and every other code to unconnected.
     */
    private static int statusText(int status) {
        switch (status) {
            case 2:
                return R.string.ble_status_connected;
            case 1:
                return R.string.ble_status_reconnecting;
            case DeviceEntity.STATUS_HISTORY:
                return R.string.ble_status_disconnected;
            default:
                return R.string.ble_status_unconnected;
        }
    }
}
