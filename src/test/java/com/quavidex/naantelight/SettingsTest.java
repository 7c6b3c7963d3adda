/*
 * Robolectric tests of the settings page of MainActivity: its auto on/off switches, the call
 * alert, the shake types, the status line and the rows that open other screens. Each test reaches
 * the page through settings() or starts MainActivity directly. It then drives it with taps,
 * simulated call-state broadcasts from phoneState and accelerometer readings from shake. Finally
 * it checks the saved preferences and what the inherited light field recorded, such as its flags,
 * its fade values and its counts of frames per command.
 */
package com.quavidex.naantelight;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.quavidex.baselibrary.widget.SwitchView;
import com.quavidex.naantelight.activity.AboutActivity;
import com.quavidex.naantelight.activity.ConnectDeviceActivity;
import com.quavidex.naantelight.activity.MainActivity;
import com.quavidex.naantelight.ble.ProtocolBtLight;
import com.quavidex.naantelight.host.Phone;
import com.quavidex.naantelight.utils.Constants;
import com.quavidex.naantelight.utils.SharePreferecnceUtil;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

/** Auto on / off, the call alert, shake, and the status and version. */
public class SettingsTest extends AppTest {
    /**
     * Starts MainActivity through the inherited startMain and taps the rb_setting tab, so the
     * returned activity shows the settings page; tests that need only call or shake handling call
     * startMain directly instead.
     */
    private MainActivity settings() {
        MainActivity main = startMain();
        Phone.tap(main.findViewById(R.id.rb_setting));
        return main;
    }

    /**
     * Sends one accelerometer reading of (0, 0, z) to every listener registered with the shadow
     * SensorManager, then runs queued work with Phone.idle so any frame sent in response is
     * recorded before the caller asserts; the tests use z 30 as a shake and 21 as a gentle move.
     */
    private static void shake(MainActivity main, float z) {
        SensorManager sensors = (SensorManager) main.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{0, 0, z}).build());
        Phone.idle();
    }

    /**
     * Sets the shadow TelephonyManager's call state and broadcasts ACTION_PHONE_STATE_CHANGED with
     * no extras, so a receiver can learn the state only from TelephonyManager; advancing 300 ms
     * lets delayed work from the receiver run before the caller asserts.
     */
    private static void phoneState(int state) {
        TelephonyManager telephony = (TelephonyManager) Phone.app().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(state);
        Phone.app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        Phone.advance(300);
    }

    @Test
    public void autoSwitchesAreSavedAndTheLightGetsTheClockWithBothFlags() {
        // Taps turn auto-on on, then auto-off on, then auto-on off, and after each tap both of the
        // light's flags are checked, so every change must send both flags, not only the one
        // switched.
        MainActivity main = settings();
        Phone.tap(main.findViewById(R.id.sv_switch));
        assertTrue(SharePreferecnceUtil.getLedAutoOnConnnected(main));
        assertTrue(light.autoOnOnConnect);
        assertFalse(light.autoOffOnDisconnect);
        Phone.tap(main.findViewById(R.id.sv_disconnect_switch));
        assertTrue(light.autoOffOnDisconnect);
        assertTrue(light.autoOnOnConnect);
        Phone.tap(main.findViewById(R.id.sv_switch));
        assertFalse(light.autoOnOnConnect);
        assertTrue(light.autoOffOnDisconnect);
        // The clock sent with the flags is expected to hold seven values.
        assertEquals(7, light.clock.length);
    }

    @Test
    public void phoneSwitchAsksThePermissionAndARingingCallFlashesTheLight() {
        MainActivity main = settings();
        SwitchView phone = main.findViewById(R.id.sv_phone_switch);
        Phone.tap(phone);
        // With no READ_PHONE_STATE grant the tap must request it; the test answers that request
        // itself by calling onRequestPermissionsResult with a denial.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE}, request.requestedPermissions);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // A denied answer must leave the switch off and the saved call flag false.
        assertFalse(phone.isOpened());
        assertFalse(SharePreferecnceUtil.getCall(main));

        // With the permission granted beforehand, the next tap is expected to save the flag
        // straight away.
        Phone.grant(Manifest.permission.READ_PHONE_STATE);
        Phone.tap(phone);
        assertTrue(SharePreferecnceUtil.getCall(main));
        // A ringing call is expected to send a main fade with position 0xFF, effect 2 and command
        // 1; going back to idle restores the colour with one CMD_COLOR_STATE frame.
        phoneState(TelephonyManager.CALL_STATE_RINGING);
        assertEquals(0xFF, light.mainFadePosition);
        assertEquals(2, light.mainFadeEffect);
        assertEquals(1, light.mainFadeCmd);
        phoneState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(1, light.framesOf(ProtocolBtLight.CMD_COLOR_STATE));

        // With the switch turned off again, a full ring and hang-up must add no frame, which the
        // test checks by comparing frames.size() before and after.
        Phone.tap(phone);
        assertFalse(SharePreferecnceUtil.getCall(main));
        int sent = light.frames.size();
        phoneState(TelephonyManager.CALL_STATE_RINGING);
        phoneState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(sent, light.frames.size());
    }

    @Test
    public void callStatesFlashOncePerRingAndReadOnlyAfterARing() {
        // The permission and the saved call flag are set before the screen starts, so the alert is
        // on without any tap.
        Phone.grant(Manifest.permission.READ_PHONE_STATE);
        SharePreferecnceUtil.setCall(Phone.app(), true);
        startMain();
        // An idle state with no ring before it must send nothing.
        phoneState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(0, light.frames.size());
        // Two ringing broadcasts and an off-hook give a single main fade and no colour restore: a
        // repeated ring does not flash again, and answering alone does not restore.
        phoneState(TelephonyManager.CALL_STATE_RINGING);
        phoneState(TelephonyManager.CALL_STATE_RINGING);
        phoneState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertEquals(1, light.framesOf(ProtocolBtLight.CMD_MAIN_FADE));
        assertEquals(0, light.framesOf(ProtocolBtLight.CMD_COLOR_STATE));
        // Only the idle state that follows a ring sends the one CMD_COLOR_STATE frame.
        phoneState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(1, light.framesOf(ProtocolBtLight.CMD_COLOR_STATE));
    }

    @Test
    public void shakeFollowsTheChosenType() {
        MainActivity main = settings();
        // Choosing rl_colorful shows its tick and saves SHAKE_SEVEN; a shake must then set one of
        // the seven listed colours, and the failure message shows the colour that was received.
        Phone.tap(main.findViewById(R.id.rl_colorful));
        assertEquals(View.VISIBLE, main.findViewById(R.id.img_colorful).getVisibility());
        assertEquals(Constants.SHAKE_SEVEN, SharePreferecnceUtil.getShakeType());
        shake(main, 30);
        assertTrue(light.color(), Arrays.asList("FFFF00", "FF0000", "0000FF", "00FF00", "00FFFF", "FF00FF", "FF7A00").contains(light.color()));

        // Switching to rl_random hides the colorful tick; advancing 1000 ms puts the next shake
        // outside the quick-repeat window, so it adds exactly one CMD_COLOR frame.
        Phone.tap(main.findViewById(R.id.rl_random));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.img_colorful).getVisibility());
        int sent = light.framesOf(ProtocolBtLight.CMD_COLOR);
        Phone.advance(1000);
        shake(main, 30);
        assertEquals(sent + 1, light.framesOf(ProtocolBtLight.CMD_COLOR));

        // With rl_no chosen, a shake sends no colour even past the repeat window, so the count
        // stays at sent + 1.
        Phone.tap(main.findViewById(R.id.rl_no));
        Phone.advance(1000);
        shake(main, 30);
        assertEquals(sent + 1, light.framesOf(ProtocolBtLight.CMD_COLOR));
    }

    @Test
    public void gentleMovesAndQuickRepeatsAreNoShake() {
        // The shake type is saved before the screen starts, without going through the settings
        // page.
        SharePreferecnceUtil.setShakeType(Constants.SHAKE_RANDOM);
        MainActivity main = startMain();
        // A z of 21 sends no colour while 30 does, so the shake threshold lies between them.
        shake(main, 21);
        assertEquals(0, light.framesOf(ProtocolBtLight.CMD_COLOR));
        // Two strong readings with no time between them count as one shake; after 1000 ms the next
        // reading counts again, which gives 2.
        shake(main, 30);
        shake(main, 30);
        assertEquals(1, light.framesOf(ProtocolBtLight.CMD_COLOR));
        Phone.advance(1000);
        shake(main, 30);
        assertEquals(2, light.framesOf(ProtocolBtLight.CMD_COLOR));
    }

    @Test
    public void statusCountsConnectedLightsAndVersionAndRowsOpenTheirScreens() {
        MainActivity main = settings();
        TextView status = main.findViewById(R.id.tv_status);
        // The status shows the count of connected lights, one here, and turns to unconnected once
        // the light switches off and queued work has run.
        assertEquals("connected(1)", status.getText().toString());
        assertEquals("v1.0.0", ((TextView) main.findViewById(R.id.tv_version)).getText().toString());
        light.switchOff();
        Phone.idle();
        assertEquals("unconnected", status.getText().toString());
        // The connect screen's done button finishes it without starting another screen, so no
        // further started activity is pending afterwards.
        Phone.tap(main.findViewById(R.id.rl_device_connect));
        ConnectDeviceActivity connect = Phone.next();
        Phone.tap(connect.findViewById(R.id.btn_done));
        assertTrue(connect.isFinishing());
        assertEquals(null, shadowOf(Phone.app()).getNextStartedActivity());
        Phone.tap(main.findViewById(R.id.rl_about));
        assertTrue(Phone.next() instanceof AboutActivity);
    }
}
