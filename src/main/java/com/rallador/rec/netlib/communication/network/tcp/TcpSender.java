/*
 * Queues outgoing byte arrays for a server address onto one background HandlerThread and writes
 * them to the socket TcpManager currently holds for that address. send accepts data only for an
 * address whose socket is connected, and the write happens later on the send thread. A failed
 * write is reported as REMOTE_NETWORK_ERROR, which makes TcpManager close that socket.
 */
package com.rallador.rec.netlib.communication.network.tcp;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.rallador.rec.netlib.communication.event.events.RemoteNetworkEvent;
import com.rallador.rec.netlib.communication.event.events.RemoteNetworkEvent.RemoteNetworkCode;
import com.rallador.rec.netlib.communication.event.manager.CommonEventManager;
import com.rallador.rec.netlib.communication.network.util.ByteBitUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import javax.net.ssl.SSLSocket;

public class TcpSender {
    private static final String TAG = TcpSender.class.getSimpleName();

    private static final String SEND_THREAD_NAME = TcpSender.class.getCanonicalName()
            + ".SEND_THREAD_NAME";

    private Handler sendHandler;

    private static TcpSender instance;

    public static synchronized TcpSender getInstance() {
        if (instance == null) {
            instance = new TcpSender();
        }
        return instance;
    }

    /**
     * True means queued, not written; null or empty data and unconnected addresses are refused.
     * The array is held by reference in the task until the send thread writes it.
     */
    public boolean send(InetSocketAddress hostAddress, byte[] data) {
        if (hostAddress != null && data != null && data.length != 0) {
            if (TcpManager.getInstance().isServerConnected(hostAddress)) {
                this.sendHandler.sendMessage(Message.obtain(null, SendHandler.SEND_TCP_DATA,
                        new SendTask(hostAddress, data)));
                return true;
            }
        }
        return false;
    }

    private synchronized boolean performTask(SendTask task) {
        boolean bOk = false;
        // Looked up again at write time because the socket may have been closed since send checked
        // it; a null entry drops the task without any event.
        SSLSocket socket = TcpManager.getInstance().getSSLSocket(task.host);
        if (socket != null) {
            try {
                OutputStream outputStream = socket.getOutputStream();
                // A single thread serves all tasks in queue order, so each array is written whole
                // and in the order send was called.
                outputStream.write(task.data);
                outputStream.flush();
                bOk = true;
                Log.i(TAG, "Server: " + task.host + " data: " +
                        ByteBitUtil.byteArrayToHexString(task.data, true, new int[]{0, 1, 7, 9, 11, 12, 13, 15}));
            } catch (IOException e) {
                e.printStackTrace();
                CommonEventManager.getInstance().sendResponse(
                        new RemoteNetworkEvent(RemoteNetworkCode.REMOTE_NETWORK_ERROR, task.host));
            }
        }
        return bOk;
    }

    private TcpSender() {
        HandlerThread sendThread = new HandlerThread(SEND_THREAD_NAME);
        sendThread.start();
        this.sendHandler = new SendHandler(sendThread.getLooper());
    }


    private class SendHandler extends Handler {

        public static final int SEND_TCP_DATA = 1;

        public SendHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SEND_TCP_DATA:
                    performTask((SendTask) msg.obj);
                    break;

                default:
                    // Unknown message codes fall through to Handler's default handling.
                    super.handleMessage(msg);
            }
        }
    }

    private class SendTask {
        InetSocketAddress host;
        byte[] data;

        public SendTask(InetSocketAddress host, byte[] data) {
            this.host = host;
            this.data = data;
        }
    }

}
