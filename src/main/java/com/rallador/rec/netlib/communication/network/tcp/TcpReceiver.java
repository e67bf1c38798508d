/*
 * Reads framed messages from one connected TLS socket on its own thread and hands each complete
 * frame to CommonResponseController, tagged with the server address. It first announces
 * REMOTE_NETWORK_CONNECTED. It then loops on the decoder until a read fails, at which point it
 * asks TcpManager to disconnect that address and ends.
 */
package com.rallador.rec.netlib.communication.network.tcp;

import android.util.Log;

import com.rallador.rec.netlib.communication.event.events.RemoteNetworkEvent;
import com.rallador.rec.netlib.communication.event.events.RemoteNetworkEvent.RemoteNetworkCode;
import com.rallador.rec.netlib.communication.event.manager.CommonEventManager;
import com.rallador.rec.netlib.communication.network.util.LengthFieldBasedFrameDecoder;
import com.rallador.rec.netlib.communication.protocol.procedure.CommonResponseController;
import com.rallador.rec.netlib.communication.network.util.ByteBitUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.ByteOrder;

import javax.net.ssl.SSLSocket;

public class TcpReceiver implements Runnable {
    private static final String TAG = TcpReceiver.class.getSimpleName();

    private static final int BUFFER_SIZE = 1024;

    private SSLSocket sslSocket;

    public TcpReceiver(SSLSocket sslSocket) {
        this.sslSocket = sslSocket;
    }

    @Override
    public void run() {

        if (sslSocket != null) {
            InputStream inputStream = null;
            try {
                inputStream = sslSocket.getInputStream();
            } catch (IOException e) {
                e.printStackTrace();
                Log.d(TAG, "inputStream:" + e.toString());
            }
            // If the stream cannot be obtained, run returns with no event and no disconnect, so
            // the socket stays in TcpManager's map.
            if (inputStream != null) {
                CommonEventManager.getInstance().sendResponse(new RemoteNetworkEvent(
                        RemoteNetworkCode.REMOTE_NETWORK_CONNECTED,
                        (InetSocketAddress) sslSocket.getRemoteSocketAddress()));

                Log.i(TAG, "start tcp receiver: " + sslSocket.getRemoteSocketAddress());
                // Captured once and reused for every frame delivered below.
                InetSocketAddress inetSocketAddress = (InetSocketAddress) sslSocket
                        .getRemoteSocketAddress();
                LengthFieldBasedFrameDecoder decoder = new LengthFieldBasedFrameDecoder(
                        ByteOrder.BIG_ENDIAN,
                        1024,
                        8,
                        2,
                        0);

                // The loop exits only on IOException, including the one a blocked read throws when
                // TcpManager closes the socket from another thread.
                while (true) {
                    try {
                        decoder.decode(inputStream);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.d(TAG, "" + e.toString());
                        Log.d(TAG, "tcp断开连接--receive_exception");
                        // This removes the address from TcpManager's map and, if a socket was
                        // still stored, emits REMOTE_NETWORK_DISCONNECTED.
                        TcpManager.getInstance().disconnectFromServer(
                                (InetSocketAddress) sslSocket.getRemoteSocketAddress());
                        break;
                    }

                    // A null frame is skipped and the loop reads again.
                    byte[] content = decoder.getFrame();
                    if (content != null) {
                        Log.i(TAG, "content: " + ByteBitUtil.byteArrayToHexString(content, true,
                                new int[]{0, 1, 7, 9, 11, 12, 13, 15}));
                        CommonResponseController.getInstance().receiveNetworkResponse(true,
                                inetSocketAddress, content);
                    }
                }
            }
        }
    }
}
