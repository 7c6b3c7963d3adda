/*
 * Reads and writes settings as keys in one private SharedPreferences file: saved lights, a colour
 * string per light, call alerts, auto on and off, shake type, permission confirmation and
 * music-driven lighting. Saved lights are kept as a JSON array string, and every write uses apply.
 */
package com.quavidex.naantelight.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.quavidex.naantelight.NaanteLightApplication;
import com.quavidex.naantelight.entity.DeviceEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * All the app's settings in one SharedPreferences file; members without a Context use the
 * application's.
 */
public class SharePreferecnceUtil {
    private static final String NAME = "naantelight";
    private static final String MAC_ADDRESS = "mac_address";
    private static final String RGB_BRIGHT = "rgb_bright_";
    private static final String CALL = "call";
    private static final String AUTO_ON = "led_auto_on_connected";
    private static final String AUTO_OFF = "led_auto_off_disconnected";
    private static final String SHAKE_TYPE = "shake_type";
    private static final String PERMISSION_CONFIRM = "permission_confirm";
    private static final String CHECKED = "music_light_checked";

    private static SharedPreferences sp(Context context) {
        // The application context makes every caller, whatever context it passes, open the same
        // file without keeping an activity.
        return context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    private static SharedPreferences sp() {
        return sp(NaanteLightApplication.getInstance());
    }

    /**
     * The saved lights, an empty list when none are saved.
     */
    public static ArrayList<DeviceEntity> getMacAddressJsonData(Context context) {
        ArrayList<DeviceEntity> devices = new ArrayList<>();
        try {
            // An absent key reads as an empty array, giving an empty list.
            JSONArray array = new JSONArray(sp(context).getString(MAC_ADDRESS, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                // A missing name reads as an empty string, but a missing mac throws, ends the loop
                // and returns the lights read so far.
                devices.add(new DeviceEntity(object.optString("name"), object.getString("mac")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return devices;
    }

    /**
     * Saves the lights by name and MAC address; null clears them.
     */
    public static void setMacAddressJsonData(Context context, ArrayList<DeviceEntity> devices) {
        JSONArray array = new JSONArray();
        try {
            // A null list writes "[]", so the next read gives an empty list.
            for (DeviceEntity device : devices == null ? new ArrayList<DeviceEntity>() : devices) {
                array.put(new JSONObject().put("name", device.getDeviceName()).put("mac", device.getMacAddress()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // apply updates memory at once and writes to disk in the background, so a read right after
        // sees the new value.
        sp(context).edit().putString(MAC_ADDRESS, array.toString()).apply();
    }

    public static String getRGBBright(String mac) {
        // One key per light, the prefix joined to its MAC address; null when nothing has been
        // saved for it.
        return sp().getString(RGB_BRIGHT + mac, null);
    }

    public static void setRGBBright(String mac, String color) {
        sp().edit().putString(RGB_BRIGHT + mac, color).apply();
    }

    public static boolean getCall(Context context) {
        return sp(context).getBoolean(CALL, false);
    }

    public static void setCall(Context context, boolean call) {
        sp(context).edit().putBoolean(CALL, call).apply();
    }

    public static boolean getLedAutoOnConnnected(Context context) {
        // Both auto settings default to off.
        return sp(context).getBoolean(AUTO_ON, false);
    }

    public static void setLedAutoOnConnnected(Context context, boolean on) {
        sp(context).edit().putBoolean(AUTO_ON, on).apply();
    }

    public static boolean getLedAutoOffDisConnnected(Context context) {
        return sp(context).getBoolean(AUTO_OFF, false);
    }

    public static void setLedAutoOffDisConnnected(Context context, boolean off) {
        sp(context).edit().putBoolean(AUTO_OFF, off).apply();
    }

    public static String getShakeType() {
        // With nothing stored the shake type is SHAKE_NONE, for which ShakeListener sends nothing.
        return sp().getString(SHAKE_TYPE, Constants.SHAKE_NONE);
    }

    public static void setShakeType(String type) {
        sp().edit().putString(SHAKE_TYPE, type).apply();
    }

    public static void setPermissionConfirm() {
        // Only ever set to true here; nothing in this class clears it.
        sp().edit().putBoolean(PERMISSION_CONFIRM, true).apply();
    }

    public static boolean isPermissionConfirm() {
        return sp().getBoolean(PERMISSION_CONFIRM, false);
    }

    /**
     * Whether music drives the lights; on until the user switches it off.
     */
    public static boolean isChecked() {
        return sp().getBoolean(CHECKED, true);
    }

    public static void setChecked(boolean checked) {
        sp().edit().putBoolean(CHECKED, checked).apply();
    }
}
