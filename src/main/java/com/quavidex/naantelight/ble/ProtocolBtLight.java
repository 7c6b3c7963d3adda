package com.quavidex.naantelight.ble;

import android.os.Handler;

import com.quavidex.naantelight.entity.EventBusMessage;
import com.quavidex.naantelight.utils.Constants;

import org.greenrobot.eventbus.EventBus;

import java.util.Arrays;
import java.util.Calendar;
import java.util.UUID;

/**
 * The light's commands. Every frame, written to LIGHT_WRITE and notified on LIGHT_NOTIFY, is
 * HEAD, command, payload length, payload, TAIL:
 * <pre>
 * CMD_COLOR        r, g, b, w
 * CMD_FADE         position pattern, effect, speed
 * CMD_MAIN_FADE    position pattern, effect, cmd
 * CMD_HORSE        mode
 * CMD_MIC_WRITE    1 on, 0 off           answer: 1 accepted
 * CMD_MIC_READ     (none)                answer: 1 on, 0 off
 * CMD_COLOR_STATE  (none)                answer: r, g, b, w
 * CMD_TIME         year - 2000, month 1-12, day, hour, minute, second, day of week 1-7,
 *                  auto off on disconnect, auto on on connect
 * </pre>
 * The light answers in the same layout with the command it answers.
 */
public class ProtocolBtLight extends Protocol {
    public static UUID LIGHT_SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static UUID LIGHT_WRITE = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    public static UUID LIGHT_NOTIFY = UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb");
    public static final byte HEAD = 0x7E;
    public static final byte TAIL = (byte) 0xEF;
    public static final byte CMD_COLOR = 0x01;
    public static final byte CMD_FADE = 0x02;
    public static final byte CMD_MAIN_FADE = 0x03;
    public static final byte CMD_HORSE = 0x04;
    public static final byte CMD_MIC_WRITE = 0x05;
    public static final byte CMD_MIC_READ = 0x06;
    public static final byte CMD_COLOR_STATE = 0x07;
    public static final byte CMD_TIME = 0x08;
    private BleApi mBleApi;

    public void setBleApi(BleApi bleApi) {
        mBleApi = bleApi;
    }

    public static byte[] frame(byte cmd, byte... payload) {
        byte[] frame = new byte[payload.length + 4];
        frame[0] = HEAD;
        frame[1] = cmd;
        frame[2] = (byte) payload.length;
        System.arraycopy(payload, 0, frame, 3, payload.length);
        frame[frame.length - 1] = TAIL;
        return frame;
    }

    /**
     * The payload of a well-formed frame, or null.
     */
    public static byte[] payload(byte[] frame) {
        if (frame == null || frame.length < 4 || frame[0] != HEAD || frame[frame.length - 1] != TAIL
                || (frame[2] & 0xFF) != frame.length - 4) {
            return null;
        }
        return Arrays.copyOfRange(frame, 3, frame.length - 1);
    }

    /** What BleApi's write returned: 1 written, 0 not. */
    private int send(String macAddress, byte cmd, byte... payload) {
        return mBleApi == null ? 0 : mBleApi.write(macAddress, frame(cmd, payload));
    }

    public int setColor(String macAddress, byte r, byte g, byte b, byte w) {
        return send(macAddress, CMD_COLOR, r, g, b, w);
    }

    public int setFadeColor(String macAddress, byte position, byte effect, byte speed) {
        return send(macAddress, CMD_FADE, position, effect, speed);
    }

    public int setMainFadeColor(String macAddress, byte position, byte effect, byte cmd) {
        return send(macAddress, CMD_MAIN_FADE, position, effect, cmd);
    }

    public int setHorseRaceLamp(String macAddress, int mode) {
        return send(macAddress, CMD_HORSE, (byte) mode);
    }

    public int setMicrophoneStatus(String macAddress, byte status) {
        return send(macAddress, CMD_MIC_WRITE, status);
    }

    public int readMicrophoneStatus(String macAddress) {
        return send(macAddress, CMD_MIC_READ);
    }

    public int readColorState(String macAddress) {
        return send(macAddress, CMD_COLOR_STATE);
    }

    public int setCurrentTime(String macAddress, Calendar calendar, boolean autoOffOnDisconnect, boolean autoOnOnConnect) {
        return send(macAddress, CMD_TIME, (byte) (calendar.get(Calendar.YEAR) - 2000), (byte) (calendar.get(Calendar.MONTH) + 1),
                (byte) calendar.get(Calendar.DAY_OF_MONTH), (byte) calendar.get(Calendar.HOUR_OF_DAY),
                (byte) calendar.get(Calendar.MINUTE), (byte) calendar.get(Calendar.SECOND),
                (byte) calendar.get(Calendar.DAY_OF_WEEK), (byte) (autoOffOnDisconnect ? 1 : 0), (byte) (autoOnOnConnect ? 1 : 0));
    }

    /**
     * Microphone answers go on EventBus; the colour state goes to the Handler, when there is one,
     * as a message whose what is CMD_COLOR_STATE and obj the r, g, b, w bytes.
     */
    @Override
    public void onReceive(String macAddress, byte[] data) {
        byte[] payload = payload(data);
        if (payload == null || payload.length == 0) return;
        switch (data[1]) {
            case CMD_MIC_WRITE:
                EventBus.getDefault().post(new EventBusMessage(Constants.MICROPHONE_WRITE_PASEDATA, payload[0]));
                break;
            case CMD_MIC_READ:
                EventBus.getDefault().post(new EventBusMessage(Constants.MICROPHONE_READ_PASEDATA, payload[0]));
                break;
            case CMD_COLOR_STATE:
                Handler handler = mHandler;
                if (handler != null) {
                    handler.obtainMessage(CMD_COLOR_STATE, payload).sendToTarget();
                }
                break;
        }
    }
}
