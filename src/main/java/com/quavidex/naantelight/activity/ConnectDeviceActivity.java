/*
 * Lists nearby lights so they can be connected or disconnected. Scanning runs from onResume, once
 * the permissions are granted, until onPause, and each scan result list replaces the rows. A tap
 * on an unconnected light records its address and asks BleManager to connect. When a later status
 * update shows that same light connected, it is saved to the stored list once. Every status update
 * is copied onto the matching rows and passed on to BleManager.
 */
package com.quavidex.naantelight.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.OnClick;

import com.quavidex.naantelight.R;
import com.quavidex.naantelight.adapter.DeviceAdapter;
import com.quavidex.naantelight.entity.DeviceEntity;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;

/**
 * Finds and connects lights: scans while shown, a tap connects a light (saved once connected) or
 * disconnects a connected one. Its button goes on to the main screen on first run, or back when
 * opened from Settings.
 */
public class ConnectDeviceActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Intent key for where the screen was opened from; onClick treats 0 differently from every
     * other value.
     */
    private static final String EXTRA_FROM = "from";

    @BindView(R.id.lv_device)
    ListView mDeviceList;
    private DeviceAdapter mAdapter;
    /** The light tapped to connect, saved when it reports connected. */
    private String mConnectingMac;

    public static void startActivity(Context context, int from) {
        Intent intent = new Intent(context, ConnectDeviceActivity.class);
        intent.putExtra(EXTRA_FROM, from);
        context.startActivity(intent);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_connect_device;
    }

    @Override
    protected void initAllMembersData(Bundle savedInstanceState) {
        getTopTitleBar().setTitle(R.string.device_connect);
        mAdapter = new DeviceAdapter(this);
        mDeviceList.setAdapter(mAdapter);
        mDeviceList.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Android 12 and later need the Bluetooth scan and connect permissions as well as fine
        // location; older versions ask only for location.
        String[] permissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}
                : new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
        checkPermission(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) throws Exception {
                // The grant can arrive after the screen is gone, so a destroyed screen starts no
                // scan.
                if (granted && !mDestroy) {
                    mBleManager.startScanDevice(true);
                }
            }
        }, permissions);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping here limits scanning to while the screen is visible; onResume starts it again.
        mBleManager.stopScanDevice(false);
    }

    @Override
    protected void onScanResultLists(ArrayList<DeviceEntity> devices) {
        mAdapter.setDevices(devices);
    }

    @Override
    protected void onBleConnectStatus(DeviceEntity device) {
        for (int i = 0; i < mAdapter.getCount(); i++) {
            DeviceEntity shown = mAdapter.getItem(i);
            // Every shown entry equal to the update gets its status, because the loop does not
            // stop at the first match.
            if (shown.equals(device)) {
                shown.setStatus(device.getStatus());
                // Clearing mConnectingMac makes the save happen once per tap, even if later
                // updates report the light connected again.
                if (device.isConnected() && shown.getMacAddress().equals(mConnectingMac)) {
                    mConnectingMac = null;
                    mBleManager.addMacAddrJsonData(new DeviceEntity(shown.getDeviceName(), shown.getMacAddress()));
                }
            }
        }
        mAdapter.notifyDataSetChanged();
        mBleManager.updateConnectDeviceStatus(device);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DeviceEntity device = mAdapter.getItem(position);
        if (device.isConnected()) {
            mBleManager.disconnect(device.getMacAddress());
        } else {
            // Recorded before connecting so that onBleConnectStatus can match the status update
            // for this light.
            mConnectingMac = device.getMacAddress();
            mBleManager.connect2Device(device.getMacAddress());
        }
    }

    @OnClick(R.id.btn_done)
    public void onClick(View view) {
        // A missing extra reads as -1, so a launch without it, like the splash screen's, also goes
        // on to MainActivity; only 0 just closes.
        if (getIntent().getIntExtra(EXTRA_FROM, -1) != 0) {
            MainActivity.startActivity(this);
        }
        finish();
    }
}
