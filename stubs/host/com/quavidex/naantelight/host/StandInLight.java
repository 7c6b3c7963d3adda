/*
 * Stand-in for the light, a device that is not rebuilt here. It works through Robolectric's
 * Bluetooth shadows: it advertises its name with the light's service, accepts GATT connections,
 * decodes every frame the app writes into its own state (ProtocolBtLight's layout), and answers
 * the colour-state read, the microphone read and each microphone write with a notification
 * computed from that state. Several can be in range at once.
 */
package com.quavidex.naantelight.host;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import com.quavidex.naantelight.ble.ProtocolBtLight;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class StandInLight {
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public final String mac;
    public final String name;
    /** Every frame received, in order. */
    public final List<byte[]> frames = new ArrayList<>();
    public int red, green, blue, white;
    public int fadePosition = -1, fadeEffect, fadeSpeed;
    public int mainFadePosition = -1, mainFadeEffect, mainFadeCmd;
    public int horseMode;
    public boolean microphone;
    /** year - 2000, month, day, hour, minute, second, day of week, as last set. */
    public int[] clock;
    public boolean autoOffOnDisconnect, autoOnOnConnect;
    private BluetoothGatt mGatt;
    private BluetoothGattCharacteristic mNotify;
    private boolean mOn = true;

    public StandInLight(String mac, String name) {
        this.mac = mac;
        this.name = name;
    }

    /** Comes into range: advertises and accepts connections. */
    public StandInLight install() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
                new ScanResult(device, ScanRecord.parseFromBytes(advertisement()), -48, 0));
        return this;
    }

    /** Flags, the 16-bit service UUID and the complete local name. */
    private byte[] advertisement() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        long msb = ProtocolBtLight.LIGHT_SERVICE.getMostSignificantBits();
        out.write(new byte[]{2, 0x01, 0x06, 3, 0x03, (byte) (msb >> 32), (byte) (msb >> 40)}, 0, 7);
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        out.write(nameBytes.length + 1);
        out.write(0x09);
        out.write(nameBytes, 0, nameBytes.length);
        return out.toByteArray();
    }

    public boolean isConnected() {
        return mGatt != null && shadowOf(mGatt).isConnected();
    }

    /** Switched off: drops its connection and accepts none until switched on. */
    public void switchOff() {
        mOn = false;
        if (mGatt != null) shadowOf(mGatt).notifyDisconnection(mac);
    }

    /** Refuses every later write, as a light whose radio is busy would. */
    public void failWrites() {
        shadowOf(mGatt).setWriteCharacteristicResult(BluetoothGatt.GATT_FAILURE);
    }

    private void accept(BluetoothGatt gatt) {
        BluetoothGattService service = new BluetoothGattService(ProtocolBtLight.LIGHT_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(ProtocolBtLight.LIGHT_WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        mNotify = new BluetoothGattCharacteristic(ProtocolBtLight.LIGHT_NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        mNotify.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(mNotify);
        final ShadowBluetoothGatt shadow = shadowOf(gatt);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(mNotify);
        final BluetoothGattCallback app = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                app.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                app.onCharacteristicWrite(g, characteristic, status);
                receive(characteristic.getValue().clone());
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
                app.onCharacteristicChanged(g, characteristic, value);
            }
        });
        mGatt = gatt;
        if (mOn) {
            new Handler(Looper.getMainLooper()).post(() -> shadow.notifyConnection(mac));
        }
    }

    /** Decodes one frame into the light's state and answers it when it asks for an answer. */
    void receive(byte[] frame) {
        frames.add(frame);
        byte[] p = ProtocolBtLight.payload(frame);
        if (p == null) return;
        switch (frame[1]) {
            case ProtocolBtLight.CMD_COLOR:
                red = p[0] & 0xFF;
                green = p[1] & 0xFF;
                blue = p[2] & 0xFF;
                white = p[3] & 0xFF;
                break;
            case ProtocolBtLight.CMD_FADE:
                fadePosition = p[0] & 0xFF;
                fadeEffect = p[1];
                fadeSpeed = p[2];
                break;
            case ProtocolBtLight.CMD_MAIN_FADE:
                mainFadePosition = p[0] & 0xFF;
                mainFadeEffect = p[1];
                mainFadeCmd = p[2];
                break;
            case ProtocolBtLight.CMD_HORSE:
                horseMode = p[0];
                break;
            case ProtocolBtLight.CMD_MIC_WRITE:
                microphone = p[0] == 1;
                answer(ProtocolBtLight.CMD_MIC_WRITE, (byte) 1);
                break;
            case ProtocolBtLight.CMD_MIC_READ:
                answer(ProtocolBtLight.CMD_MIC_READ, (byte) (microphone ? 1 : 0));
                break;
            case ProtocolBtLight.CMD_COLOR_STATE:
                answer(ProtocolBtLight.CMD_COLOR_STATE, (byte) red, (byte) green, (byte) blue, (byte) white);
                break;
            case ProtocolBtLight.CMD_TIME:
                clock = new int[7];
                for (int i = 0; i < 7; i++) clock[i] = p[i];
                autoOffOnDisconnect = p[7] == 1;
                autoOnOnConnect = p[8] == 1;
                break;
        }
    }

    /** Notifies the app, a moment later on the main looper, as the radio would. */
    private void answer(byte cmd, byte... payload) {
        final byte[] value = ProtocolBtLight.frame(cmd, payload);
        final BluetoothGatt gatt = mGatt;
        new Handler(Looper.getMainLooper()).post(() -> {
            mNotify.setValue(value);
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, mNotify, value);
        });
    }

    /** The colour as six hex digits. */
    public String color() {
        return String.format("%02X%02X%02X", red, green, blue);
    }

    public int framesOf(byte cmd) {
        int n = 0;
        for (byte[] frame : frames) {
            if (frame[1] == cmd) n++;
        }
        return n;
    }
}
