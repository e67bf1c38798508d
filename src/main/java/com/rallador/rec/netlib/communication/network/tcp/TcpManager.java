/*
 * Keeps one TLS socket per server address, opens each on a short-lived thread and closes them on a
 * private handler thread. A single map from address to socket is the state every method consults,
 * and every access locks on that map; a null value marks an address whose socket was closed or
 * failed to connect. initManager must run first, because connectToServer refuses while no SSL
 * context is set. A successful connect hands the socket to a TcpReceiver, which reports
 * REMOTE_NETWORK_CONNECTED. Network-state events and REMOTE_NETWORK_ERROR events close sockets,
 * and each close posts REMOTE_NETWORK_DISCONNECTED.
 */
package com.rallador.rec.netlib.communication.network.tcp;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.rallador.rec.netlib.communication.event.callbacks.CommonEventListener;
import com.rallador.rec.netlib.communication.event.events.CommonEvent;
import com.rallador.rec.netlib.communication.event.events.NetworkStateEvent;
import com.rallador.rec.netlib.communication.event.events.RemoteNetworkEvent;
import com.rallador.rec.netlib.communication.event.events.RemoteNetworkEvent.RemoteNetworkCode;
import com.rallador.rec.netlib.communication.event.manager.CommonEventManager;
import com.rallador.rec.netlib.communication.network.security.SSLContextUtil;
import com.rallador.rec.netlib.communication.network.state.NetworkStateManager;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class TcpManager implements CommonEventListener {
    private static final String TAG = TcpManager.class.getSimpleName();
    private static final String HANDLER_THREAD_NAME = TcpManager.class.getCanonicalName()
            + ".HANDLER_THREAD_NAME";
    /**
     * Connect timeout in milliseconds, passed to socket.connect.
     */
    private static final int DEFAULT_CONNECT_SERVER_TIMEOUT = 20000;

    /**
     * Bound to its own HandlerThread started in the constructor; closes triggered by events or
     * finish, and the DISCONNECTED notifications, are queued here and run one at a time in posting
     * order.
     */
    private final Handler handler;

    /**
     * Keyed by server address. A key with a null value stays after closeSocket, and only
     * disconnectFromServer removes the key; both states read as not connected.
     */
    private final Map<InetSocketAddress, SSLSocket> sslSocketMap;

    private SSLContext sslContext;

    private WeakReference<Context> applicationContext;

    private static TcpManager instance;

    public static synchronized TcpManager getInstance() {
        if (instance == null) {
            instance = new TcpManager();
        }
        return instance;
    }

    /**
     * Returns false for a null context or when a live context is already held. Only the
     * application context is kept, and only weakly. Connections trust the platform's certificate
     * authorities.
     */
    public boolean initManager(Context context) {
        // getContext() is null again after finish() or once the weak reference is cleared, which
        // lets the manager be initialised anew.
        if (context == null || getContext() != null) {
            return false;
        }
        applicationContext = new WeakReference<>(context.getApplicationContext());
        sslContext = SSLContextUtil.makeDefaultSSLContext();
        CommonEventManager.getInstance().addTaskCallback(this);
        return true;
    }

    public void finish() {
        Log.d(TAG, "tcp断开连接--finish");
        // Unregistering first means no new event-driven closes are queued while shutdown runs.
        CommonEventManager.getInstance().removeTaskCallback(this);
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (sslSocketMap) {
                    // A copy of the keys is iterated because disconnectFromServer removes entries
                    // from the map during the loop.
                    InetSocketAddress[] inetSocketAddresses = sslSocketMap.keySet().toArray(
                            new InetSocketAddress[0]);
                    for (InetSocketAddress inetSocketAddress : inetSocketAddresses) {
                        disconnectFromServer(inetSocketAddress);
                    }
                }
            }
        });

        // Cleared at once, so connectToServer returns false from here on, even before the queued
        // disconnects have run.
        sslContext = null;

        applicationContext = null;
    }

    private Context getContext() {
        return applicationContext == null ? null : applicationContext.get();
    }

    public boolean connectToServer(final InetSocketAddress hostAddress) {
        if (hostAddress == null) {
            return false;
        }

        if (sslContext == null) {
            return false;
        }

        SSLSocket uniqueSocket = null;
        // The network check, the duplicate check and the insert share one lock, so two callers for
        // the same address cannot both create a socket; only an absent or null entry lets a new
        // connection start.
        synchronized (sslSocketMap) {
            if (!NetworkStateManager.getInstance().isNetworkConnected()) {
                return false;
            }

            if (sslSocketMap.get(hostAddress) != null) {
                return false;
            }

            try {
                SSLSocketFactory sf = sslContext.getSocketFactory();
                // The socket is created unconnected and stored before connecting, so a second
                // connectToServer is rejected and isServerConnected reports false while the
                // connect is pending.
                uniqueSocket = (SSLSocket) sf.createSocket();
                uniqueSocket.setTcpNoDelay(true);
                sslSocketMap.put(hostAddress, uniqueSocket);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (uniqueSocket == null) {
            return false;
        }

        // Connect on a separate thread; the receiver is started once connected
        final SSLSocket socket = uniqueSocket;
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean bSuccess;
                try {
                    // Blocks this thread for up to 20 seconds. The method has already returned
                    // true, so callers learn the outcome only through events: the receiver's
                    // CONNECTED or the CONNECT_FAILED sent below.
                    socket.connect(hostAddress, DEFAULT_CONNECT_SERVER_TIMEOUT);
                    new Thread(new TcpReceiver(socket)).start();
                    bSuccess = true;
                } catch (IOException e) {
                    bSuccess = false;
                    synchronized (sslSocketMap) {
                        // The entry is cleared only if it still holds this socket; if the address
                        // was disconnected and reconnected meanwhile, the newer socket is left
                        // alone.
                        if (sslSocketMap.get(hostAddress) == socket) {
                            sslSocketMap.put(hostAddress, null);
                        }
                    }
                    e.printStackTrace();
                }
                if (!bSuccess) {
                    Log.d(TAG, "tcp断开连接--获取工作服务器失败");
                    CommonEventManager.getInstance().sendResponse(new RemoteNetworkEvent(
                            RemoteNetworkCode.REMOTE_NETWORK_CONNECT_FAILED,
                            hostAddress));
                }
            }
        }).start();
        // True means the attempt started, not that the server was reached.
        return true;
    }

    public void disconnectFromServer(InetSocketAddress hostAddress) {
        Log.d(TAG, "tcp断开连接--disconnectFromServer");
        if (hostAddress != null) {
            synchronized (sslSocketMap) {
                // closeSocket nulls the entry and posts DISCONNECTED if a socket was stored;
                // removing the key afterwards drops the address entirely. The lock is reentrant,
                // so the nested synchronized in closeSocket does not block.
                closeSocket(hostAddress);
                sslSocketMap.remove(hostAddress);
            }
        }
    }

    private void closeSocket(InetSocketAddress hostAddress) {
        Log.d(TAG, "tcp断开连接--关闭通道");
        if (hostAddress != null) {
            synchronized (sslSocketMap) {
                final SSLSocket socket = sslSocketMap.get(hostAddress);
                if (socket == null) {
                    return;
                }
                // Nulling before close makes getSSLSocket return null at once, so TcpSender no
                // longer finds this socket and later REMOTE_NETWORK_ERROR events for this address
                // are ignored.
                sslSocketMap.put(hostAddress, null);
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                final RemoteNetworkEvent event = new RemoteNetworkEvent(
                        RemoteNetworkCode.REMOTE_NETWORK_DISCONNECTED, hostAddress);
                // sendResponse runs later on the handler thread, outside this synchronized block.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        CommonEventManager.getInstance().sendResponse(event);
                    }
                });
            }
        }
    }

    SSLSocket getSSLSocket(InetSocketAddress hostAddress) {
        if (hostAddress == null) {
            return null;
        }
        synchronized (sslSocketMap) {
            return sslSocketMap.get(hostAddress);
        }
    }

    /**
     * Gives true only for a stored socket whose connect() has completed; closed sockets are
     * already nulled in the map, and one still connecting reports false.
     */
    public boolean isServerConnected(InetSocketAddress hostAddress) {
        if (hostAddress != null) {
            SSLSocket sslSocket = getSSLSocket(hostAddress);
            if (sslSocket != null) {
                return sslSocket.isConnected();
            }
        }
        return false;
    }

    /**
     * Closes every socket but keeps the keys with null values, so each address can be passed to
     * connectToServer again.
     */
    private void onNetworkDisconnected() {
        Log.d(TAG, "tcp断开连接--onNetworkDisconnected");
        synchronized (sslSocketMap) {
            InetSocketAddress[] inetSocketAddresses = sslSocketMap.keySet().toArray(
                    new InetSocketAddress[0]);
            for (InetSocketAddress inetSocketAddress : inetSocketAddresses) {
                closeSocket(inetSocketAddress);
            }
        }
    }

    @Override
    public void onCommonEventOccurred(CommonEvent taskEvent) {
        // Any NetworkStateEvent, whatever it carries, closes all sockets on the handler thread.
        if (taskEvent instanceof NetworkStateEvent) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onNetworkDisconnected();
                }
            });
        } else if (taskEvent instanceof RemoteNetworkEvent) {
            final InetSocketAddress hostAddress = ((RemoteNetworkEvent) taskEvent)
                    .getHostAddress();
            // Events for addresses with no stored socket are ignored; of the remaining codes, only
            // REMOTE_NETWORK_ERROR acts.
            if (getSSLSocket(hostAddress) != null) {
                switch (((RemoteNetworkEvent) taskEvent).getNetworkCode()) {
                    case REMOTE_NETWORK_ERROR: // 对端网络异常
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Log.d(TAG, "tcp断开连接--REMOTE_NETWORK_ERROR");
                                // TcpSender raises this code when a write fails; closing nulls the
                                // entry and emits DISCONNECTED.
                                closeSocket(hostAddress);
                            }
                        });
                        break;

                    default:
                        break;
                }
            }
        }
    }

    private TcpManager() {
        HandlerThread handlerThread = new HandlerThread(HANDLER_THREAD_NAME);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());

        sslSocketMap = new HashMap<>();
    }

}
