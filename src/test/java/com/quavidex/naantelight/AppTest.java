/*
 * The base class for the app's Robolectric tests. Before each test it installs a StandInLight with
 * a fixed MAC and grants location and Bluetooth permissions. After each test it clears static
 * singletons, flags and counters, so that no state from one test leaks into the next. Subclasses
 * call startMain to reach a connected main screen, or they drive other screens themselves.
 */
package com.quavidex.naantelight;

import android.Manifest;

import com.quavidex.naantelight.activity.MainActivity;
import com.quavidex.naantelight.ble.BleManager;
import com.quavidex.naantelight.entity.DeviceEntity;
import com.quavidex.naantelight.host.Phone;
import com.quavidex.naantelight.host.StandInLight;
import com.quavidex.naantelight.music.MediaManager;
import com.quavidex.naantelight.utils.AppUtils;
import com.quavidex.naantelight.utils.CannelDataUtil;
import com.quavidex.naantelight.utils.MusicUtils;
import com.quavidex.naantelight.utils.SharePreferecnceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;

/**
 * Runs the app on Robolectric with the stand-in light in range and scanning allowed; the app's
 * singletons are cleared after each test, since Robolectric keeps static state between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * The address is shared by the installed light and by the saved-device entries that the tests
     * write.
     */
    protected static final String MAC = "C0:FF:EE:00:00:01";
    protected StandInLight light;

    @Before
    public void lightInRange() {
        light = new StandInLight(MAC, "Naante").install();
        Phone.grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
    }

    @After
    public void clearSingletons() {
        // The singleton is read by reflection, and its scan timer is cancelled before the field is
        // nulled so that the timer's thread cannot fire into a later test.
        BleManager ble = ReflectionHelpers.getStaticField(BleManager.class, "instance");
        if (ble != null) {
            Timer timer = ReflectionHelpers.getField(ble, "mScanTimer");
            if (timer != null) timer.cancel();
        }
        ReflectionHelpers.setStaticField(BleManager.class, "instance", null);
        ReflectionHelpers.setStaticField(AppUtils.class, "appStatusManager", null);
        // Music is stopped through the live instance before the field is nulled, so no player
        // keeps running after the reference is dropped.
        MediaManager.getInstance().destoryMusic();
        ReflectionHelpers.setStaticField(MediaManager.class, "instance", null);
        ReflectionHelpers.setStaticField(MusicUtils.class, "instance", null);
        // Static flags and counters persist between tests, so they are reset too; the music-light
        // tests depend on CannelDataUtil.count starting at 0.
        BleManager.incomingFlag = false;
        CannelDataUtil.count = 0;
    }

    /**
     * Copies the given devices, in order, into a new ArrayList, the form that
     * setMacAddressJsonData takes here.
     */
    protected static ArrayList<DeviceEntity> saved(DeviceEntity... devices) {
        ArrayList<DeviceEntity> list = new ArrayList<>();
        Collections.addAll(list, devices);
        return list;
    }

    /** Consent given and the light saved: the app starts on MainActivity, the light connected. */
    protected MainActivity startMain() {
        SharePreferecnceUtil.setPermissionConfirm();
        SharePreferecnceUtil.setMacAddressJsonData(Phone.app(), saved(new DeviceEntity("Naante", MAC)));
        // Half a second of looper time lets the app reconnect the saved light before the test
        // acts.
        MainActivity main = Phone.start();
        Phone.advance(500);
        return main;
    }
}
