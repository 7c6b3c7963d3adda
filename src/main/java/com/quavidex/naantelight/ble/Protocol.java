package com.quavidex.naantelight.ble;

import android.os.Handler;

/**
 * A light protocol: BleApi hands it every notification the light sends; answers meant for a
 * screen go to the Handler set with setHandler.
 */
public abstract class Protocol {
    protected Handler mHandler;

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    public abstract void onReceive(String macAddress, byte[] data);
}
