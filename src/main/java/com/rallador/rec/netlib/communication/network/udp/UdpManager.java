/*
 * Owns the app's UDP sockets, one per local port, in a map that is guarded by synchronizing on the
 * map itself. After initManager has stored the application context and created a reference-counted
 * Wi-Fi multicast lock, startListenLocalPort binds a broadcast-enabled socket, acquires the lock
 * once and starts a UdpReceiver thread. Unbinding closes the socket and releases the lock once.
 * Socket open and close events go out to CommonEventManager through a private handler thread. This
 * class also listens there: any network state change unbinds every port, and a send error on a
 * port unbinds that port. finish undoes initManager and only acts after it.
 */
package com.rallador.rec.netlib.communication.network.udp;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.rallador.rec.netlib.communication.event.callbacks.CommonEventListener;
import com.rallador.rec.netlib.communication.event.events.CommonEvent;
import com.rallador.rec.netlib.communication.event.events.LocalNetworkEvent;
import com.rallador.rec.netlib.communication.event.events.NetworkStateEvent;
import com.rallador.rec.netlib.communication.event.manager.CommonEventManager;
import com.rallador.rec.netlib.communication.network.state.NetworkStateManager;
import com.rallador.rec.netlib.communication.network.util.NetUtil;

import java.lang.ref.WeakReference;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

/**
 * Singleton; getInstance creates it lazily under the class lock, and the constructor starts the
 * handler thread that carries outgoing events.
 */
public class UdpManager implements CommonEventListener {
    private static UdpManager instance;
    public static synchronized UdpManager getInstance() {
        if (instance == null) {
            instance = new UdpManager();
        }
        return instance;
    }

    private final static String HANDLER_THREAD_NAME = UdpManager.class.getCanonicalName() + ".HANDLER_THREAD_NAME";
    private final static String WIFI_LOCK_TAG = UdpManager.class.getCanonicalName() + ".WIFI_MULTICAST";

    /**
     * Keyed by local port; a null value means the port was unbound but its key kept, which
     * isPortBound and startListenLocalPort both treat as free.
     */
    private final Map<Integer, DatagramSocket> datagramSocketMap;
    private final Handler handler;
    /**
     * Reference-counted, so it stays held while at least one port is bound; it is null before
     * initManager and after finish, which makes startListenLocalPort refuse.
     */
    private WifiManager.MulticastLock mWifiLock;
    private WeakReference<Context> applicationContext;
    private InetAddress broadcastAddress;
    private InetAddress selfAddress;

    private UdpManager() {
        final HandlerThread handlerThread = new HandlerThread(HANDLER_THREAD_NAME);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        datagramSocketMap = new HashMap<>();
    }

    /**
     * Returns false for a null context, when already initialized with a live context, or when no
     * WifiManager is available; only the application context is kept, and only weakly.
     */
    public boolean initManager(final Context context) {
        if (context == null || getContext() != null) return false;
        applicationContext = new WeakReference<>(context.getApplicationContext());
        final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            applicationContext = null;
            return false;
        }
        mWifiLock = wifiManager.createMulticastLock(WIFI_LOCK_TAG);
        mWifiLock.setReferenceCounted(true);
        refreshBroadcastAddress();
        refreshSelfAddress();
        // Registering last means network events reach onCommonEventOccurred only once the lock
        // exists.
        CommonEventManager.getInstance().addTaskCallback(this);
        return true;
    }

    private Context getContext() {
        return applicationContext == null ? null : applicationContext.get();
    }

    /**
     * Does nothing if initManager never succeeded. Ports are closed first because each stop
     * releases the lock once; turning reference counting off then lets the final release drop any
     * remaining hold whatever the count.
     */
    public void finish() {
        if (applicationContext == null) return;
        CommonEventManager.getInstance().removeTaskCallback(this);
        synchronized (datagramSocketMap) {
            for (int port : datagramSocketMap.keySet().toArray(new Integer[]{})) {
                stopListenLocalPort(port);
            }
        }
        selfAddress = null;
        broadcastAddress = null;
        mWifiLock.setReferenceCounted(false);//释放wifi锁
        mWifiLock.release();
        mWifiLock = null;
        applicationContext = null;
    }


    /**
     * Returns null when Wi-Fi is not connected; the result is not stored in broadcastAddress, so
     * getBroadcastAddress asks NetUtil again on each call while that field is null.
     */
    private InetAddress refreshBroadcastAddress() {
        if (!NetworkStateManager.getInstance().isWifiConnected()) return null;
        return NetUtil.getBroadcastIp();
    }

    /**
     * Caches the device's Wi-Fi IPv4 address in selfAddress; a loopback result clears the cache,
     * while a conversion failure returns null and leaves the previous value.
     */
    private InetAddress refreshSelfAddress() {
        if (!NetworkStateManager.getInstance().isWifiConnected()) return null;
        final Context context = getContext();
        if (context == null) return null;
        final int address = NetUtil.getLocalIpv4Address(context);
        // 127.0.0.1 in the byte order returned by getLocalIpv4Address
        if (address != NetUtil.LOOPBACK_IPV4) {
            try {
                selfAddress = NetUtil.intToInetAddress(address);
            } catch (UnknownHostException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return selfAddress = null;
        }
        return selfAddress;
    }

    /**
     * Package-private lookups for UdpSender and UdpReceiver, falling back to a fresh query when
     * nothing is cached.
     */
    InetAddress getBroadcastAddress() {
        return broadcastAddress == null ? refreshBroadcastAddress() : broadcastAddress;
    }

    InetAddress getSelfAddress() {
        return selfAddress == null ? refreshSelfAddress() : selfAddress;
    }

    /**
     * Accepts ports 0 to 65535; fails when not initialized, when Wi-Fi is down, or when the port
     * already has a live socket.
     */
    public boolean startListenLocalPort(final int localPort) {
        if (localPort < 0 || localPort > 65535 || mWifiLock == null) return false;
        DatagramSocket datagramSocket = null;
        synchronized (datagramSocketMap) {
            if (!NetworkStateManager.getInstance().isWifiConnected()) return false;
            if (datagramSocketMap.get(localPort) != null) return false;
            try {
                // Created unbound so that address reuse and broadcast can be set before bind.
                datagramSocket = new DatagramSocket(null);
                datagramSocket.setReuseAddress(true);
                datagramSocket.setBroadcast(true);//必须设置为true，否则无法发送广播包只能发送单播包
                // Stored before binding and inside the lock, so a second call for the same port
                // returns false while this one is still binding.
                datagramSocketMap.put(localPort, datagramSocket);
                //申请多播锁
                mWifiLock.acquire();
            } catch (SocketException e) {
                e.printStackTrace();
            }
        }
        if (datagramSocket == null) return false;
        try {
            // Binds to the wildcard address on localPort; the receiver thread ends by itself once
            // the socket is closed.
            datagramSocket.bind(new InetSocketAddress(localPort));
            final Thread thread = new Thread(new UdpReceiver(datagramSocket));
            thread.start();
        } catch (SocketException e) {
            synchronized (datagramSocketMap) {
                // Leaves a null entry and gives back the lock hold taken above, so the port can be
                // tried again.
                datagramSocketMap.put(localPort, null);
                mWifiLock.release();
            }
            datagramSocket.close();
            e.printStackTrace();
            return false;
        }
        final LocalNetworkEvent event = new LocalNetworkEvent(
                LocalNetworkEvent.LocalNetworkCode.LOCAL_SOCKET_CONNECTED, localPort);
        // The connected event reaches listeners on the manager's handler thread about 100 ms
        // later, not on the caller's thread.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CommonEventManager.getInstance().sendResponse(event);
            }
        }, 100);
        return true;
    }

    /**
     * Keeps the key with a null value; stopListenLocalPort removes it afterwards. Closing the
     * socket makes the blocked receive in UdpReceiver throw, which ends that thread. The lock
     * release and disconnected event happen only for a live entry, so repeat calls do nothing.
     */
    private void unbindLocalPort(int localPort) {
        synchronized (datagramSocketMap) {
            DatagramSocket socket = datagramSocketMap.get(localPort);
            if (socket != null) {
                datagramSocketMap.put(localPort, null);
                if(!socket.isClosed()) {
                    socket.close();
                }
                socket.disconnect();
                mWifiLock.release();

                final LocalNetworkEvent event = new LocalNetworkEvent(
                        LocalNetworkEvent.LocalNetworkCode.LOCAL_SOCKET_DISCONNECTED, localPort);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        CommonEventManager.getInstance().sendResponse(event);
                    }
                });

            }
        }
    }

    /**
     * Unlike unbindLocalPort, this also removes the key; out-of-range ports are ignored.
     */
    public void stopListenLocalPort(int localPort) {
        if (localPort < 0 || localPort > 65535) return;
        synchronized (datagramSocketMap) {
            unbindLocalPort(localPort);
            datagramSocketMap.remove(localPort);
        }
    }

    /**
     * Reads the map without its lock; returns null for unbound, never-bound or out-of-range ports.
     */
    DatagramSocket getDatagramSocket(int localPort) {
        return localPort < 0 || localPort > 65535 ? null : datagramSocketMap.get(localPort);
    }

    public boolean isPortBound(int port) {
        return port >= 0 && port <= 65535 && datagramSocketMap.get(port) != null;
    }

    /**
     * Iterates over a copy of the keys because unbindLocalPort writes to the map.
     */
    private void onLocalNetworkDisconnected() {
        synchronized (datagramSocketMap) {
            for (int localPort : datagramSocketMap.keySet().toArray(new Integer[0])) {
                unbindLocalPort(localPort);
            }
        }
    }

    private void onLocalNetworkConnected() {
        Log.d("UdpManager","onLocalNetworkConnected");
        refreshBroadcastAddress();
        refreshSelfAddress();
    }

    /**
     * Same steps as onLocalNetworkConnected, but callable from outside.
     */
    public void refreshAddress(){
        Log.d("UdpManager","onLocalNetworkConnected");
        refreshBroadcastAddress();
        refreshSelfAddress();
    }

    @Override
    public void onCommonEventOccurred(CommonEvent commonEvent) {
        // Every network state event, whatever the state, first unbinds all ports; only
        // WIFI_CONNECTED then refreshes the cached addresses, so ports must be bound again after
        // reconnecting.
        if (commonEvent instanceof NetworkStateEvent) {
            onLocalNetworkDisconnected();
            switch (((NetworkStateEvent) commonEvent).getNetworkState()) {
                case WIFI_CONNECTED:
                    onLocalNetworkConnected();
                    break;
            }
        } else if (commonEvent instanceof LocalNetworkEvent) {
            final int port = ((LocalNetworkEvent) commonEvent).getLocalPort();
            DatagramSocket datagramSocket = getDatagramSocket(port);
            if (datagramSocket == null) return;
            // LOCAL_SOCKET_ERROR comes from UdpSender when a send fails; the port is unbound but
            // its key is kept.
            switch (((LocalNetworkEvent) commonEvent).getNetworkCode()) {
                case LOCAL_SOCKET_ERROR:
                    unbindLocalPort(port);
                    break;
            }
        }
    }



}
