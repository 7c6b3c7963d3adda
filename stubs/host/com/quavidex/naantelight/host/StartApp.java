/*
 * The start, host's part, not app code: runs the app from its launcher on Robolectric, the phone
 * here, with one stand-in light in range and the user's permission answers given. It prints each
 * screen it reaches, taps what -Dtaps names (view id names or shown texts, comma-separated; by
 * default it agrees, connects the light and goes on), and prints what the light has received.
 * README: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.quavidex.naantelight.host;

import android.Manifest;
import android.app.Activity;
import android.view.View;

import com.quavidex.naantelight.ble.ProtocolBtLight;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        StandInLight light = new StandInLight("C0:FF:EE:00:00:01", "Naante").install();
        Phone.grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity screen = Phone.start();
        print(screen);
        for (String name : System.getProperty("taps", "btn_confirm,Naante,btn_done").split(",")) {
            if (name.isEmpty() || screen == null) continue;
            final Activity shown = screen;
            final int id = screen.getResources().getIdentifier(name, "id", screen.getPackageName());
            Phone.await(() -> (id != 0 ? shown.findViewById(id) : Phone.findText(shown.getWindow().getDecorView(), name)) != null);
            View view = id != 0 ? screen.findViewById(id) : Phone.findText(screen.getWindow().getDecorView(), name);
            if (view == null) {
                System.out.println("-- no \"" + name + "\" on this screen");
                continue;
            }
            System.out.println("-- tap " + name);
            Phone.tap(view);
            Phone.advance(500);
            Activity next = Phone.next();
            if (next != null) {
                screen = next;
                Phone.advance(500);
            }
            print(screen);
        }
        System.out.println("== light " + light.name + " (" + light.mac + "): connected " + light.isConnected()
                + ", colour " + light.color() + ", frames " + light.frames.size()
                + " (colour " + light.framesOf(ProtocolBtLight.CMD_COLOR) + ", clock " + light.framesOf(ProtocolBtLight.CMD_TIME) + ")");
    }

    private static void print(Activity screen) {
        if (screen == null) return;
        System.out.println("== " + screen.getClass().getSimpleName() + (screen.isFinishing() ? " (finished)" : ""));
        for (String text : Phone.texts(screen.getWindow().getDecorView())) {
            System.out.println("   " + text.replace('\n', ' '));
        }
    }
}
