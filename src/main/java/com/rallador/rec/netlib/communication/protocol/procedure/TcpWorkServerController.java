/*
 * Drives a two-stage TCP connection: it connects to a payload balance server, asks it for a work
 * server address, then drops that connection and connects to the work server, where it subscribes
 * known WifiDevices to online and GPIO events. CommonEvent callbacks drive each step: a
 * REMOTE_NETWORK_CONNECTED to the balance server triggers the address request, WORK_SERVER_GOT
 * switches servers, WORK_SERVER_JOINED starts heartbeats and device subscriptions, and a work
 * server disconnect restarts the cycle. Connects and disconnects run on a private HandlerThread,
 * and workServerAddress is shared between that thread and the threads that deliver events.
 * startNetwork begins the cycle; stopNetwork ends it and stops automatic reconnects.
 */
package com.rallador.rec.netlib.communication.protocol.procedure;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.rallador.rec.netlib.communication.event.callbacks.CommonEventListener;
import com.rallador.rec.netlib.communication.event.events.CommonEvent;
import com.rallador.rec.netlib.communication.event.events.DeviceRemovedEvent;
import com.rallador.rec.netlib.communication.event.events.NewDeviceAddedEvent;
import com.rallador.rec.netlib.communication.event.events.RemoteNetworkEvent;
import com.rallador.rec.netlib.communication.event.events.WorkServerEvent;
import com.rallador.rec.netlib.communication.event.manager.CommonEventManager;
import com.rallador.rec.netlib.communication.network.state.NetworkStateManager;
import com.rallador.rec.netlib.communication.network.tcp.TcpManager;
import com.rallador.rec.netlib.communication.network.tcp.TcpSender;
import com.rallador.rec.netlib.communication.network.util.ObjectsUtil;
import com.rallador.rec.netlib.communication.protocol.DeviceCollection;
import com.rallador.rec.netlib.communication.protocol.WifiDevice;
import com.rallador.rec.netlib.communication.protocol.WifiProtocol;
import com.rallador.rec.netlib.communication.protocol.builder.DeviceCommandBuilder;
import com.rallador.rec.netlib.communication.protocol.builder.WifiCommandBuilder;

import java.net.InetSocketAddress;

/**
 * 同服务器工作相关的网络通信控制
 */

public class TcpWorkServerController implements CommonEventListener {
    private static final String TAG = TcpWorkServerController.class.getSimpleName();

    //重连WorkServer间隔1s
    private static final int RECONNECT_INTERVAL = 1000;

    /**
     * Held by onJoinWorkServer's subscription loop and by onDeviceRemoved, so an unsubscribe
     * cannot interleave with the batch subscribe of all devices.
     */
    private static final Object DEVICE_WORK_LOCK = new Object();

    private static TcpWorkServerController instance;
    //TCP是否处于工作状态
    private static Boolean tcpWorking = false;

    private static final String HANDLER_THREAD_NAME = TcpWorkServerController.class.getCanonicalName() + ".HANDLER_THREAD_NAME";

    /**
     * Bound to the HandlerThread's looper, so posted Runnables run one at a time, in post order,
     * on that thread.
     */
    private final Handler handler;

    /**
     * Null until a WORK_SERVER_GOT event supplies one, and again after the work server disconnects
     * or a connect to it fails; each send method checks it first.
     */
    private InetSocketAddress workServerAddress;
    /**
     * Set on the handler thread by the constructor's first post, and rebuilt in startNetwork when
     * its host did not resolve.
     */
    private InetSocketAddress payloadBalanceAddress;


    private TcpWorkServerController() {
        HandlerThread handlerThread = new HandlerThread(HANDLER_THREAD_NAME);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        CommonEventManager.getInstance().addTaskCallback(this);

        // Building an InetSocketAddress from a host name performs a DNS lookup, so it runs on the
        // handler thread; as the first post it runs before any Runnable queued by startNetwork.
        handler.post(new Runnable() {
            @Override
            public void run() {
                payloadBalanceAddress = new InetSocketAddress(WifiProtocol.PAYLOAD_BALANCE_SERVER_DOMAIN,
                        WifiProtocol.PAYLOAD_BALANCE_SERVER_TCP_PORT);
            }
        });
    }

    /**
     * Synchronized so concurrent first calls create only one instance; that first call starts the
     * handler thread and registers the listener.
     */
    public static synchronized TcpWorkServerController getInstance() {
        if (instance == null) {
            instance = new TcpWorkServerController();
        }
        return instance;
    }

    /**
     * 开始一个长连接，这个长连接跟Server配合实现设备之间WIFI的订阅与在线信息的获取。
     *
     * @param startDelay 延时开始时间。
     */
    public void startNetwork(long startDelay) {
        Log.d(TAG, "startNetWork");
        // Runs after startDelay ms on the handler thread; onRemoteNetworkDisconnected passes
        // RECONNECT_INTERVAL here to get its one-second pause.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (tcpWorking) {
                    tcpWorking = true;
                    Log.i(TAG, "Tcp is trying to start working.");
                    // Skipped when a work server is already known, since the balance server is
                    // needed only to obtain one, or when there is no network; nothing schedules a
                    // retry in that case.
                    if (workServerAddress == null && NetworkStateManager.getInstance().isNetworkConnected()) {
                        // An unresolved address means the earlier DNS lookup failed; building a
                        // new one retries the lookup before connecting.
                        if (payloadBalanceAddress.isUnresolved()) {
                            payloadBalanceAddress = new InetSocketAddress(WifiProtocol.PAYLOAD_BALANCE_SERVER_DOMAIN,
                                    WifiProtocol.PAYLOAD_BALANCE_SERVER_TCP_PORT);
                        }
                        Log.i(TAG, "payloadBalanceAddress " + payloadBalanceAddress);
                        // Success arrives later as a REMOTE_NETWORK_CONNECTED event, handled by
                        // onRemoteNetworkConnected.
                        TcpManager.getInstance().connectToServer(payloadBalanceAddress);
                    }
                }
            }
        }, startDelay);
    }

    public void stopNetwork() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (tcpWorking) {
                    // Cleared before disconnecting, so a disconnect event raised by the calls
                    // below does not schedule a reconnect.
                    tcpWorking = false;
                    Log.i(TAG, "Tcp is going to finish work.");
                    TcpManager.getInstance().disconnectFromServer(payloadBalanceAddress);
                    if (workServerAddress != null) {
                        TcpManager.getInstance().disconnectFromServer(workServerAddress);
                        // Cleared so that a later startNetwork goes through the balance server
                        // again.
                        workServerAddress = null;
                    }
                }
            }
        });
    }

    /**
     * 订阅WIFI事件。
     *
     * @param device 发现的WIFI设备。
     * @return 是否接受成功。
     */
    public boolean initDeviceOnTcp(WifiDevice device) {
        // Read once so all four sends target the same server even if another thread clears or
        // replaces the field meanwhile.
        InetSocketAddress address = workServerAddress;
        if (address != null && device != null) {
            //给WIFI设备订阅上线事件
            TcpSender.getInstance().send(address, WifiCommandBuilder.buildSubscribeWifiOnlineCommand(device, true));
            //给WIFI设备订阅控制事件
            TcpSender.getInstance().send(address, DeviceCommandBuilder.buildSubscribeGpioEventCommand(device, true));
            TcpSender.getInstance().send(address, DeviceCommandBuilder.buildSubscribeGpioEventCommand(device, true, 1));
            //查询WIFI设备在线情况
            TcpSender.getInstance().send(address, WifiCommandBuilder.buildQueryWifiOnlineCommand(device));
            return true;
        } else { // 添加操作未成功
            // Nothing is sent; onJoinWorkServer later subscribes whatever DeviceCollection holds
            // when the work server is joined.
            return false;
        }
    }

    /**
     * Mirrors initDeviceOnTcp with subscribe set to false for the online and both GPIO
     * subscriptions, but sends no online query; returns false without sending when there is no
     * work server or the device is null.
     */
    public boolean onDeviceRemoved(WifiDevice device) {
        synchronized (DEVICE_WORK_LOCK) {
            if (workServerAddress != null && device != null) {
                TcpSender.getInstance().send(workServerAddress, WifiCommandBuilder.buildSubscribeWifiOnlineCommand(device, false));
                //取消WIFI设备的控制事件订阅
                TcpSender.getInstance().send(workServerAddress, DeviceCommandBuilder.buildSubscribeGpioEventCommand(device, false));
                TcpSender.getInstance().send(workServerAddress, DeviceCommandBuilder.buildSubscribeGpioEventCommand(device, false, 1));
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Sends one subscribe or unsubscribe command for Wi-Fi config events; returns false without
     * sending when no work server is known or productCode is null.
     */
    public boolean subscribeWifiConfigEvent(String productCode, byte manufactureCode, byte deviceType, boolean subscribe) {
        if (workServerAddress != null && productCode != null) {
            TcpSender.getInstance().send(workServerAddress,
                    WifiCommandBuilder.buildSubscribeWifiConfigCommand(productCode, manufactureCode, deviceType, subscribe));
            return true;
        } else {
            return false;
        }
    }

    private void setWorkServerAddress(InetSocketAddress address) {
        // A null or unchanged address is ignored, so a repeated WORK_SERVER_GOT for the current
        // server causes no reconnect.
        if (address != null && !ObjectsUtil.equals(workServerAddress, address)) {
            // The field is set at once on the calling thread, while the actual switch of
            // connections runs later on the handler thread.
            workServerAddress = address;
            Log.i(TAG, "workServerAddress " + workServerAddress);
            //关闭连接，到新的WorkServer去工作
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "tcp断开连接--setWorkServerAddress");
                    TcpManager.getInstance().disconnectFromServer(payloadBalanceAddress);
                    //重新连接工作服务器
                    if (!TcpManager.getInstance().connectToServer(workServerAddress)) {
                        // A failed connect clears the address, so the next startNetwork asks the
                        // balance server again.
                        workServerAddress = null;
                    }
                }
            });

        }
    }

    /**
     * TCP连接建立，发送请求到负载均衡服务器。
     */
    private void onRemoteNetworkConnected(InetSocketAddress address) {
        if (address != null) {
            // Only the balance server connection triggers work here; the work server connection is
            // followed up by a WORK_SERVER_JOINED event instead.
            if (payloadBalanceAddress.equals(address)) {
                Log.i(TAG, "connect to payload balance server");
                TcpSender.getInstance().send(payloadBalanceAddress, WifiCommandBuilder.buildGetWorkServerCommand());
            } else if (workServerAddress != null && workServerAddress.equals(address)) {
                // 不处理
            }
        }
    }

    /**
     * Starts heartbeats to the current work server with the default interval and repeat count,
     * then subscribes each device in DeviceCollection through initDeviceOnTcp.
     */
    private void onJoinWorkServer() {
        HeartBeatController.getInstance().startTcpHeartBeat(workServerAddress,
                HeartBeatController.DEFAULT_HEART_BEAT_INTERVAL, HeartBeatController.DEFAULT_HEART_BEAT_REPEAT_COUNT);

        synchronized (DEVICE_WORK_LOCK) {
            // 初始化所有的设备信息。
            for (WifiDevice device : DeviceCollection.getInstance().getDevicesArray()) {
                initDeviceOnTcp(device);
            }
        }
    }

    /**
     * 如果WorkServer断连，重新通过PayloadBalanceServer获取WorkServer地址。
     */
    private void onRemoteNetworkDisconnected(InetSocketAddress address) {
        Log.d(TAG, "onRemoteNetworkDisconnected");
        // Only a drop of the current work server matters; the balance server disconnect done by
        // setWorkServerAddress does not match and is ignored.
        if (address != null && workServerAddress != null && workServerAddress.equals(address)) {
            // Cleared before calling startNetwork, because startNetwork contacts the balance
            // server only while workServerAddress is null.
            workServerAddress = null;
            CommonEventManager.getInstance().sendResponse(
                    new WorkServerEvent(WorkServerEvent.WorkServerCode.WORK_SERVER_DISCONNECTED, address));

            // WorkServer的连接断开，先切换到PLS去获取新的WorkServer地址。
            if (tcpWorking) {
                // For example, a drop at time T reconnects to the balance server at T plus 1000
                // ms, unless stopNetwork has already cleared tcpWorking.
                startNetwork(RECONNECT_INTERVAL);
            }
        }
    }

    private void onRemoteNetworkConnectFailed(InetSocketAddress address) {
        if (address != null) {
            // Both branches are empty, so a failed connect changes no state here; for a work
            // server, setWorkServerAddress already clears the address when connectToServer returns
            // false.
            if (payloadBalanceAddress.equals(address)) {
                // 不处理
            } else if (workServerAddress != null && workServerAddress.equals(address)) {
                // 不处理
            }
        }
    }

    /**
     * 获取workServer的地址。
     */
    public InetSocketAddress getTcpWorkSocketAddress() {
        // Null whenever no work server is assigned, such as before the first WORK_SERVER_GOT or
        // after a disconnect.
        return workServerAddress;
    }


    @Override
    public void onCommonEventOccurred(CommonEvent task) {
        // Dispatches by event type and code; other event types, and codes without a case, are
        // ignored.
        if (task instanceof RemoteNetworkEvent) {
            InetSocketAddress address = ((RemoteNetworkEvent) task).getHostAddress();
            switch (((RemoteNetworkEvent) task).getNetworkCode()) {
                case REMOTE_NETWORK_CONNECTED:
                    onRemoteNetworkConnected(address);
                    break;
                case REMOTE_NETWORK_CONNECT_FAILED:
                    onRemoteNetworkConnectFailed(address);
                    break;
                case REMOTE_NETWORK_DISCONNECTED:
                    onRemoteNetworkDisconnected(address);
                    break;
            }
        } else if (task instanceof WorkServerEvent) {
            InetSocketAddress address = ((WorkServerEvent) task).getWorkServerAddress();
            switch (((WorkServerEvent) task).getWorkServerCode()) {
                case WORK_SERVER_GOT:
                    // The address from the balance server's reply; setWorkServerAddress switches
                    // the connection to it.
                    setWorkServerAddress(address);
                    break;
                case WORK_SERVER_JOINED:
                    onJoinWorkServer();
                    break;
            }
        } else if (task instanceof NewDeviceAddedEvent) {
            WifiDevice device = ((NewDeviceAddedEvent) task).getAddedDevice();
            initDeviceOnTcp(device);
        } else if (task instanceof DeviceRemovedEvent) {
            WifiDevice device = ((DeviceRemovedEvent) task).getRemovedDevice();
            onDeviceRemoved(device);
            Log.e(TAG, device + " removed");
        }
    }


}
