/*
 * Watches devices over UDP and remote servers over TCP with periodic heartbeat commands, and
 * reports them as lost when a response timeout fires. A start call begins a count-down that sends
 * aliveCount beats intervalS seconds apart and then arms a timeout of 1.5 intervals. A confirm
 * call cancels any pending timeout. The first time, or when the interval changes, it also switches
 * the peer to a continuous loop that sends a beat at the confirmed interval and re-arms the
 * timeout each time. When a timeout fires, the peer's state is cleared and either a
 * UDP_INACCESSIBLE device event or a TCP disconnect with a REMOTE_NETWORK_HEAT_BEAT_DISCONNECT
 * event follows. All timers are messages on one handler thread, and socket-disconnect events also
 * stop the beats.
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
import com.rallador.rec.netlib.communication.event.events.LocalNetworkEvent;
import com.rallador.rec.netlib.communication.event.events.RemoteNetworkEvent;
import com.rallador.rec.netlib.communication.event.manager.CommonEventManager;
import com.rallador.rec.netlib.communication.network.tcp.TcpManager;
import com.rallador.rec.netlib.communication.network.tcp.TcpSender;
import com.rallador.rec.netlib.communication.network.udp.UdpSender;
import com.rallador.rec.netlib.communication.protocol.DeviceCollection;
import com.rallador.rec.netlib.communication.protocol.WifiDevice;
import com.rallador.rec.netlib.communication.protocol.WifiProtocol;
import com.rallador.rec.netlib.communication.protocol.builder.WifiCommandBuilder;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HeartBeatController implements CommonEventListener{
    private static final String TAG = HeartBeatController.class.getSimpleName();

    private static final String HEART_BEAT_NAME = HeartBeatController.class.getCanonicalName() + ".HEART_BEAT_NAME";
    public static final int DEFAULT_HEART_BEAT_INTERVAL = 5;
    public static final int DEFAULT_HEART_BEAT_REPEAT_COUNT = 5;

    private static HeartBeatController instance;

    private final Handler heartBeatHandler;
    /**
     * Maps each MAC to the one boxed Long used as msg.obj for all of that MAC's messages. Handler
     * finds messages by object identity in hasMessages and removeMessages, so a newly boxed Long
     * of equal value would match nothing.
     */
    private final Map<Long, Long> heartBeatLocalMacAddresses;
    /**
     * Holds the confirmed interval in seconds for each MAC in the continuous phase. The handler
     * thread reads it without a lock, hence the concurrent map, and a missing entry ends the
     * continuous loop.
     */
    private final Map<Long, Integer> continuousUdpIntervals;
    /**
     * Plays the same role as heartBeatLocalMacAddresses for remote sockets: the stored value is
     * the instance used as msg.obj.
     */
    private final Map<InetSocketAddress, InetSocketAddress> heartBeatRemoteHostAddresses;
    private final Map<InetSocketAddress, Integer> continuousTcpIntervals;

    private HeartBeatController() {
        this.heartBeatLocalMacAddresses = new HashMap<>();
        this.continuousUdpIntervals = new ConcurrentHashMap<>();
        this.heartBeatRemoteHostAddresses = new HashMap<>();
        this.continuousTcpIntervals = new ConcurrentHashMap<>();
        HandlerThread heartBeatThread = new HandlerThread(HEART_BEAT_NAME);
        heartBeatThread.start();
        this.heartBeatHandler = new HeartBeatHandler(heartBeatThread.getLooper());
        // Registers for network events so that socket disconnects stop the matching beats.
        CommonEventManager.getInstance().addTaskCallback(this);
    }

    public static synchronized HeartBeatController getInstance() {
        if (instance == null) {
            instance = new HeartBeatController();
        }
        return instance;
    }

    void startUdpHeartBeat(long macAddress, int intervalS, int aliveCount) {
        // A non-positive interval or count starts nothing.
        if (intervalS <= 0 || aliveCount <= 0) {
            return;
        }

        synchronized (heartBeatLocalMacAddresses) {
            Long finalMacAddress = heartBeatLocalMacAddresses.get(macAddress);
            if (finalMacAddress != null) {
                // A pending continuous beat means the peer is already confirmed, so no count-down
                // starts. Otherwise any running count-down is dropped so that only one chain is
                // live.
                if (heartBeatHandler.hasMessages(HeartBeatHandler.CONTINUOUS_UDP_HEART_BEAT, finalMacAddress)) {
                    return;
                }
                heartBeatHandler.removeMessages(HeartBeatHandler.COUNT_DOWN_UDP_HEART_BEAT, finalMacAddress);
            } else {
                finalMacAddress = macAddress;
                heartBeatLocalMacAddresses.put(macAddress, finalMacAddress);
            }
            // Sent without delay, so the first beat goes out at once. arg1 carries the interval in
            // seconds and arg2 the number of beats still to send.
            heartBeatHandler.sendMessage(Message.obtain(null, HeartBeatHandler.COUNT_DOWN_UDP_HEART_BEAT, intervalS, aliveCount, finalMacAddress));
        }
    }

    void startTcpHeartBeat(InetSocketAddress remoteSocket, int intervalS, int aliveCount) {
        if (remoteSocket == null || intervalS <= 0 || aliveCount <= 0) {
            return;
        }

        synchronized (heartBeatRemoteHostAddresses) {
            InetSocketAddress finalRemoteSocket = heartBeatRemoteHostAddresses.get(remoteSocket);
            if (finalRemoteSocket != null) {
                if (heartBeatHandler.hasMessages(HeartBeatHandler.CONTINUOUS_TCP_HEART_BEAT, finalRemoteSocket)) {
                    return;
                }
                heartBeatHandler.removeMessages(HeartBeatHandler.COUNT_DOWN_TCP_HEART_BEAT, finalRemoteSocket);
            } else {
                finalRemoteSocket = remoteSocket;
                heartBeatRemoteHostAddresses.put(remoteSocket, finalRemoteSocket);
            }
            heartBeatHandler.sendMessage(Message.obtain(null, HeartBeatHandler.COUNT_DOWN_TCP_HEART_BEAT, intervalS, aliveCount, finalRemoteSocket));
        }
    }

    public void confirmUdpInterval(long macAddress, int intervalS) {
        // Integer.MAX_VALUE marks that no loop needs replacing. The first confirmation for a MAC
        // cancels its count-down, a changed interval cancels the old continuous loop, and an
        // unchanged interval leaves the running loop alone. Example: confirming 10 starts a loop
        // at 10 s, a later confirm of 10 only clears the timeout, and a confirm of 20 restarts the
        // loop at 20 s.
        int lastMsgWhat = Integer.MAX_VALUE;
        if (intervalS > 0) {
            synchronized (continuousUdpIntervals) {
                Integer oldInterval = continuousUdpIntervals.get(macAddress);
                if (oldInterval == null) {
                    continuousUdpIntervals.put(macAddress, intervalS);
                    lastMsgWhat = HeartBeatHandler.COUNT_DOWN_UDP_HEART_BEAT;
                } else if (oldInterval != intervalS) {
                    continuousUdpIntervals.put(macAddress, intervalS);
                    lastMsgWhat = HeartBeatHandler.CONTINUOUS_UDP_HEART_BEAT;
                }
            }
        } else {
            return;
        }

        synchronized (heartBeatLocalMacAddresses) {
            Long finalMacAddress = heartBeatLocalMacAddresses.get(macAddress);
            if (finalMacAddress != null) {
                // Each confirmation clears the pending response timeout, which is what keeps the
                // peer from being reported lost.
                heartBeatHandler.removeMessages(HeartBeatHandler.UDP_HEART_HEAT_RESPONSE_TIMEOUT, finalMacAddress);
                if (lastMsgWhat != Integer.MAX_VALUE) {
                    heartBeatHandler.removeMessages(lastMsgWhat, finalMacAddress);
                }
            } else {
                // A confirmation for a MAC that was never started registers its message object
                // here.
                finalMacAddress = macAddress;
                heartBeatLocalMacAddresses.put(macAddress, finalMacAddress);
            }
            if (lastMsgWhat != Integer.MAX_VALUE) {
                // The delay is in milliseconds (seconds times 1000), so the first continuous beat
                // goes out one interval from now.
                heartBeatHandler.sendMessageDelayed(Message.obtain(null, HeartBeatHandler.CONTINUOUS_UDP_HEART_BEAT, finalMacAddress),
                        intervalS * 1000);
            }
        }
    }

    public void confirmTcpInterval(InetSocketAddress remoteSocket, int intervalS) {
        // Mirrors confirmUdpInterval for a remote socket. A null socket or a non-positive interval
        // does nothing.
        int lastMsgWhat = Integer.MAX_VALUE;
        if (remoteSocket == null || intervalS <= 0) {
            return;
        }
        synchronized (continuousTcpIntervals) {
            Integer oldInterval = continuousTcpIntervals.get(remoteSocket);
            if (oldInterval == null) {
                continuousTcpIntervals.put(remoteSocket, intervalS);
                lastMsgWhat = HeartBeatHandler.COUNT_DOWN_TCP_HEART_BEAT;
            } else if (oldInterval != intervalS) {
                continuousTcpIntervals.put(remoteSocket, intervalS);
                lastMsgWhat = HeartBeatHandler.CONTINUOUS_TCP_HEART_BEAT;
            }
        }

        synchronized (heartBeatRemoteHostAddresses) {
            InetSocketAddress finalRemoteSocket = heartBeatRemoteHostAddresses.get(remoteSocket);
            if (finalRemoteSocket != null) {
                // As in confirmUdpInterval, clearing the TCP response timeout keeps the socket
                // from being dropped.
                heartBeatHandler.removeMessages(HeartBeatHandler.TCP_HEART_HEAT_RESPONSE_TIMEOUT, finalRemoteSocket);
                if (lastMsgWhat != Integer.MAX_VALUE) {
                    heartBeatHandler.removeMessages(lastMsgWhat, finalRemoteSocket);
                }
            } else {
                finalRemoteSocket = remoteSocket;
                heartBeatRemoteHostAddresses.put(remoteSocket, finalRemoteSocket);
            }
            if (lastMsgWhat != Integer.MAX_VALUE) {
                heartBeatHandler.sendMessageDelayed(Message.obtain(null, HeartBeatHandler.CONTINUOUS_TCP_HEART_BEAT, finalRemoteSocket),
                        intervalS * 1000);
            }
        }
    }

    void stopUdpHeartBeat(long macAddress) {
        synchronized (heartBeatLocalMacAddresses) {
            // Only a registered MAC is stopped, because its stored message object is needed to
            // find and remove its pending messages.
            Long finalMacAddress = heartBeatLocalMacAddresses.remove(macAddress);
            if (finalMacAddress != null) {
                heartBeatHandler.removeMessages(HeartBeatHandler.COUNT_DOWN_UDP_HEART_BEAT, finalMacAddress);
                heartBeatHandler.removeMessages(HeartBeatHandler.UDP_HEART_HEAT_RESPONSE_TIMEOUT, finalMacAddress);
                // Removing the interval also ends a continuous loop whose message is already being
                // handled, because that handler then finds no entry and does not reschedule.
                if (continuousUdpIntervals.remove(macAddress) != null) {
                    heartBeatHandler.removeMessages(HeartBeatHandler.CONTINUOUS_UDP_HEART_BEAT, finalMacAddress);
                }
            }
        }
    }

    private void stopTcpHeartBeat(InetSocketAddress remoteSocketAddress) {
        // Called from remote disconnect events and TCP timeouts. A null address is ignored.
        if (remoteSocketAddress == null) {
            return;
        }

        synchronized (heartBeatRemoteHostAddresses) {
            InetSocketAddress finalRemoteAddress = heartBeatRemoteHostAddresses.remove(remoteSocketAddress);
            if (finalRemoteAddress != null) {
                heartBeatHandler.removeMessages(HeartBeatHandler.COUNT_DOWN_TCP_HEART_BEAT, finalRemoteAddress);
                heartBeatHandler.removeMessages(HeartBeatHandler.TCP_HEART_HEAT_RESPONSE_TIMEOUT, finalRemoteAddress);
                if (continuousTcpIntervals.remove(remoteSocketAddress) != null) {
                    heartBeatHandler.removeMessages(HeartBeatHandler.CONTINUOUS_TCP_HEART_BEAT, finalRemoteAddress);
                }
            }
        }
    }

    private void onLocalSocketDisconnected(int port) {
        // Only loss of the UDP socket affects beats here. Every registered MAC is stopped and
        // reported as UDP_INACCESSIBLE.
        if (port == WifiProtocol.UDP_PORT) {
            synchronized (heartBeatLocalMacAddresses) {
                // Copies the keys first because stopUdpHeartBeat removes from this map while the
                // loop runs. The nested lock on the same map is re-entrant.
                Long[] macAddresses = heartBeatLocalMacAddresses.keySet().toArray(new Long[0]);
                for (long macAddress : macAddresses) {
                    stopUdpHeartBeat(macAddress);

                    final DeviceConnectionEvent event = new DeviceConnectionEvent(macAddress,
                            DeviceConnectionEvent.DeviceConnectionCode.UDP_INACCESSIBLE);
                    // The event is posted to the heartbeat thread, so listeners get it there after
                    // the current work rather than on the caller's thread.
                    heartBeatHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            CommonEventManager.getInstance().sendResponse(event);
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onCommonEventOccurred(CommonEvent commonEvent) {
        if (commonEvent instanceof LocalNetworkEvent) {
            int localPort = ((LocalNetworkEvent) commonEvent).getLocalPort();
            switch (((LocalNetworkEvent) commonEvent).getNetworkCode()) {
                case LOCAL_SOCKET_DISCONNECTED:
                    onLocalSocketDisconnected(localPort);
                    break;
                default:
                    break;
            }
        } else if (commonEvent instanceof RemoteNetworkEvent) {
            InetSocketAddress remoteSocketAddress = ((RemoteNetworkEvent) commonEvent).getHostAddress();
            switch (((RemoteNetworkEvent) commonEvent).getNetworkCode()) {
                // A dropped remote connection stops only that socket's TCP beat, with no further
                // event from here.
                case REMOTE_NETWORK_DISCONNECTED:
                    stopTcpHeartBeat(remoteSocketAddress);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Message codes for the heartbeat thread. obj is always the peer's stored MAC or socket
     * object.
     */
    private class HeartBeatHandler extends Handler {
        public static final int COUNT_DOWN_UDP_HEART_BEAT = 1;
        public static final int CONTINUOUS_UDP_HEART_BEAT = 2;
        public static final int UDP_HEART_HEAT_RESPONSE_TIMEOUT = 3;
        public static final int COUNT_DOWN_TCP_HEART_BEAT = 4;
        public static final int CONTINUOUS_TCP_HEART_BEAT = 5;
        public static final int TCP_HEART_HEAT_RESPONSE_TIMEOUT = 6;

        public HeartBeatHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Count-down example with intervalS 5 and aliveCount 5: the message arrives with
                // arg2 of 5, 4, 3, 2 and 1 at 0, 5, 10, 15 and 20 s, each time sending a beat. At
                // arg2 1 the count reaches 0, and a timeout is armed 7.5 s later, at 27.5 s,
                // unless a confirmation clears it.
                case COUNT_DOWN_UDP_HEART_BEAT:
                    long macAddress = (long) msg.obj;
                    WifiDevice device = DeviceCollection.getInstance().getDevice(macAddress);
                    // A device that is no longer in DeviceCollection ends its beats silently, with
                    // no event.
                    if (device == null) {
                        stopUdpHeartBeat(macAddress);
                        return;
                    }
                    int interval = msg.arg1;
                    int aliveCount = msg.arg2 - 1;
                    if (aliveCount > 0) {
                        heartBeatHandler.sendMessageDelayed(
                                Message.obtain(null, COUNT_DOWN_UDP_HEART_BEAT, interval, aliveCount, msg.obj),
                                interval * 1000);
                    } else {
                        // Clears any earlier timeout so that only one is pending.
                        heartBeatHandler.removeMessages(UDP_HEART_HEAT_RESPONSE_TIMEOUT, msg.obj);
                        heartBeatHandler.sendMessageDelayed(
                                Message.obtain(null, UDP_HEART_HEAT_RESPONSE_TIMEOUT, msg.obj),
                                interval * 1500);
                    }
                    UdpSender.getInstance().send(device.getLocalIpAddress(), WifiProtocol.UDP_PORT,
                            WifiCommandBuilder.buildHeartBeatCommand(device));
                    break;
                case CONTINUOUS_UDP_HEART_BEAT:
                    macAddress = (long) msg.obj;
                    device = DeviceCollection.getInstance().getDevice(macAddress);
                    if (device == null) {
                        stopUdpHeartBeat(macAddress);
                        return;
                    }
                    // No confirmed interval means the peer was stopped, so the loop ends here.
                    Integer confirmedInterval = continuousUdpIntervals.get(macAddress);
                    if (confirmedInterval != null) {
                        heartBeatHandler.sendMessageDelayed(
                                Message.obtain(null, CONTINUOUS_UDP_HEART_BEAT, msg.obj),
                                confirmedInterval * 1000);
                        UdpSender.getInstance().send(device.getLocalIpAddress(), WifiProtocol.UDP_PORT,
                                WifiCommandBuilder.buildHeartBeatCommand(device));
                        // Each beat arms its own timeout 1.5 intervals away, for example 15 s for
                        // a 10 s interval, so the next confirmation has to arrive before then.
                        heartBeatHandler.sendMessageDelayed(
                                Message.obtain(null, UDP_HEART_HEAT_RESPONSE_TIMEOUT, msg.obj),
                                confirmedInterval * 1500);
                    }
                    break;
                case UDP_HEART_HEAT_RESPONSE_TIMEOUT:
                    macAddress = (long) msg.obj;
                    // State is cleared first, so no further beats or timeouts remain for this MAC
                    // when the event is raised.
                    stopUdpHeartBeat(macAddress);

                    final DeviceConnectionEvent event = new DeviceConnectionEvent(macAddress,
                            DeviceConnectionEvent.DeviceConnectionCode.UDP_INACCESSIBLE);
                    heartBeatHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            CommonEventManager.getInstance().sendResponse(event);
                        }
                    });
                    break;
                case COUNT_DOWN_TCP_HEART_BEAT:
                    // The TCP count-down does no device lookup and builds the beat with a null
                    // device. Otherwise it follows the UDP count-down.
                    InetSocketAddress remoteSocketAddress = (InetSocketAddress) msg.obj;
                    interval = msg.arg1;
                    aliveCount = msg.arg2 - 1;
                    if (aliveCount > 0) {
                        heartBeatHandler.sendMessageDelayed(
                                Message.obtain(null, COUNT_DOWN_TCP_HEART_BEAT, interval, aliveCount, msg.obj),
                                interval * 1000);
                    } else {
                        heartBeatHandler.removeMessages(TCP_HEART_HEAT_RESPONSE_TIMEOUT, msg.obj);
                        heartBeatHandler.sendMessageDelayed(
                                Message.obtain(null, TCP_HEART_HEAT_RESPONSE_TIMEOUT, msg.obj),
                                interval * 1500);
                    }
                    TcpSender.getInstance().send(remoteSocketAddress,
                            WifiCommandBuilder.buildHeartBeatCommand(null));
                    break;
                case CONTINUOUS_TCP_HEART_BEAT:
                    remoteSocketAddress = (InetSocketAddress) msg.obj;
                    confirmedInterval = continuousTcpIntervals.get(remoteSocketAddress);
                    if (confirmedInterval != null) {
                        heartBeatHandler.sendMessageDelayed(
                                Message.obtain(null, CONTINUOUS_TCP_HEART_BEAT, msg.obj),
                                confirmedInterval * 1000);
                        TcpSender.getInstance().send(remoteSocketAddress,
                                WifiCommandBuilder.buildHeartBeatCommand(null));
                        heartBeatHandler.sendMessageDelayed(
                                Message.obtain(null, TCP_HEART_HEAT_RESPONSE_TIMEOUT, msg.obj),
                                confirmedInterval * 1500);
                    }
                    break;
                // A TCP timeout clears state, closes the server connection through TcpManager, and
                // sends REMOTE_NETWORK_HEAT_BEAT_DISCONNECT directly on this thread.
                case TCP_HEART_HEAT_RESPONSE_TIMEOUT:
                    remoteSocketAddress = (InetSocketAddress) msg.obj;
                    stopTcpHeartBeat(remoteSocketAddress);
                    Log.d(TAG, "tcp断开连接--TCP_HEART_HEAT_RESPONSE_TIMEOUT");
                    TcpManager.getInstance().disconnectFromServer(remoteSocketAddress);
                    RemoteNetworkEvent remoteEvent = new RemoteNetworkEvent(RemoteNetworkEvent.RemoteNetworkCode.REMOTE_NETWORK_HEAT_BEAT_DISCONNECT,
                            remoteSocketAddress);
                    CommonEventManager.getInstance().sendResponse(remoteEvent);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }
}
