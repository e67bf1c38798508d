/*
 * Runs repeated UDP discovery on one background Handler thread. One kind of task tracks a known
 * device until it becomes reachable over UDP. The other broadcasts find commands for devices not
 * yet set up, matched by manufacture code and device type or by a two-byte auth code. Each start
 * method stores a task in a lock-guarded map and posts a delayed message carrying it;
 * FindDeviceHandler then decrements the task's repeat count, reposts after its interval and
 * removes the map entry on the last run. As a CommonEventListener it also starts, stops or swaps
 * these searches when the UDP port binds or unbinds and when devices change state, are added or
 * are removed.
 */
package com.rallador.rec.netlib.communication.protocol.procedure;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.rallador.rec.netlib.communication.event.callbacks.CommonEventListener;
import com.rallador.rec.netlib.communication.event.events.CommonEvent;
import com.rallador.rec.netlib.communication.event.events.DeviceConnectionEvent;
import com.rallador.rec.netlib.communication.event.events.DeviceRemovedEvent;
import com.rallador.rec.netlib.communication.event.events.LocalNetworkEvent;
import com.rallador.rec.netlib.communication.event.events.NewDeviceAddedEvent;
import com.rallador.rec.netlib.communication.event.manager.CommonEventManager;
import com.rallador.rec.netlib.communication.network.udp.UdpManager;
import com.rallador.rec.netlib.communication.network.udp.UdpSender;
import com.rallador.rec.netlib.communication.protocol.DeviceCollection;
import com.rallador.rec.netlib.communication.protocol.WifiDevice;
import com.rallador.rec.netlib.communication.protocol.WifiProtocol;
import com.rallador.rec.netlib.communication.protocol.builder.WifiCommandBuilder;
import com.rallador.rec.netlib.util.EspAES;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * 通过UDP协议发现设备
 * </p>
 * <p>
 * 包括： 1. 发现本地网络上的属于用户名下的设备 2. 发现本地网络上可以配网的设备
 */
public class UdpFindDeviceController implements CommonEventListener {
    /**
     * Defaults used by the event handlers: 5000 ms between runs and 3 runs per search.
     */
    public static final long DEFAULT_FIND_DEVICE_INTERVAL = 5000;
    public static final int DEFAULT_FIND_DEVICE_REPEAT_COUNT = 3;

    /**
     * Name given to the HandlerThread on which every find message is handled.
     */
    private static final String FIND_DEVICE_NAME = UdpFindDeviceController.class.getCanonicalName() + ".FIND_DEVICE_NAME";
    private static final String TAG = "UdpFindDeviceController";
    /**
     * Held while searches start for all known devices and while a removed device is torn down, so
     * those two steps never interleave.
     */
    private static final Object DEVICE_WORK_LOCK = new Object();
    private static UdpFindDeviceController instance;
    private final Handler findDeviceHandler;
    /**
     * Owned-device searches keyed by the device's MAC as a long; guarded by its own monitor
     * because caller threads and the handler thread both change it.
     */
    private final Map<Long, FindOwnedDeviceTask> findOwnedDeviceTaskMap = new HashMap<>();
    /**
     * New-device searches keyed by a 16-bit value, either (manufactureCode << 8 | deviceType) or
     * the two auth-code bytes; guarded by its own monitor like the owned-device map.
     */
    private final Map<Integer, FindNewDeviceTask> findNewDeviceTaskMap = new HashMap<>();
    /**
     * Used only to encrypt the find command broadcast for COUNTDOWN_FIND_NEW_DEVICE; the auth-code
     * variant is sent without it.
     */
    private EspAES espAES;

    private UdpFindDeviceController() {
        // The thread must be started before getLooper, which waits until the looper exists; all
        // find messages are then handled in order on this one thread.
        HandlerThread findDeviceThread = new HandlerThread(FIND_DEVICE_NAME);
        findDeviceThread.start();
        findDeviceHandler = new FindDeviceHandler(findDeviceThread.getLooper());
        // Registering here means events reach onCommonEventOccurred as soon as the singleton
        // exists.
        CommonEventManager.getInstance().addTaskCallback(this);

        byte[] data = ("1234567890abcdef").getBytes();
        espAES = new EspAES(data);
    }


    /**
     * Synchronized so concurrent first calls still build only one instance, and with it one thread
     * and one listener registration.
     */
    public static synchronized UdpFindDeviceController getInstance() {
        if (instance == null) {
            instance = new UdpFindDeviceController();
        }
        return instance;
    }

    public void startNetwork() {
        Log.d(TAG, "startNetwork udp bind" + UdpManager.getInstance().isPortBound(WifiProtocol.UDP_PORT));
        // The port is bound only when it is not already bound, so calling this twice binds once.
        if (!UdpManager.getInstance().isPortBound(WifiProtocol.UDP_PORT)) {
            UdpManager.getInstance().startListenLocalPort(WifiProtocol.UDP_PORT);
        }
    }

    public void stopNetwork() {
        UdpManager.getInstance().stopListenLocalPort(WifiProtocol.UDP_PORT);
    }

    /**
     * 寻找属于用户名下设备
     */
    public void startFindOwnedDevice(long macID, long delay, long interval, int repeat) {
        // A zero or negative interval or repeat count starts nothing.
        if (interval <= 0 || repeat <= 0) {
            return;
        }

        WifiDevice wifiDevice = DeviceCollection.getInstance().getDevice(macID);
        // No search starts for a device missing from DeviceCollection or already reachable over
        // UDP.
        if (wifiDevice == null || wifiDevice.isUdpOnline()) {
            return;
        }

        synchronized (findOwnedDeviceTaskMap) {
            // An existing task is reused rather than replaced: its repeat count is reset and its
            // pending message removed, but its original delay and interval stay. The same object
            // must be kept because removeMessages matches on what and object identity.
            FindOwnedDeviceTask task = findOwnedDeviceTaskMap.get(macID);
            if (task != null) {
                task.repeatCount = repeat;
                findDeviceHandler.removeMessages(FindDeviceHandler.COUNTDOWN_FIND_OWNED_DEVICE, task);
            } else {
                task = new FindOwnedDeviceTask(wifiDevice, delay, interval, repeat);
                findOwnedDeviceTaskMap.put(macID, task);
            }
            // The first run happens after delay ms; handleMessage chains the later runs at the
            // task's interval.
            findDeviceHandler.sendMessageDelayed(Message.obtain(null, FindDeviceHandler.COUNTDOWN_FIND_OWNED_DEVICE, task), delay);
        }
    }

    /**
     * Works like the MAC-based overload but uses the given device object directly instead of
     * looking it up in DeviceCollection.
     */
    public void startFindOwnedDevice(WifiDevice wifiDevice, long delay, long interval, int repeat) {
        if (interval <= 0 || repeat <= 0) {
            return;
        }
        if (wifiDevice == null || wifiDevice.isUdpOnline()) {
            return;
        }

        synchronized (findOwnedDeviceTaskMap) {
            FindOwnedDeviceTask task = findOwnedDeviceTaskMap.get(wifiDevice.getMacAddressLong());
            if (task != null) {
                task.repeatCount = repeat;
                findDeviceHandler.removeMessages(FindDeviceHandler.COUNTDOWN_FIND_OWNED_DEVICE, task);
            } else {
                task = new FindOwnedDeviceTask(wifiDevice, delay, interval, repeat);
                findOwnedDeviceTaskMap.put(wifiDevice.getMacAddressLong(), task);
            }
            findDeviceHandler.sendMessageDelayed(Message.obtain(null, FindDeviceHandler.COUNTDOWN_FIND_OWNED_DEVICE, task), delay);
        }
    }

    /**
     * 寻找可以配网的设备
     */
    public void startFindNewDevice(byte manufactureCode, byte deviceType, long delay, long interval, int repeat) {
        if (interval <= 0 || repeat <= 0) {
            return;
        }
        synchronized (findNewDeviceTaskMap) {
            // Masking with 0xff stops negative bytes from sign-extending: manufactureCode 0x12 and
            // deviceType (byte) 0x80 give 0x1280, so keys stay in 0..65535.
            int mapKey = ((manufactureCode & 0xff) << 8) | (deviceType & 0xff);
            FindNewDeviceTask task = findNewDeviceTaskMap.get(mapKey);
            if (task != null) {
                task.setRepeatCount(repeat);
                findDeviceHandler.removeMessages(FindDeviceHandler.COUNTDOWN_FIND_NEW_DEVICE, task);
            } else {
                task = new FindNewDeviceTask(manufactureCode, deviceType, delay, interval, repeat);
                findNewDeviceTaskMap.put(mapKey, task);

            }
            // With repeat 3 and interval 5000, broadcasts go out at delay, delay + 5000 and delay
            // + 10000 ms, and the task is removed on the third.
            findDeviceHandler.sendMessageDelayed(Message.obtain(null, FindDeviceHandler.COUNTDOWN_FIND_NEW_DEVICE, task), delay);
        }
    }

    /**
     * 通过AuthCode 寻找可以配网的设备
     */
    public void startFindNewDeviceByAuthCode(byte manufactureCode, byte deviceType, byte[] authCode, long delay, long interval, int repeat) {
        if (interval <= 0 || repeat <= 0) {
            return;
        }
        synchronized (findNewDeviceTaskMap) {
            int mapKey;
            // A two-byte auth code supplies the key, e.g. {0x0A, 0x01} gives 0x0A01; null or any
            // other length falls back to the manufacture/type key.
            if (authCode != null && authCode.length == 2) {
                mapKey = ((authCode[0] & 0xff) << 8) | (authCode[1] & 0xff);
            } else {
                mapKey = ((manufactureCode & 0xff) << 8) | (deviceType & 0xff);
            }

            FindNewDeviceTask task = findNewDeviceTaskMap.get(mapKey);
            if (task != null) {
                task.setRepeatCount(repeat);
                findDeviceHandler.removeMessages(FindDeviceHandler.COUNTDOWN_FIND_NEW_DEVICE_BY_AUTHCODE, task);
            } else {
                task = new FindNewDeviceTask(manufactureCode, deviceType, authCode, delay, interval, repeat);
                findNewDeviceTaskMap.put(mapKey, task);

            }
            findDeviceHandler.sendMessageDelayed(Message.obtain(null, FindDeviceHandler.COUNTDOWN_FIND_NEW_DEVICE_BY_AUTHCODE, task), delay);
        }
    }

    public void stopFindOwnedDevice(long macID) {
        synchronized (findOwnedDeviceTaskMap) {
            // Removing the pending message ends the repost chain, and dropping the map entry makes
            // a later start build a fresh task.
            FindOwnedDeviceTask task = findOwnedDeviceTaskMap.remove(macID);
            if (task != null) {
                findDeviceHandler.removeMessages(FindDeviceHandler.COUNTDOWN_FIND_OWNED_DEVICE, task);
            }
        }
    }

    public void stopFindNewDevice(byte manufactureCode, byte deviceType) {
        synchronized (findNewDeviceTaskMap) {
            int mapKey = ((manufactureCode & 0xff) << 8) | (deviceType & 0xff);
            FindNewDeviceTask task = findNewDeviceTaskMap.remove(mapKey);
            if (task != null) {
                // Both message types are cleared because a task under this key may have been
                // scheduled by either start method.
                findDeviceHandler.removeMessages(FindDeviceHandler.COUNTDOWN_FIND_NEW_DEVICE, task);
                findDeviceHandler.removeMessages(FindDeviceHandler.COUNTDOWN_FIND_NEW_DEVICE_BY_AUTHCODE, task);
            }
        }
    }

    private void onLocalSocketConnected(int port) {
        if (port == WifiProtocol.UDP_PORT) {
            synchronized (DEVICE_WORK_LOCK) {
                WifiDevice[] localDevices = DeviceCollection.getInstance().getDevicesArray();
                // Each device's first run is offset by i * 50 ms, e.g. the third device (i = 2)
                // starts after 100 ms, so the first searches are spread out.
                for (int i = 0; i < localDevices.length; i++) {
                    long mac = localDevices[i].getMacAddressLong();
                    startFindOwnedDevice(mac, i * 5 * 10, DEFAULT_FIND_DEVICE_INTERVAL, DEFAULT_FIND_DEVICE_REPEAT_COUNT);
                }
            }
        }
    }

    private void onLocalSocketDisconnected(int port) {
        if (port == WifiProtocol.UDP_PORT) {
            synchronized (findOwnedDeviceTaskMap) {
                // Keys are copied to an array first because stopFindOwnedDevice removes entries,
                // which would break iteration over the live key set; re-entering the same monitor
                // is allowed in Java.
                for (Long mac : findOwnedDeviceTaskMap.keySet().toArray(new Long[0])) {
                    stopFindOwnedDevice(mac);
                }
            }
        }
    }

    private void onDeviceUdpAccessible(long macId) {
        // Once the device is reachable its search ends, and the UDP heartbeat takes over tracking
        // it.
        stopFindOwnedDevice(macId);
        HeartBeatController.getInstance().startUdpHeartBeat(macId,
                HeartBeatController.DEFAULT_HEART_BEAT_INTERVAL, HeartBeatController.DEFAULT_HEART_BEAT_REPEAT_COUNT);
    }

    private void onDeviceUdpInaccessible(long macId) {
        // A new search starts only while the UDP port is bound; if it is unbound, the next
        // LOCAL_SOCKET_CONNECTED starts searches for every known device that is not UDP-online.
        if (UdpManager.getInstance().isPortBound(WifiProtocol.UDP_PORT)) {
            startFindOwnedDevice(macId, 0, DEFAULT_FIND_DEVICE_INTERVAL, DEFAULT_FIND_DEVICE_REPEAT_COUNT);
        }
    }

    @Override
    public void onCommonEventOccurred(CommonEvent event) {
        if (event instanceof LocalNetworkEvent) {
            int localPort = ((LocalNetworkEvent) event).getLocalPort();
            switch (((LocalNetworkEvent) event).getNetworkCode()) {
                case LOCAL_SOCKET_CONNECTED:
                    onLocalSocketConnected(localPort);
                    break;
                case LOCAL_SOCKET_DISCONNECTED:
                    onLocalSocketDisconnected(localPort);
                    break;
            }
        } else if (event instanceof DeviceConnectionEvent) {
            long mac = ((DeviceConnectionEvent) event).getMacAddress();
            switch (((DeviceConnectionEvent) event).getConnectionCode()) {
                case UDP_ACCESSIBLE:
                    onDeviceUdpAccessible(mac);
                    break;
                case UDP_INACCESSIBLE:
                    onDeviceUdpInaccessible(mac);
                    break;
            }
        } else if (event instanceof NewDeviceAddedEvent) {
            switch (((NewDeviceAddedEvent) event).getAddType()) {
                // Devices added with LOCAL_FOUND start no search; every other add type starts one
                // immediately.
                case LOCAL_FOUND:
                    break;
                default:
                    WifiDevice device = ((NewDeviceAddedEvent) event).getAddedDevice();
                    startFindOwnedDevice(device.getMacAddressLong(), 0, DEFAULT_FIND_DEVICE_INTERVAL, DEFAULT_FIND_DEVICE_REPEAT_COUNT);
                    break;
            }
        } else if (event instanceof DeviceRemovedEvent) {
            // Taken under DEVICE_WORK_LOCK so a removal cannot interleave with the loop in
            // onLocalSocketConnected that starts searches for all devices.
            synchronized (DEVICE_WORK_LOCK) {
                WifiDevice device = ((DeviceRemovedEvent) event).getRemovedDevice();
                stopFindOwnedDevice(device.getMacAddressLong());
                HeartBeatController.getInstance().stopUdpHeartBeat(device.getMacAddressLong());
            }
        }
    }

    /**
     * State for one owned-device search; the handler decrements repeatCount, restarts reset it,
     * and device supplies the map key when the task ends.
     */
    class FindOwnedDeviceTask {
        byte manufactureCode;
        byte deviceType;
        long delay;
        long interval;
        int repeatCount;
        WifiDevice device;

        public FindOwnedDeviceTask(WifiDevice device, long delay, long interval, int repeat) {
            this.device = device;
            this.delay = delay;
            this.interval = interval;
            this.repeatCount = repeat;
        }

    }

    /**
     * State for one new-device search; manufactureCode, deviceType and authCode choose both the
     * map key and the command built on each run.
     */
    class FindNewDeviceTask {
        byte manufactureCode;
        byte deviceType;
        byte[] authCode;
        long delay;
        long interval;
        int repeatCount;

        public FindNewDeviceTask(byte manufactureCode, byte deviceType, long delay, long interval, int repeat) {
            this.manufactureCode = manufactureCode;
            this.deviceType = deviceType;
            this.delay = delay;
            this.interval = interval;
            this.repeatCount = repeat;
        }

        public FindNewDeviceTask(byte manufactureCode, byte deviceType, byte[] authCode, long delay, long interval, int repeat) {
            this.manufactureCode = manufactureCode;
            this.deviceType = deviceType;
            this.delay = delay;
            this.interval = interval;
            this.authCode = authCode;
            this.repeatCount = repeat;
        }

        public byte[] getAuthCode() {
            return authCode;
        }

        public void setAuthCode(byte[] authCode) {
            this.authCode = authCode;
        }

        public byte getManufactureCode() {
            return manufactureCode;
        }

        public void setManufactureCode(byte manufactureCode) {
            this.manufactureCode = manufactureCode;
        }

        public byte getDeviceType() {
            return deviceType;
        }

        public void setDeviceType(byte deviceType) {
            this.deviceType = deviceType;
        }

        public long getDelay() {
            return delay;
        }

        public void setDelay(long delay) {
            this.delay = delay;
        }

        public long getInterval() {
            return interval;
        }

        public void setInterval(long interval) {
            this.interval = interval;
        }

        public int getRepeatCount() {
            return repeatCount;
        }

        public void setRepeatCount(int repeatCount) {
            this.repeatCount = repeatCount;
        }
    }

    /**
     * Runs on the find thread; each message carries its task as obj, and that object is the token
     * used to cancel it.
     */
    private class FindDeviceHandler extends Handler {
        public static final int COUNTDOWN_FIND_OWNED_DEVICE = 1;
        public static final int COUNTDOWN_FIND_NEW_DEVICE = 2;
        public static final int COUNTDOWN_FIND_NEW_DEVICE_BY_AUTHCODE = 3;

        public FindDeviceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case COUNTDOWN_FIND_OWNED_DEVICE: {
                    // counts down the owned-device search and drops the task when it runs out
                    FindOwnedDeviceTask task = (FindOwnedDeviceTask) msg.obj;
                    // Pre-decrement: repeat 3 gives runs at counts 2, 1 and 0, so three messages
                    // in total, the last one removing the task.
                    if (--task.repeatCount > 0) {
                        findDeviceHandler.sendMessageDelayed(Message.obtain(null, COUNTDOWN_FIND_OWNED_DEVICE, task), task.interval);
                    } else {
                        synchronized (findOwnedDeviceTaskMap) {
                            findOwnedDeviceTaskMap.remove(task.device.getMacAddressLong());
                        }
                    }
                }
                break;
                case COUNTDOWN_FIND_NEW_DEVICE: {
                    FindNewDeviceTask task = (FindNewDeviceTask) msg.obj;
                    Log.d(TAG, "FindNewDeviceTask repeat：" + task.repeatCount);

                    // The broadcast below comes after this check, so it is sent on every run,
                    // including the one that removes the task.
                    if (--task.repeatCount > 0) {
                        findDeviceHandler.sendMessageDelayed(Message.obtain(null, COUNTDOWN_FIND_NEW_DEVICE, task), task.interval);
                    } else {
                        synchronized (findNewDeviceTaskMap) {
                            // Recomputes the key startFindNewDevice used, so the finished task's
                            // entry is the one removed.
                            findNewDeviceTaskMap.remove(((task.manufactureCode & 0xff) << 8) | (task.deviceType & 0xff));
                        }
                    }
                    UdpSender.getInstance().broadcastAll(WifiProtocol.UDP_PORT,
                            espAES.encrypt(WifiCommandBuilder.buildFindWifiCommand(task.manufactureCode, task.deviceType)));
                }
                break;
                case COUNTDOWN_FIND_NEW_DEVICE_BY_AUTHCODE: {
                    FindNewDeviceTask task = (FindNewDeviceTask) msg.obj;
                    Log.d(TAG, "FindNewDeviceTask repeat auth code：" + task.repeatCount);

                    if (--task.repeatCount > 0) {
                        findDeviceHandler.sendMessageDelayed(Message.obtain(null, COUNTDOWN_FIND_NEW_DEVICE_BY_AUTHCODE, task), task.interval);
                    } else {
                        // Rebuilds the key the same way startFindNewDeviceByAuthCode did, so the
                        // matching entry is removed.
                        int mapKey;
                        if (task.authCode != null && task.authCode.length == 2) {
                            mapKey = ((task.authCode[0] & 0xff) << 8) | (task.authCode[1] & 0xff);
                        } else {
                            mapKey = ((task.manufactureCode & 0xff) << 8) | (task.deviceType & 0xff);
                        }
                        synchronized (findNewDeviceTaskMap) {
                            findNewDeviceTaskMap.remove(mapKey);
                        }
                    }
                    // Unlike the plain new-device case, this command carries the auth code, is
                    // sent with broadcast rather than broadcastAll, and is not passed through
                    // espAES.
                    UdpSender.getInstance().broadcast(WifiProtocol.UDP_PORT,
                            WifiCommandBuilder.buildFindWifiCommandByAuthCode(task.manufactureCode, task.deviceType, task.authCode));
                }
                break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }
}
