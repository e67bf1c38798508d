/*
 * Moves parsing of received network data off the receiving thread. receiveNetworkResponse packs
 * the transport flag, sender address and bytes into a message for a single handler thread, which
 * passes them to WifiResponseParser.parseNetworkResponse. Because there is one looper, payloads
 * are parsed one at a time, in the order they were queued.
 */
package com.rallador.rec.netlib.communication.protocol.procedure;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.rallador.rec.netlib.communication.protocol.parser.WifiResponseParser;

import java.net.InetSocketAddress;

public class CommonResponseController {
    private static final String TAG = CommonResponseController.class.getSimpleName();

    private static final String PARSE_THREAD_NAME = CommonResponseController.class.getCanonicalName() + ".PARSE_THREAD_NAME";

    private static CommonResponseController instance;

    private Handler parseHandler;

    private CommonResponseController() {
        HandlerThread parseThread = new HandlerThread(PARSE_THREAD_NAME);
        parseThread.start();
        this.parseHandler = new ReceiveHandler(parseThread.getLooper());
    }

    public static synchronized CommonResponseController getInstance() {
        if (instance == null) {
            instance = new CommonResponseController();
        }
        return instance;
    }

    /**
     * The byte array reference is queued as is, so the caller must not change the buffer after
     * this call.
     */
    public synchronized void receiveNetworkResponse(boolean fromTcp, InetSocketAddress hostAddress, byte[] response) {
        parseHandler.sendMessage(Message.obtain(null, ReceiveHandler.PROCESS_NETWORK_MESSAGE, new ReceiveInfo(fromTcp, hostAddress, response)));
    }

    private class ReceiveHandler extends Handler {
        public static final int PROCESS_NETWORK_MESSAGE = 1;

        public ReceiveHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PROCESS_NETWORK_MESSAGE:
                    ReceiveInfo receiveInfo = (ReceiveInfo) msg.obj;
                    WifiResponseParser.parseNetworkResponse(receiveInfo.fromTcp, receiveInfo.targetAddress, receiveInfo.data);
                    break;
                // Codes other than PROCESS_NETWORK_MESSAGE go to the base Handler.
                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * Bundles the three arguments so they fit in the single msg.obj slot.
     */
    private class ReceiveInfo {
        private boolean fromTcp;
        private InetSocketAddress targetAddress;
        private byte[] data;

        public ReceiveInfo(boolean fromTcp, InetSocketAddress targetAddress, byte[] data) {
            this.fromTcp = fromTcp;
            this.targetAddress = targetAddress;
            this.data = data;
        }
    }
}
