package com.quavidex.naantelight.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.quavidex.naantelight.R;
import com.quavidex.naantelight.ble.BleManager;
import com.quavidex.naantelight.entity.DeviceEntity;
import com.quavidex.naantelight.utils.AppUtils;
import com.quavidex.naantelight.utils.SharePreferecnceUtil;

import java.util.ArrayList;

/**
 * The launcher, and where BaseActivity sends a restarted process. It marks the app as running
 * normally, shows for a moment while BleManager binds its service, then opens the consent screen
 * until consent is stored, and after that the saved lights' main screen or the connect screen.
 */
public class SplashActivity extends AppCompatActivity {
    static final long SPLASH_MILLIS = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        AppUtils.getInstance().setAppStatus(AppUtils.STATUS_NORMAL);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                route();
            }
        }, SPLASH_MILLIS);
    }

    private void route() {
        if (isFinishing()) return;
        if (!SharePreferecnceUtil.isPermissionConfirm()) {
            PermissionsActivity.startActivity(this);
        } else {
            ArrayList<DeviceEntity> devices = SharePreferecnceUtil.getMacAddressJsonData(this);
            if (devices.size() > 0) {
                BleManager.getInstance().setMacAddrSp2Cache(devices);
                MainActivity.startActivity(this);
            } else {
                startActivity(new Intent(this, ConnectDeviceActivity.class));
            }
        }
        finish();
    }
}
