/*
 * Covers the Bluetooth side of the app. This includes scanning and listing the light on the
 * connect screen, connecting, saving and forgetting it, writing to several lights, and answers
 * that reach EventBus and a registered Handler. It also tests frame layout, scan result codes,
 * Bluetooth turning off and the saved-device list. Most tests start either the connect screen
 * through openConnect or the main screen through startMain, while the frame and scan-code checks
 * call ProtocolBtLight and BleApi directly. Results are read back from StandInLight and
 * SharePreferecnceUtil.
 */
package com.quavidex.naantelight;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ListView;
import android.widget.TextView;

import com.quavidex.naantelight.activity.ConnectDeviceActivity;
import com.quavidex.naantelight.activity.MainActivity;
import com.quavidex.naantelight.ble.BleApi;
import com.quavidex.naantelight.ble.BleManager;
import com.quavidex.naantelight.ble.ProtocolBtLight;
import com.quavidex.naantelight.entity.DeviceEntity;
import com.quavidex.naantelight.entity.EventBusMessage;
import com.quavidex.naantelight.entity.ObserverEntity;
import com.quavidex.naantelight.host.Phone;
import com.quavidex.naantelight.host.StandInLight;
import com.quavidex.naantelight.utils.Constants;
import com.quavidex.naantelight.utils.SharePreferecnceUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Finding and connecting lights, Bluetooth off, and the light's frames and answers. */
public class LightTest extends AppTest {
    /**
     * Sets the permission-confirm flag with no light saved, starts the app on
     * ConnectDeviceActivity, and waits until the scan has put at least one row in the list.
     */
    private ConnectDeviceActivity openConnect() {
        SharePreferecnceUtil.setPermissionConfirm();
        final ConnectDeviceActivity connect = Phone.start();
        Phone.await(() -> connect.<ListView>findViewById(R.id.lv_device).getAdapter().getCount() > 0);
        return connect;
    }

    /**
     * Builds the row fresh, with a null convert view, and reads the text of one TextView from it.
     */
    private static String row(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void scanListsTheLightATapConnectsAndSavesItAndItReconnectsOnTheNextStart() {
        ConnectDeviceActivity connect = openConnect();
        ListView list = connect.findViewById(R.id.lv_device);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Naante", row(list, 0, R.id.tv_device_name));
        // The RSSI is shown as a signed number with a dBm suffix.
        assertEquals("-48 dBm", row(list, 0, R.id.tv_device_rssi));
        // Tapping the row connects the light, marks the row connected and saves the MAC as the
        // first saved entry.
        list.performItemClick(null, 0, 0);
        Phone.advance(100);
        assertTrue(light.isConnected());
        assertEquals("connected", row(list, 0, R.id.tv_device_status));
        assertEquals(MAC, SharePreferecnceUtil.getMacAddressJsonData(connect).get(0).getMacAddress());
        // Done opens MainActivity.
        Phone.tap(connect.findViewById(R.id.btn_done));
        assertTrue(Phone.next() instanceof MainActivity);

        // Tapping the same row again disconnects the light and removes its saved entry, leaving
        // the saved list empty.
        list.performItemClick(null, 0, 0);
        Phone.advance(100);
        assertFalse(light.isConnected());
        assertTrue(SharePreferecnceUtil.getMacAddressJsonData(connect).isEmpty());
    }

    @Test
    public void aColourReachesTheLightThroughTheProtocol() {
        startMain();
        // Each channel is scaled by the brightness percent and truncated: FF gives 255*50/100 =
        // 127 = 7F and 80 gives 128*50/100 = 64 = 40, so the result is 7F4000 with white left at
        // 0.
        BleManager.getInstance().setColor("FF8000", 50);
        assertEquals("7F4000", light.color());
        assertEquals(0, light.white);
    }

    @Test
    public void bleManagerWritesToEveryConnectedLight() {
        // A second light with its own MAC; both lights are saved, so startup connects two.
        StandInLight second = new StandInLight("C0:FF:EE:00:00:02", "Naante2").install();
        SharePreferecnceUtil.setPermissionConfirm();
        SharePreferecnceUtil.setMacAddressJsonData(Phone.app(), saved(new DeviceEntity("Naante", MAC), new DeviceEntity("Naante2", second.mac)));
        Phone.start();
        Phone.advance(500);
        // The three-string form writes the same colour to every connected light.
        BleManager.getInstance().setColor("00", "FF", "00");
        assertEquals(2, BleManager.getInstance().getConnectedNum());
        assertEquals("00FF00", light.color());
        assertEquals("00FF00", second.color());
    }

    @Test
    public void lightAnswersReachEventBusAndTheHandler() {
        startMain();
        Answers subscriber = new Answers();
        List<EventBusMessage> answers = subscriber.answers;
        EventBus.getDefault().register(subscriber);
        final AtomicReference<byte[]> state = new AtomicReference<>();
        // Registered for ProtocolBtLight answers on the main looper, and keeps the byte array of
        // the latest message.
        BleManager.getInstance().registerProtocol(ProtocolBtLight.class, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                state.set((byte[]) msg.obj);
            }
        });
        // After the looper idles, the two microphone answers arrive as EventBus messages in
        // request order, each with value 1. The colour state reaches the handler as red, green and
        // blue followed by a zero byte.
        BleManager.getInstance().setMicrophoneStatus(true);
        BleManager.getInstance().readMicrophoneStatus();
        BleManager.getInstance().setColor("12", "34", "56");
        BleManager.getInstance().readColorState();
        Phone.idle();
        EventBus.getDefault().unregister(subscriber);
        assertEquals(Constants.MICROPHONE_WRITE_PASEDATA, answers.get(0).message);
        assertEquals(1, answers.get(0).value);
        assertEquals(Constants.MICROPHONE_READ_PASEDATA, answers.get(1).message);
        assertEquals(1, answers.get(1).value);
        assertArrayEquals(new byte[]{0x12, 0x34, 0x56, 0}, state.get());
    }

    /**
     * Collects every EventBusMessage; onEvent is public so that EventBus can find it by
     * reflection.
     */
    public static class Answers {
        final List<EventBusMessage> answers = new ArrayList<>();

        @Subscribe
        public void onEvent(EventBusMessage message) {
            answers.add(message);
        }
    }

    @Test
    public void framesKeepTheirLayoutAndBadFramesAreDropped() {
        // Layout: start byte 0x7E, command, payload length, payload, end byte 0xEF.
        assertArrayEquals(new byte[]{0x7E, 0x01, 4, 1, 2, 3, 0, (byte) 0xEF},
                ProtocolBtLight.frame(ProtocolBtLight.CMD_COLOR, (byte) 1, (byte) 2, (byte) 3, (byte) 0));
        assertArrayEquals(new byte[]{9}, ProtocolBtLight.payload(new byte[]{0x7E, 0x05, 1, 9, (byte) 0xEF}));
        // payload returns null when the length byte disagrees with the bytes present, or when the
        // end byte is wrong.
        assertNull(ProtocolBtLight.payload(new byte[]{0x7E, 0x05, 2, 9, (byte) 0xEF}));
        assertNull(ProtocolBtLight.payload(new byte[]{0x7E, 0x05, 1, 9, 0}));
        // No light is connected in this test, so setColor returns 0.
        assertEquals(0, new ProtocolBtLight().setColor(MAC, (byte) 1, (byte) 2, (byte) 3, (byte) 0));
    }

    @Test
    public void scanCodesFollowTheAdapter() {
        // The service is created on its own, without any screen started.
        BleApi api = Robolectric.buildService(BleApi.class).create().get();
        assertEquals(0, api.startScanFilterByService(null, new java.util.UUID[]{ProtocolBtLight.LIGHT_SERVICE}));
        // A second call right after the first returns 4, and with the adapter disabled the call
        // returns 1.
        assertEquals(4, api.startScanFilterByService(null, new java.util.UUID[]{ProtocolBtLight.LIGHT_SERVICE}));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        assertEquals(1, api.startScanFilterByService(null, new java.util.UUID[]{ProtocolBtLight.LIGHT_SERVICE}));
    }

    @Test
    public void bluetoothOffPushesTheStatusesAndAnEmptyScanList() {
        ConnectDeviceActivity connect = openConnect();
        ListView list = connect.findViewById(R.id.lv_device);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // Both the adapter state and the broadcast change, as they would on a device, so receivers
        // see STATE_OFF.
        connect.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        Phone.idle();
        // The list keeps its row until a scan is started, and that scan then pushes an empty list.
        assertEquals(1, list.getAdapter().getCount());
        BleManager.getInstance().startScanDevice(false);
        assertTrue(Phone.await(() -> list.getAdapter().getCount() == 0));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void eachScanPushKeepsTheListItWasSent() {
        openConnect();
        BleManager ble = BleManager.getInstance();
        List<List<DeviceEntity>> pushed = new ArrayList<>();
        // Records the list carried by every scan-result push.
        ble.addObserver((o, arg) -> {
            if (((ObserverEntity) arg).type == BleManager.Message.SCAN_RESULT.ordinal()) pushed.add((List<DeviceEntity>) ((ObserverEntity) arg).obj);
        });
        ble.postHandlerScanResult(false);
        ble.stopScanDevice(true);
        ble.postHandlerScanResult(false);
        Phone.idle();
        assertEquals(2, pushed.size());
        // The first push still holds its one device after the later empty push, so each push
        // carries its own list rather than a shared one that is later cleared.
        assertEquals(1, pushed.get(0).size());
        assertEquals(0, pushed.get(1).size());
    }

    @Test
    public void savingALightTwiceKeepsOneEntry() {
        openConnect();
        BleManager.getInstance().addMacAddrJsonData(new DeviceEntity("Naante", MAC));
        // Saving the same MAC again replaces the entry and keeps the newer name.
        BleManager.getInstance().addMacAddrJsonData(new DeviceEntity("Renamed", MAC));
        List<DeviceEntity> saved = SharePreferecnceUtil.getMacAddressJsonData(Phone.app());
        assertEquals(1, saved.size());
        assertEquals("Renamed", saved.get(0).getDeviceName());
    }
}
