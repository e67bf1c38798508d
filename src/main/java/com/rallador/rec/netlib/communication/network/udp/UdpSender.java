/*
 * Queues outgoing UDP datagrams and sends them one at a time on its own HandlerThread. send,
 * broadcast and broadcastAll pick a destination address, makeTask validates on the caller's thread
 * and posts a SendTask, and SendHandler later calls performTask, which sends through UdpManager's
 * socket for the same port. A failed send is reported as a LOCAL_SOCKET_ERROR event, which makes
 * UdpManager unbind that port.
 */
package com.rallador.rec.netlib.communication.network.udp;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.rallador.rec.netlib.communication.event.events.LocalNetworkEvent;
import com.rallador.rec.netlib.communication.event.manager.CommonEventManager;
import com.rallador.rec.netlib.communication.network.util.ByteBitUtil;
import com.rallador.rec.netlib.communication.network.util.NetUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class UdpSender {

    /**
     * Holds the data array by reference, so changing it after a send call returns but before the
     * send thread runs changes what goes out; broadcast is only logged.
     */
    private class SendTask {
        InetAddress inetAddress;
        int port;
        byte[] data;
        boolean broadcast;

        public SendTask(InetAddress inetAddress, int port, byte[] data, boolean broadcast) {
            this.inetAddress = inetAddress;
            this.port = port;
            this.data = data;
            this.broadcast = broadcast;
        }
    }

    private class SendHandler extends Handler {

        public static final int SEND_UDP_DATA= 0x1;

        public SendHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SEND_UDP_DATA:
                    performTask((SendTask) msg.obj);
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    private final static String SEND_THREAD_NAME = UdpSender.class.getCanonicalName() + ".SEND_THREAD_NAME";
    private final static String TAG = "UdpSender";

    private static UdpSender instance;
    private Handler sendHandler;

    private UdpSender() {
        HandlerThread responseThread = new HandlerThread(SEND_THREAD_NAME);
        responseThread.start();
        sendHandler = new SendHandler(responseThread.getLooper());
    }

    public static synchronized UdpSender getInstance() {
        if (instance == null) {
            instance = new UdpSender();
        }
        return instance;
    }

    /**
     * The int address goes through NetUtil.intToInetAddress, the same conversion UdpManager uses
     * for its self address; returns false if that fails.
     */
    public boolean send(int ipV4Address, int port, byte[] data) {
        boolean result = false;
        try {
            result = makeTask(NetUtil.intToInetAddress(ipV4Address), port, data, false);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Uses UdpManager's subnet broadcast address, which is null without Wi-Fi, in which case this
     * returns false.
     */
    public boolean broadcast(int port, byte[] data) {
        return makeTask(UdpManager.getInstance().getBroadcastAddress(), port, data, true);
    }

    /**
     * Targets the address in the rec.lan.broadcast system property, defaulting to the limited
     * broadcast address 255.255.255.255.
     */
    public boolean broadcastAll(int port, byte[] data) {
        boolean result = false;
        try {
            result = makeTask(InetAddress.getByName(System.getProperty("rec.lan.broadcast", "255.255.255.255")), port, data, true);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * port is both the local port whose socket sends and the destination port, so it must first be
     * bound with UdpManager.startListenLocalPort. A true result means only that the task was
     * queued, not that it was sent.
     */
    private boolean makeTask(InetAddress inetAddress, int port, byte[] data, boolean broadcast) {
        if (port < 0 || port > 65535) return false;
        if (data == null || data.length == 0) return false;
        if (!UdpManager.getInstance().isPortBound(port)) return false;
        // Rejects wildcard and loopback destinations.
        if (inetAddress == null || inetAddress.isAnyLocalAddress() || inetAddress.isLoopbackAddress()) return false;
        Message message = Message.obtain(null, SendHandler.SEND_UDP_DATA, new SendTask(inetAddress, port, data, broadcast));
        sendHandler.sendMessage(message);
        return true;
    }

    /**
     * Runs on the send thread; the socket is looked up again because the port may have been
     * unbound since makeTask, in which case the task is dropped without notice. SendHandler
     * ignores the return value.
     */
    private synchronized boolean performTask(SendTask sendTask) {
        DatagramSocket datagramSocket = UdpManager.getInstance().getDatagramSocket(sendTask.port);
        if (datagramSocket == null) return false;
        final DatagramPacket datagramPacket = new DatagramPacket(sendTask.data, sendTask.data.length);
        datagramPacket.setAddress(sendTask.inetAddress);
        datagramPacket.setPort(sendTask.port);
        boolean result = false;
        Log.d(TAG,"是否广播："+sendTask.broadcast);
        try {
            datagramSocket.send(datagramPacket);
            Log.i(TAG, "IP: " + sendTask.inetAddress.getHostAddress()
                    + " port: " + sendTask.port
                    + " data: " + ByteBitUtil.byteArrayToHexString(sendTask.data,false));
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
            Log.d(TAG,"Exception："+e.toString());
            CommonEventManager.getInstance().sendResponse(
                    new LocalNetworkEvent(LocalNetworkEvent.LocalNetworkCode.LOCAL_SOCKET_ERROR, sendTask.port));
        }
        return result;
    }
}
