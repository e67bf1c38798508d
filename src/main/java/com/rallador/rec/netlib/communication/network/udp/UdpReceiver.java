/*
 * Runs on its own thread per bound socket, blocking in receive and handing each datagram not sent
 * from this device's own address to CommonResponseController along with the sender's address. The
 * loop ends only when receive throws, as it does once UdpManager closes the socket.
 */
package com.rallador.rec.netlib.communication.network.udp;

import android.util.Log;

import com.rallador.rec.netlib.communication.network.util.ByteBitUtil;
import com.rallador.rec.netlib.communication.protocol.procedure.CommonResponseController;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.Arrays;

public class UdpReceiver implements Runnable {

    private static final String TAG = "UdpReceiver";

    /**
     * Datagrams longer than this are cut to 1024 bytes by DatagramPacket.
     */
    private static final int BUFFER_SIZE = 1024;

    private DatagramSocket datagramSocket;

    public UdpReceiver(DatagramSocket datagramSocket) {
        this.datagramSocket = datagramSocket;
    }

    @Override
    public void run() {
        if (datagramSocket == null) return;
        byte[] receiveData = new byte[BUFFER_SIZE];
       Log.i(TAG, "start udp receiver: " + datagramSocket.getLocalPort());
        while (true) {
            // A new packet each pass resets the usable length to the full buffer, since receive
            // shrinks it to the size of the last datagram.
            DatagramPacket receivePacket = new DatagramPacket(receiveData, BUFFER_SIZE);
            try {
                datagramSocket.receive(receivePacket);
            } catch (IOException e) {
                Log.d(TAG,"throwable:"+e.toString());
                e.printStackTrace();
                break;
            }
            // Compared against UdpManager's cached self address, so broadcasts this device sent
            // and hears back are dropped; if that address is null, nothing is filtered.
            if (!receivePacket.getAddress().equals(UdpManager.getInstance().getSelfAddress())) { //去除本机广播发出的数据
                byte[] content = Arrays.copyOf(receiveData, receivePacket.getLength()); //取出有效数据，去除重新分配的缓存空间
                Log.i(TAG, "IP: " + receivePacket.getAddress()
                        + " content: " + ByteBitUtil.byteArrayToHexString(content, true, new int[]{0, 1, 7, 9, 11, 12, 13, 15}));
                CommonResponseController.getInstance().receiveNetworkResponse(false,
                        (InetSocketAddress) receivePacket.getSocketAddress(), content);
            }

        }
    }
}
