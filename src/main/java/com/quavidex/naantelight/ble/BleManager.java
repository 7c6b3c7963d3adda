/*
 * Keeps one process-wide BleManager that binds to the BleApi service and tracks three sets of
 * devices: scanned ones, a connection history and the MAC addresses now connected. It reports
 * changes to java.util.Observer subscribers through a handler on the main looper. init must run
 * before getInstance, and the service binds asynchronously, so methods that need mBleService
 * return early until it arrives. Scan callbacks fill the scan list, and a 3 s timer pushes that
 * list with connected history entries placed first. Light commands loop over the connected MACs
 * through the registered ProtocolBtLight, and one broadcast receiver handles adapter, phone-call
 * and two app colour actions.
 */
package com.quavidex.naantelight.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.ParcelUuid;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.quavidex.baselibrary.utils.DebugLog;
import com.quavidex.blelib.ble.blesdk.callback.BleScanCallback;
import com.quavidex.blelib.ble.blesdk.callback.ConnectStateCallback;
import com.quavidex.naantelight.entity.DeviceEntity;
import com.quavidex.naantelight.entity.ObserverEntity;
import com.quavidex.naantelight.utils.Constants;
import com.quavidex.naantelight.utils.SharePreferecnceUtil;
import com.quavidex.naantelight.utils.TextUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Describe: Core API initialization and processing based on Bluetooth SDK
 */
public class BleManager extends Observable {
    private final static String TAG = "BleManager";
    /**
     * Set in onServiceConnected and reset to null in onServiceDisconnected, so it is null before
     * binding completes and after the service goes away.
     */
    private BleApi mBleService;
    /**
     * Created on the main looper, so observer notifications and posted runnables run on the main
     * thread whichever thread calls sendMessage.
     */
    private final Handler mHandler;

    // The current connection status cache all connection history cache all auto-connected cache all Illegal devices
    private ArrayList<DeviceEntity> mDeviceEntityLists = new ArrayList<>();
    /**
     * Rebuilt from scratch on every postHandlerScanResult call: connected history entries first,
     * then the sorted scan list.
     */
    private ArrayList<DeviceEntity> mUpdateDeviceLists = new ArrayList<>();
    /**
     * MACs reported STATE_CONNECTED by the connect callback, without duplicates; every light
     * command is sent to each address in this list.
     */
    private ArrayList<String> mConnectedMacLists = new ArrayList<>();
    /**
     * Connection history keyed by MAC in insertion order; setMacAddrSp2Cache replaces it
     * wholesale, and a duplicate MAC keeps only the later entity.
     */
    private LinkedHashMap<String, DeviceEntity> mDeviceEntityMap = new LinkedHashMap<>();

    /**
     * Holds the handler last passed to setHandler or registerProtocol.
     */
    private Handler mReceiveHandler;
    /**
     * Addresses the connect callback disconnects as soon as they report connected; key and value
     * are both the address, and each connect2Device call empties it.
     */
    private HashMap<String, String> mCacheInvalidConnected = new HashMap<>();
    /**
     * One protocol instance per class name, created on the first registerProtocol call for that
     * class.
     */
    private HashMap<String, Protocol> mProtocolMaps = new HashMap<>();
    private BluetoothStatusBroadcast mBluetoothStatusBroadcast;
    private ProtocolBtLight mProtocolBtLight;
    private Context mCorAppContext;
    /**
     * Non-null only while the periodic scan push is scheduled; stopScanTimer cancels it and the
     * next new scanned device starts a new one.
     */
    private Timer mScanTimer;
    private boolean isScanning;

    /**
     * Timer ticks increment mClearCount, and the push that sees it at 4 clears the scan list.
     * Ticks at 0, 3, 6 and 9 s raise it to 4, so the tick at 12 s clears it. After that a clear
     * happens every fourth tick, which drops devices that stopped advertising.
     */
    private static final int CLEAR_CACHE_TIMES = 4;//Timed refresh scan history
    /*
     * Interval at which the scan results are pushed to the observers
     */
    private static final int SCAN_TIME_DELAY_2_SEND = 3 * 1000;
    private int mClearCount = 0;
    /**
     * volatile so the double-checked creation in init publishes a fully built instance to other
     * threads.
     */
    private static volatile BleManager instance;

    /**
     * True from the first ringing broadcast until the idle broadcast, so the ringing action runs
     * once per call even if RINGING arrives repeatedly.
     */
    public static boolean incomingFlag;
    private static String incoming_number;

    private BleManager(Context context) {
        mCorAppContext = context;
        // Forwards every message to the outer handleMessage, which turns it into an observer
        // notification.
        mHandler=new Handler(mCorAppContext.getMainLooper()){
            @Override
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                BleManager.this.handleMessage(msg);
            }
        };
    }
    /**
     * Index last passed to setFadeColor(int, byte); it is only updated while at least one device
     * is connected.
     */
    private int position;
    public int getPosition() {
        return position;
    }

    /**
     * Effect byte from the last setFadeColor(int, byte) call: 2 for index 11 and 1 otherwise;
     * setFadeColor(byte) resends it.
     */
    private byte effect;

    /**
     * Expects a six-character RRGGBB hex string and raises brightness 0 or 1 to 2. For "FF8000" at
     * 50, the four-argument overload gives channels "7f", "40" and "0" through color().
     */
    public void setColor(String color, int progressBright) {
        setColor(color.substring(0,2),color.substring(2,4),color.substring(4,6),progressBright<=1?2:progressBright);
    }

    /**
     * RRGGBB strings for sendSevenColor and onSevenColor; mixed case still parses in color()
     * because Integer.parseInt with radix 16 accepts either case.
     */
    private String[] sevenColor = {"FFFF00","Ff0000","0000Ff","00FF00","00FFFF","FF00Ff","FF7a00"};
    private Random rand;
    /**
     * Index of the last random pick; it starts at 0, so a first call with isSevenColor false sends
     * the first entry.
     */
    private int num;

    /**
     * With isSevenColor false the previous pick is resent at the new brightness. barProgress is
     * capped at 100 by the four-argument setColor but not raised at the low end.
     */
    public void sendSevenColor(int barProgress, boolean isSevenColor) {
        if(rand==null){
            rand=new Random();
        }
        if(isSevenColor){
            num=rand.nextInt(7);
        }
        setColor(sevenColor[num].substring(0,2), sevenColor[num].substring(2,4), sevenColor[num].substring(4,6),barProgress);
    }

    /**
     * Each constant's ordinal is used as android.os.Message.what and as ObserverEntity.type.
     */
    public enum Message {
        /**
         * Scan results return
         */
        SCAN_RESULT,
        /**
         * Notify device connection status
         */
        CONNECT_STATUS;
        /**
         * values() copies the array on every call, so one copy is cached for valueOf.
         */
        private static final Message[] values = values();

        /**
         * Maps a Message.what back to its constant and returns null for any ordinal outside 0..1.
         */
        public static Message valueOf(int ordinal) {
            return ordinal < 0 || ordinal >= values.length ? null : values[ordinal];
        }
    }

    /**
     * Observers receive this ObserverEntity wrapper, not obj itself; obj may be null, as for a
     * scan that cannot start.
     */
    private void sendMessage(Message msgType, Object obj) {
        ObserverEntity lightMsgEntity = new ObserverEntity();
        lightMsgEntity.type = msgType.ordinal();
        lightMsgEntity.obj = obj;
        mHandler.obtainMessage(msgType.ordinal(), lightMsgEntity).sendToTarget();
    }

    /**
     * Only the first call creates the instance, binds the service and registers the receiver;
     * later calls, even with another context, do nothing.
     */
    public static synchronized void init(Context corAppContext) {
        if (instance == null) {
            synchronized (BleManager.class) {
                if (instance == null) {
                    instance = new BleManager(corAppContext);
                    instance.initBleService();
                    instance.registerBluetoothStatusBroadcast();
                }
            }
        }
    }

    /**
     * Throws until init has run at least once.
     */
    public static BleManager getInstance() {
        if (instance == null) {
            throw new IllegalArgumentException("BleConnector instance is NULL, please To initialize");
        }
        return instance;
    }


    /**
     * bindService returns before the connection exists; mBleService is only filled in later by
     * mServiceConnection.
     */
    private void initBleService() {
        Intent gattServiceIntent = new Intent(mCorAppContext, BleApi.class);
        mCorAppContext.bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Both message types mark the observable as changed and notify every registered observer with
     * the ObserverEntity; this runs on the main thread.
     */
    private void handleMessage(android.os.Message msg) {
        Message message = Message.valueOf(msg.what);
        switch (message) {
            case SCAN_RESULT:
                setChanged();
                notifyObservers(msg.obj);
                break;
            case CONNECT_STATUS:
                setChanged();
                notifyObservers(msg.obj);
                break;
        }
    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            DebugLog.i("ServiceConnection success");
            // The binder is cast to BleApi.LocalBinder, so the service runs in this process.
            // Registering the callback here routes every connection change to
            // mConnectStateCallback.
            mBleService = ((BleApi.LocalBinder) service).getService();
            mBleService.setConnectCallbackToUI(mConnectStateCallback);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mBleService = null;
            DebugLog.e("ServiceConnection fail");
        }
    };


    @Override
    public synchronized void addObserver(Observer observer) {
        super.addObserver(observer);
        notifyConnectStatus();
    }

    /**
     * Notify the current connection status
     */
    public void notifyConnectStatus() {
        // Asks the service for the live state of each connected MAC and posts one CONNECT_STATUS
        // per address; an empty list posts nothing.
        for (int index = 0; index < mConnectedMacLists.size(); index++) {
            String macAddress = mConnectedMacLists.get(index);
            DeviceEntity deviceEntity = new DeviceEntity();
            deviceEntity.setMacAddress(macAddress);
            deviceEntity.setStatus(mBleService.getDeviceConnectState(macAddress));
            sendMessage(Message.CONNECT_STATUS, deviceEntity);
        }
    }

    /**
     * This method is automatically connected to cache
     * connection status add mac address to cache when the device is in disconnected state(History mac address)
     *
     * @param deviceEntityList
     */
    public void setMacAddrSp2Cache(ArrayList<DeviceEntity> deviceEntityList) {
        // Makes the given list both the service's auto-connect set and the history map, then
        // starts auto-connecting and resends connection states. A null list or unbound service
        // leaves everything unchanged.
        if (null == deviceEntityList) return;
        if (null == mBleService) {
            return;
        }
        mBleService.removeAutoConnectset();
        mDeviceEntityMap.clear();
        for (DeviceEntity deviceEntity : deviceEntityList) {
            // Each entity is marked as a history entry before it is cached, so
            // postHandlerScanResult and the history getters see it in that state.
            deviceEntity.setConnectHistoryEntity();
            mDeviceEntityMap.put(deviceEntity.getMacAddress(), deviceEntity);
            mBleService.addAutoConnectSet(deviceEntity.getMacAddress());
        }
        mBleService.autoreallyConnect();
        notifyConnectStatus();
    }

    /**
     * A string literal, so both the start and stop scan threads lock the same interned object and
     * their service calls never overlap.
     */
    String START_SCAN_LOCK = "start_scan_lock";

    /**
     * Start scanning
     *
     * @param clean Whether to clear the history cache true：clear
     */
    public void startScanDevice(final boolean clean) {
        // Pushes the current list first; with clean true that push sets mClearCount to 4, which
        // empties the scan list right after sending. The scan then starts on a new thread,
        // filtered to the LIGHT_SERVICE UUID.
        if (null == mBleService) {
            return;
        }
        postHandlerScanResult(clean);
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (START_SCAN_LOCK) {
                    int state = mBleService.startScanFilterByService(mBleScanCallback, new UUID[]{ProtocolBtLight.LIGHT_SERVICE});
                    if (state == BleApi.SCAN_STARTED) {
                        isScanning = true;
                    } else if (state == BleApi.SCAN_ALREADY_STARTED) {
                        // The scan is already running, so only a fresh push of the current list is
                        // needed.
                        postHandlerScanResult(false);
                    } else if (state == BleApi.SCAN_IMPOSSIBLE) {
                        isScanning = false;
                        // Posting SCAN_RESULT with a null payload tells observers no scan is
                        // running.
                        sendMessage(Message.SCAN_RESULT, null);
                    }
                }
            }
        }, "BleManger.startScanDevice").start();

    }

    /**
     * Refresh device connection status
     *
     * @param device
     */
    public void updateConnectDeviceStatus(DeviceEntity device) {
        // Copies the status into the history entry with the same MAC, if any, then pushes so a
        // connected or connecting entry moves to the top of the list.
        DeviceEntity temp = mDeviceEntityMap.get(device.getMacAddress());
        if (temp != null) {
            temp.setStatus(device.getStatus());
        }
        postHandlerScanResult(false);
    }

    /**
     * Stop scanning
     *
     * @param ifclean Whether to clear the current scan history true clear
     */
    public void stopScanDevice(boolean ifclean) {
        if (null == mBleService) {
            return;
        }
        // The timer is cancelled first so no further periodic push follows the stop.
        stopScanTimer();
        if (ifclean) {
            // Clearing under the instance lock keeps this from racing with addDevice and
            // postHandlerScanResult, which lock the same object.
            synchronized (instance) {
                mDeviceEntityLists.clear();
                mClearCount = 0;
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (START_SCAN_LOCK) {
                    int state = mBleService.stopScan(null);
                    DebugLog.i("stopScan, state=" + state);
                    BleManager.this.isScanning = false;
                }
            }
        }, "BleManger.stopScanDevice").start();

    }


    private void stopScanTimer() {
        if (mScanTimer != null) {
            mScanTimer.cancel();
            mScanTimer = null;
        }
    }

    /**
     * Runs on the scan callback thread. A known MAC only gets its RSSI refreshed; an unknown
     * device is added only if it reports a non-empty name, and each addition makes sure the push
     * timer is running.
     */
    private void addDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
        synchronized (instance) {
            boolean deviceFound = false;

            for (DeviceEntity deviceEntity : mDeviceEntityLists) {
                if (deviceEntity.getMacAddress().equals(device.getAddress())) {
                    deviceFound = true;
                    if (rssi != deviceEntity.getRssi()) {
                        deviceEntity.setRssi(rssi);
                    }
                    break;
                }
            }
            if ((deviceFound == false) && !TextUtils.isEmpty(device.getName())) {
                DeviceEntity deviceEntity = new DeviceEntity(device, rssi, scanRecord);
                mDeviceEntityLists.add(deviceEntity);
                startCheckDeviceListsUpdate();
            }
        }
    }

    /**
     * The first push runs at once, and later pushes run every 3000 ms on the Timer's own thread.
     * mClearCount is raised after each push, so the clear check in postHandlerScanResult counts
     * completed ticks.
     */
    private void startCheckDeviceListsUpdate() {
        if (mScanTimer == null) {
            mScanTimer = new Timer();
            mScanTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    postHandlerScanResult(false);
                    mClearCount++;
                }
            }, 0, SCAN_TIME_DELAY_2_SEND);
        }
    }

    /**
     * Force UI refresh
     *
     * @param clean
     */
    public void postHandlerScanResult(boolean clean) {
        // Under the instance lock, clean true forces this call to clear the scan list after
        // sending it. Calls that do not come from the timer never advance mClearCount.
        synchronized (instance) {
            if (clean) {
                mClearCount = CLEAR_CACHE_TIMES;
            }
            // Sorts scanned devices by name, ignoring case, so the pushed order stays stable while
            // RSSI changes.
            Collections.sort(mDeviceEntityLists, new Comparator<DeviceEntity>() {
                @Override
                public int compare(DeviceEntity lhs, DeviceEntity rhs) {
                    return lhs.getDeviceName().compareToIgnoreCase(rhs.getDeviceName());
                }
            });
            mUpdateDeviceLists.clear();
            if (mDeviceEntityMap.size() > 0) {
                for (Map.Entry<String, DeviceEntity> entry : mDeviceEntityMap.entrySet()) {
                    DeviceEntity deviceEntity = entry.getValue();
                    // A connected or connecting history device is placed ahead of scanned devices,
                    // marked as history, and its first equal scan entry is removed so it is not
                    // listed twice.
                    if (deviceEntity.isConnected() || deviceEntity.isConnecting()) {
                        deviceEntity.setConnectHistoryEntity();
                        mUpdateDeviceLists.add(deviceEntity);
                        delEleInLists(mDeviceEntityLists, deviceEntity);
                    }
                }
            }
            // mUpdateDeviceLists is reused for every push, so observers receive a copy of it that
            // the next call, on the timer or scan thread, does not change under them.
            mUpdateDeviceLists.addAll(mDeviceEntityLists);
            // The list has already been copied into mUpdateDeviceLists, so the cleared devices are
            // still in this push and drop out of later ones unless scanned again.
            if (mClearCount == CLEAR_CACHE_TIMES) {
                mDeviceEntityLists.clear();
                mClearCount = 0;
            }
            sendMessage(Message.SCAN_RESULT, new ArrayList<>(mUpdateDeviceLists));
        }
    }


    /**
     * Set connected devices
     */
    public void setMacAddressJsonData(ArrayList<DeviceEntity> data) {
        // Persists first, then reloads the in-memory history. A null list is persisted as null,
        // but setMacAddrSp2Cache returns early on null, so the map is kept.
        SharePreferecnceUtil.setMacAddressJsonData(mCorAppContext, data);
        setMacAddrSp2Cache(data);
    }

    /**
     * Connected device data that adds to the sharedpreference connection history(The connection succeeded)
     *
     * @param data
     */
    public void addMacAddrJsonData(DeviceEntity data) {
        // Drops any stored entry equal to a probe with an empty name and this MAC, then appends
        // the new entry so the latest connection is last, and persists and reloads.
        ArrayList<DeviceEntity> macAddressAry = SharePreferecnceUtil.getMacAddressJsonData(mCorAppContext);
        delEleInLists(macAddressAry, new DeviceEntity("", data.getMacAddress()));
        macAddressAry.add(data);
        setMacAddressJsonData(macAddressAry);
    }

    /**
     * Removes only the first element equal to ele, in place, and returns the same list; with no
     * match the list is unchanged.
     */
    private <T> List<T> delEleInLists(List<T> lists, T ele) {
        int position = -1;
        for (int lop = 0; lop < lists.size(); lop++) {
            if (ele.equals(lists.get(lop))) {
                position = lop;
                break;
            }
        }
        if (position != -1) {
            lists.remove(position);
        }
        return lists;
    }

    /**
     * Point of direct connection
     */
    public void connect2Device(String macAddress) {
        if (null == mBleService) {
            return;
        }
        mCacheInvalidConnected.clear();
        mBleService.autoConnectDirectlyNotSetCallback(macAddress);
    }

    /**
     * Like connect2Device, but it uses the service's non-auto-connect call.
     */
    public void connect2DeviceNotAutoConnect(String macAddress) {
        if (null == mBleService) {
            return;
        }
        mCacheInvalidConnected.clear();
        mBleService.connectDirectlyNotSetCallback(macAddress);
    }

    /**
     * Return to the auto-connect list
     */
    public ArrayList<DeviceEntity> getConnectHistoryLists() {
        // Every history entry is set to STATUS_HISTORY in place, which also changes the cached
        // objects. Returns null, not an empty list, when there is no history.
        if (mDeviceEntityMap.size() > 0) {
            ArrayList<DeviceEntity> temp = new ArrayList<>();
            for (Map.Entry<String, DeviceEntity> entry : mDeviceEntityMap.entrySet()) {
                DeviceEntity deviceEntity = entry.getValue();
                deviceEntity.setStatus(DeviceEntity.STATUS_HISTORY);
                temp.add(deviceEntity);
            }
            return temp;
        } else {
            return null;
        }
    }

    /**
     * Disconnect the device
     */
    public void disconnect(String macAddr) {
        // Under the instance lock, disconnects the device and removes its MAC from the history
        // map, the connected list and the persisted history. A later reload therefore will not
        // auto-connect it.
        if (null == mBleService) {
            return;
        }
        synchronized (instance) {
            mBleService.disconnect(macAddr);
            mDeviceEntityMap.remove(macAddr);
            delEleInLists(mConnectedMacLists, macAddr);
            ArrayList<DeviceEntity> hisLists = SharePreferecnceUtil.getMacAddressJsonData(mCorAppContext);
            delEleInLists(hisLists, new DeviceEntity("", macAddr));
            SharePreferecnceUtil.setMacAddressJsonData(mCorAppContext, hisLists);
        }
    }

    /**
     * Resolve bugs with connecting to illegal devices
     * Solution: Disconnect the connected illegal device until it is disconnected
     */
    public void cacheInvalidConnected(String addr) {
        // Until the next connect2Device or connect2DeviceNotAutoConnect call, the connect callback
        // disconnects addr whenever it reports connected.
        mCacheInvalidConnected.put(addr, addr);
    }

    /**
     * Each address goes through disconnect, so it is also removed from the history and from
     * storage.
     */
    public void disconnectDirectLists(List<DeviceEntity> deviceEntity) {
        for (DeviceEntity entity : deviceEntity) {
            disconnect(entity.getMacAddress());
        }
    }

    /**
     * Only stops the service auto-connecting to these addresses; the history map and storage keep
     * them.
     */
    public void removeDirectLists2AutoConnect(List<DeviceEntity> deviceEntity) {
        if (null == mBleService) {
            return;
        }
        for (DeviceEntity entity : deviceEntity) {
            mBleService.removeAutoConnectSet(entity.getMacAddress());
        }
    }


    /**
     * Empties the auto-connect set, history map and connected list, then persists a null history.
     */
    public void disconnectAll() {
        mBleService.removeAutoConnectset();
        mDeviceEntityMap.clear();
        mConnectedMacLists.clear();
        setMacAddressJsonData(null);
    }

    /**
     * Collects idle history entries into a separate list first, because disconnect removes from
     * mDeviceEntityMap and would break an iteration over it.
     */
    public void disUnconnectedDevices() {
        if (mDeviceEntityMap.size() > 0) {
            ArrayList<DeviceEntity> deviceEntityLists = new ArrayList<DeviceEntity>();
            for (Map.Entry<String, DeviceEntity> entry : mDeviceEntityMap.entrySet()) {
                DeviceEntity temp = entry.getValue();
                if (!temp.isConnecting() && !temp.isConnected()) {
                    deviceEntityLists.add(temp);
                }
            }
            disconnectDirectLists(deviceEntityLists);
        }
    }


    public void setHandler(Handler handler) {
        mReceiveHandler = handler;
    }

    /**
     * Requires a bound service. The first call for a class creates it with newInstance, which
     * needs an accessible no-argument constructor. A ProtocolBtLight is cached, given the service
     * and kept for light commands. Every call rebinds the receive handler and hands the protocol
     * to the service; reflection errors are printed and swallowed.
     */
    public void registerProtocol(Class<? extends Protocol> protocolClass, Handler receiveHandler) {
        if (mBleService == null) {
            return;
        }
        try {
            String className = protocolClass.getName();
            Protocol protocol = mProtocolMaps.get(className);
            if (protocol == null) {
                protocol = protocolClass.newInstance();
                if (protocol instanceof ProtocolBtLight) {
                    mProtocolBtLight = (ProtocolBtLight) protocol;
                    mProtocolMaps.put(className, mProtocolBtLight);
                    mProtocolBtLight.setBleApi(mBleService);
                }
            }
            mProtocolMaps.get(className).setHandler(receiveHandler);
            setHandler(receiveHandler);
            mBleService.setProtocol(mProtocolMaps.get(className));
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }


    private ConnectStateCallback mConnectStateCallback = new ConnectStateCallback() {
        @Override
        public void onConnectStateCallback(String macAddr, int state) {
            DebugLog.e("[dev-->] ConnectStateCallback");
            // A connect from an address marked invalid is answered with a disconnect and produces
            // no state update or message.
            if (BluetoothProfile.STATE_CONNECTED == state
                    && mCacheInvalidConnected.size() > 0 && mCacheInvalidConnected.containsKey(macAddr)
                    && null != mBleService) {
                mBleService.disconnect(macAddr);
            } else {
                DeviceEntity currentDeviceEntity = mDeviceEntityMap.get(macAddr);
                if (currentDeviceEntity != null) {
                    currentDeviceEntity.setStatus(state);
                }
                // STATE_CONNECTED adds the MAC once; any other state removes it, so the list holds
                // only connected devices.
                if (BluetoothProfile.STATE_CONNECTED == state) {
                    if (!mConnectedMacLists.contains(macAddr)) {
                        mConnectedMacLists.add(macAddr);
                    }
                } else {
                    delEleInLists(mConnectedMacLists, macAddr);
                }
                // A fresh entity carries just the MAC and state, so observers never hold the
                // cached history object.
                DeviceEntity deviceEntity = new DeviceEntity();
                deviceEntity.setMacAddress(macAddr);
                deviceEntity.setStatus(state);
                sendMessage(Message.CONNECT_STATUS, deviceEntity);
            }

        }
    };

    /**
     * Hex form of the last fade pattern, reused by setFadeColor(byte); it stays null until
     * setFadeColor(int, byte) runs with a device connected.
     */
    private String strHex;


    /**
     * Gradient light
     *
     * @param i
     */

    public void setFadeColor(int i, byte cmd) {
        if (null == mProtocolBtLight) {
            return;
        }
        for (int index = 0; index < mConnectedMacLists.size(); index++) {

            String macAddress = mConnectedMacLists.get(index);
            // Reset on every pass, so only index 11 ends up with effect 2.
            effect = 1;
            String pattern = "11111110";
            position = i;
            switch (i) {
                case 0:
                    pattern = "10000000";
                    break;
                case 1:
                    pattern = "00010000";
                    break;
                case 2:
                    pattern = "00000100";
                    break;
                case 3:
                    pattern = "00100000";
                    break;
                case 4:
                    pattern = "00001000";
                    break;
                case 5:
                    pattern = "00000010";
                    break;
                case 6:
                    pattern = "10010000";
                    break;
                case 7:
                    pattern = "10000100";
                    break;
                case 8:
                    pattern = "00010100";
                    break;
                case 9:
                    pattern = "11111110";
                    break;
                case 10:
                    pattern = "00000000";
                    break;
                case 11:
                    effect = 2;
                    break;
                case 12:
                    pattern = "10000000";
                    break;
                case 13:
                    pattern = "00010000";
                    break;
                case 14:
                    pattern = "00000100";
                    break;
                case 15:
                    pattern = "00100000";
                    break;
                case 16:
                    pattern = "00001000";
                    break;
                case 17:
                    pattern = "00000010";
                    break;
                case 18:
                    pattern = "00000001";
                    break;
                default:
                    pattern = "00000000";
                    break;
            }
            strHex = BToH(pattern);
            mProtocolBtLight.setFadeColor(macAddress, TextUtil.stringToByte(strHex), effect, cmd);
        }
    }

    /**
     * Converts a binary digit string to lowercase hex without padding: "10010000" becomes 144,
     * which is "90", and "00000001" becomes "1".
     */
    public String BToH(String string) {
        int i = Integer.valueOf(toD(string, 2));
        return Integer.toHexString(i);
    }


    /**
     * Evaluates the string as a number in base radix, using floating-point powers truncated to int.
     * Characters that digitValue does not recognise count as 0 rather than failing, and upper-case
     * hex letters are among them.
     */
    public String toD(String string, int radix) {
        int re = 0;
        for (int index = 0; index < string.length(); index++) {
            // Each character is weighted by radix raised to its distance from the end: "1010" in
            // radix 2 is 8 + 0 + 2 + 0 = 10.
            re = (int) (re + digitValue(string.substring(index, index + 1)) * Math.pow(radix, string.length() - index - 1));
        }

        return String.valueOf(re);
    }

    /**
     * Takes a single-character string and returns 0 to 9 for digits, 10 to 15 for lowercase a to
     * f, and 0 for anything else.
     */
    public int digitValue(String string) {
        int value = 0;

        for (int index = 0; index < 10; index++) {
            if (string.equals(String.valueOf(index))) {
                value = index;
            }
        }

        if (string.equals("a")) {
            value = 10;
        }
        if (string.equals("b")) {
            value = 11;
        }
        if (string.equals("c")) {
            value = 12;
        }
        if (string.equals("d")) {
            value = 13;
        }
        if (string.equals("e")) {
            value = 14;
        }
        if (string.equals("f")) {
            value = 15;
        }
        return value;
    }

    /**
     * Sends i + 1, so a 0-based index becomes the 1-based value passed to setHorseRaceLamp.
     */
    public void setHorseColor(int i) {
        if (null == mProtocolBtLight) {
            return;
        }
        for (int index = 0; index < mConnectedMacLists.size(); index++) {
            String macAddress = mConnectedMacLists.get(index);
            mProtocolBtLight.setHorseRaceLamp(macAddress, i + 1);
        }
    }

    /**
     * Sends one read request to each connected device; the phone-idle handler calls this once a
     * ringing call ends.
     */
    public void readColorState() {
        if (null == mProtocolBtLight) {
            return;
        }
        for (int index = 0; index < mConnectedMacLists.size(); index++) {
            String macAddress = mConnectedMacLists.get(index);
            mProtocolBtLight.readColorState(macAddress);
        }
    }

    /**
     * Gradient light
     */
    public void setFadeColor(byte cmd) {
        if (!TextUtils.isEmpty(strHex)) {
            setFadeColor(mConnectedMacLists, strHex, effect, cmd);
        }
    }

    /**
     * pattern must already be a hex string, as stored in strHex.
     */
    public void setFadeColor(List<String> macAddresses, String pattern, byte effect, byte cmd) {
        if (null == mProtocolBtLight) {
            return;
        }
        for (int index = 0; index < macAddresses.size(); index++) {
            mProtocolBtLight.setFadeColor(macAddresses.get(index), TextUtil.stringToByte(pattern), effect, cmd);
        }
    }

    /**
     * Gradient light
     */

    public void setMainFadeColor(int i, byte cmd) {
        if (null == mProtocolBtLight) {
            return;
        }
        for (int index = 0; index < mConnectedMacLists.size(); index++) {
            String macAddress = mConnectedMacLists.get(index);
            String position = TextUtil.IntToHex(255);

            mProtocolBtLight.setMainFadeColor(macAddress, TextUtil.stringToByte(position), (byte) 2, cmd);
        }
    }

    public void setColor(String r, String g, String b, final int percent) {
        // Caps brightness at 100 but sets no lower bound; each channel is scaled by color() and
        // the fourth byte is always "00".
        int per = percent >= 100 ? 100 : percent;
        if (null == mProtocolBtLight) {
            return;
        }
        for (int index = 0; index < mConnectedMacLists.size(); index++) {
            String macAddress = mConnectedMacLists.get(index);
            mProtocolBtLight.setColor(macAddress, TextUtil.stringToByte(color(r, per)), TextUtil.stringToByte(color(g, per)), TextUtil.stringToByte(color(b, per)),
                    TextUtil.stringToByte("00"));
        }
    }

    /**
     * Returns 0 if any device's write returned 0, and 1 otherwise, including when no device is
     * connected or no protocol is registered.
     */
    public int setMicrophoneStatus(boolean status) {
        int state = 1;
        if (null != mProtocolBtLight) {
            for (int index = 0; index < mConnectedMacLists.size(); index++) {
                int result = mProtocolBtLight.setMicrophoneStatus(mConnectedMacLists.get(index), status ? (byte) 0x01 : (byte) 0x00);
                if (result == 0) {
                    state = 0;
                }
            }
        }
        return state;
    }

    public void readMicrophoneStatus() {
        if (null == mProtocolBtLight) {
            return;
        }
        for (int index = 0; index < mConnectedMacLists.size(); index++) {
            String macAddress = mConnectedMacLists.get(index);
            mProtocolBtLight.readMicrophoneStatus(macAddress);
        }
    }

    /**
     * Holds the result of the last write from either three-argument setColor; with several devices
     * only the last one's result is kept, and an empty list returns the earlier value.
     */
    private int okWrite = 1;

    /**
     * Sends unscaled channel values to the listed entities rather than to the connected list.
     */
    public int  setColor(List<DeviceEntity> macAddress, String r, String g, String b) {
        if (null == mProtocolBtLight) {
            return okWrite;
        }
        for (int index = 0; index < macAddress.size(); index++) {
            okWrite = mProtocolBtLight.setColor(macAddress.get(index).getMacAddress(), TextUtil.stringToByte(r), TextUtil.stringToByte(g), TextUtil.stringToByte(b),
                    TextUtil.stringToByte("00"));

        }

        return okWrite;
    }

    /**
     * Send solid color
     */
    public int setColor(String r, String g, String b) {
        if (null == mProtocolBtLight) {
            return okWrite;
        }
        for (int index = 0; index < mConnectedMacLists.size(); index++) {
            String macAddress = mConnectedMacLists.get(index);
            okWrite = mProtocolBtLight.setColor(macAddress, TextUtil.stringToByte(r), TextUtil.stringToByte(g), TextUtil.stringToByte(b),
                    TextUtil.stringToByte("00"));

        }

        return okWrite;

    }

    public void setColor(String r, String g, String b, final int percent, float x, float y, String a) {
        // Raises 0 or 1 to 2, with no cap at 100, before scaling each channel.
        int per = percent <= 1 ? 2 : percent;
        if (null == mProtocolBtLight) {
            return;
        }
        for (int index = 0; index < mConnectedMacLists.size(); index++) {
            String macAddress = mConnectedMacLists.get(index);
            mProtocolBtLight.setColor(macAddress, TextUtil.stringToByte(color(r, per)), TextUtil.stringToByte(color(g, per)), TextUtil.stringToByte(color(b, per)),
                    TextUtil.stringToByte("00"));
        }
    }


    /**
     * read color
     */

    public String readColor() {
        if (null == mProtocolBtLight) {
            return null;
        }
        String value = null;
        for (int index = 0; index < mConnectedMacLists.size(); index++) {
            String macAddress = mConnectedMacLists.get(index);

            value = SharePreferecnceUtil.getRGBBright(macAddress);
        }
        return value;
    }

    /**
     * write color
     */

    public void saveColor(String color) {
        if (null == mProtocolBtLight) {
            return;
        }
        for (int index = 0; index < mConnectedMacLists.size(); index++) {
            String macAddress = mConnectedMacLists.get(index);
            SharePreferecnceUtil.setRGBBright(macAddress, color);
        }

    }

    /**
     * Parses a hex channel, scales it by percent/100 and truncates it: "ff" at 50 gives 127, which
     * is "7f", and "10" at 50 gives 8, which is "8", without padding.
     */
    private String color(String r, int percent) {
        float per = percent / 100f;
        int v = (int) (Integer.parseInt(r, 16) * per);
        return Integer.toHexString(v);
    }


    /**
     * Sends the current time together with the auto-on settings to every connected light
     *
     * @param state
     */
    public boolean setLightAutoOnConnected(boolean state, boolean select) {
        if(null != mProtocolBtLight){
            for (int index = 0; index < mConnectedMacLists.size(); index++) {
                String macAddress = mConnectedMacLists.get(index);
                mProtocolBtLight.setCurrentTime(macAddress, Calendar.getInstance(), state, select);
            }
        }
        return false;
    }


    private BleScanCallback mBleScanCallback = new BleScanCallback() {
        @Override
        public void onScanCallback(final BluetoothDevice device, int mRssi, byte[] scanRecord) {
            // Callback path that already supplies device, RSSI and raw record.
            addDevice(device, mRssi, scanRecord);



        }

        @Override
        public void onScanCallback(int callbackType, ScanResult result) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                Log.e(TAG, "onScanCallback: " + result.getDevice() );

                ScanRecord record = result.getScanRecord();
                if(result.getScanRecord() != null && result.getScanRecord().getServiceUuids() != null){
                    for (Iterator<ParcelUuid> i = result.getScanRecord().getServiceUuids().iterator(); i.hasNext();){
                        ParcelUuid parcelUuid = i.next();
                        Log.e(TAG, "serviceUuid: " + parcelUuid.toString() );
                    }
                }
                final BluetoothDevice device = result.getDevice();
                if (null == device || null == result) return;
                byte[] scanRecord;
                if (null == record) {
                    scanRecord = new byte[0];
                } else {
                    scanRecord = record.getBytes();
                }
                addDevice(device, result.getRssi(), scanRecord);
            }
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
        }

        @Override
        public void onScanFailed(int errorCode) {
            // Same outcome as SCAN_IMPOSSIBLE: the flag is cleared and observers get SCAN_RESULT
            // with a null payload.
            isScanning = false;
            sendMessage(Message.SCAN_RESULT, null);
        }
    };


    /**
     * Every broadcast is passed to all four handlers, and each checks the action itself.
     */
    private class BluetoothStatusBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            onActionStateChanged(intent, action);
            onRandom(intent);
            onSevenColor(intent);
            onActionPhoneStateChanged(context, intent);
        }

    }



    /**
     * Ringing is handled once per call while incomingFlag is false. When the stored call setting
     * is on, a main fade is sent after 300 ms and the colour state is read once the line goes
     * idle. Off-hook only logs.
     */
    private void onActionPhoneStateChanged(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
            TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            switch (telephonyManager.getCallState()) {
                case TelephonyManager.CALL_STATE_RINGING:


                    incoming_number=intent.getStringExtra("incoming_number");
                    Log.i(TAG, "RINGING :"+incoming_number);
                    if (!incomingFlag) {
                        incomingFlag = true;
                        if (SharePreferecnceUtil.getCall(context)) {
                            // Posted to the main-looper handler with a 300 ms delay, so it runs on
                            // the main thread.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    setMainFadeColor(19, (byte) 1);
                                }
                            }, 300);

                        }

                        Log.e(TAG, "===========================CALL_STATE_RINGING");
                    }
                    break;



                case TelephonyManager.CALL_STATE_IDLE://call end

                    if (incomingFlag) {
                        incomingFlag = false;
                        Log.e(TAG, "===========================CALL_STATE_IDLE");
                        if (SharePreferecnceUtil.getCall(context)) {
                            readColorState();
                            incomingFlag = false;
                        }
                    }
                    break;

                case TelephonyManager.CALL_STATE_OFFHOOK://Get in on the phone
                    if (incomingFlag) {
                        Log.e(TAG, "===========================CALL_STATE_OFFHOOK");
                    }
                    break;

            }

        }
    }

    /**
     * Picks one of the seven colours and sends it at full value through the three-argument
     * setColor, with no brightness scaling.
     */
    private void onSevenColor(Intent intent) {
        final String action = intent.getAction();
        if(action.equals(Constants.SEVEN_COLOR)){
            Random random = new Random();
            int index = random.nextInt(7);
            Log.e(TAG, sevenColor[index] );
            setColor(sevenColor[index].substring(0,2), sevenColor[index].substring(2,4), sevenColor[index].substring(4,6));
        }

    }

    /**
     * Builds each channel from two random lowercase hex digits, such as "a3", and sends them
     * unscaled.
     */
    private void onRandom(Intent intent) {
        final String action = intent.getAction();
        if(action.equals(Constants.RANDOM)){
            String[] hexDigits={"0","1","2","3","4","5","6","7","8","9","a","b","c","d","e","f"};
            //give object of random class
            Random random=new Random();
            setColor(hexDigits[random.nextInt(16)]+hexDigits[random.nextInt(16)],hexDigits[random.nextInt(16)]+hexDigits[random.nextInt(16)],hexDigits[random.nextInt(16)]+hexDigits[random.nextInt(16)]);
        }


    }

    /**
     * Only STATE_OFF acts: it resends connection states and pushes with clean true, which empties
     * the scan list right after that push.
     */
    private void onActionStateChanged(Intent intent, String action) {

        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            switch (state) {
                case BluetoothAdapter.STATE_OFF:
                    //Refresh the connection status and the scan list once
                    notifyConnectStatus();
                    postHandlerScanResult(true);
                    break;
                case BluetoothAdapter.STATE_TURNING_OFF:

                    break;
                case BluetoothAdapter.STATE_ON:
                    break;
                case BluetoothAdapter.STATE_TURNING_ON:
                    break;
            }
        }
    }


    public ProtocolBtLight getProtocolBtLight() {
        return mProtocolBtLight;
    }


    /**
     * One receiver covers the adapter state, phone state and the two app colour actions; init
     * registers it once on the context it was given.
     */
    private void registerBluetoothStatusBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        filter.addAction(Constants.RANDOM);
        filter.addAction(Constants.SEVEN_COLOR);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        mBluetoothStatusBroadcast = new BluetoothStatusBroadcast();
        mCorAppContext.registerReceiver(mBluetoothStatusBroadcast, filter);
    }

    /**
     * Nulling the field makes a second call do nothing instead of unregistering twice.
     */
    private void unRegisterBluetoothStatusBroadcast() {
        if (mBluetoothStatusBroadcast != null) {
            mCorAppContext.unregisterReceiver(mBluetoothStatusBroadcast);
            mBluetoothStatusBroadcast = null;
        }
    }

    public void removeAutoConnectSet(String macAddress){
        if (mBleService != null) {
            mBleService.removeAutoConnectSet(macAddress);
        }
    }

    /**
     * Returns false while the service is not bound.
     */
    public boolean isCommunicte(String mac) {
        if (mBleService != null) {
            return mBleService.isCommunicte(mac);
        }
        return false;
    }

    /**
     * Counts history entries whatever their state.
     */
    public int getConnectHistoryCount() {
        return mDeviceEntityMap.size();
    }

    public int getConnectedNum() {
        return mConnectedMacLists.size();

    }

    /**
     * Counts history entries that are connected or connecting; scanned-only devices are not
     * included.
     */
    public int getConnectedAndConnectingCount() {

        int counter = 0;
        if (mDeviceEntityMap.size() > 0) {
            for (Map.Entry<String, DeviceEntity> entry : mDeviceEntityMap.entrySet()) {
                DeviceEntity deviceEntity = entry.getValue();
                if (deviceEntity.isConnecting() || deviceEntity.isConnected()) {
                    counter++;
                }
            }
        }
        return counter;
    }

    /**
     * Returns the earliest MAC still in the connected list, or an empty string when none is
     * connected.
     */
    public String getMac() {
        if (mConnectedMacLists.size() > 0) {
            return mConnectedMacLists.get(0);
        }
        return "";
    }
}
