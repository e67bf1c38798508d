/*
 * Sends a command to a device over TCP or UDP and, once a send succeeds, registers the listener
 * with the WIFI_COMMAND_CONCERNED AcknowledgementController so it gets the matching response or a
 * timeout. TCP traffic goes to the work server address from TcpWorkServerController, with the
 * device MAC used only to key the acknowledgement. UDP traffic goes straight to the device's local
 * IP. A failed send registers nothing, so no callback follows it.
 */
package com.rallador.rec.netlib.communication.protocol.procedure;

import android.util.Log;

import com.rallador.rec.netlib.communication.network.tcp.TcpSender;
import com.rallador.rec.netlib.communication.network.udp.UdpSender;
import com.rallador.rec.netlib.communication.network.util.NetUtil;
import com.rallador.rec.netlib.communication.protocol.WifiDevice;
import com.rallador.rec.netlib.communication.protocol.WifiProtocol;

import java.net.InetSocketAddress;

public class SenderController {
    private static final String TAG = SenderController.class.getSimpleName();

    /**
     * Tries TCP first, and UDP only if TCP returns false. The class lock serializes these combined
     * sends, but the per-transport methods are not synchronized.
     */
    public synchronized static boolean sendDataToDevice(WifiDevice device, byte[] data, long originalTimeout,
                                                        AcknowledgementController.OnResponseListener listener) {
        return sendTcpData(device, data, originalTimeout, listener)
                || sendUdpData(device, data, originalTimeout, listener);
    }

    public static boolean sendTcpData(WifiDevice device, byte[] data, long originalTimeout,
                                      AcknowledgementController.OnResponseListener listener) {
        boolean isSuccessful = false;
        InetSocketAddress workServerAddress = TcpWorkServerController.getInstance().getTcpWorkSocketAddress();
        // Needs the device marked TCP online and a known work server; if either is missing, the
        // result is false.
        if (device != null && device.isTcpOnline() && workServerAddress != null) {
            if (TcpSender.getInstance().send(workServerAddress, data)) isSuccessful = true;
        }

        // Success implies a non-null device. originalTimeout becomes the acknowledgement timeout
        // in milliseconds, and zero or less waits with no timeout.
        if (isSuccessful && listener != null) {
            AcknowledgementController.getInstance(AcknowledgementController.WIFI_COMMAND_CONCERNED).waitForResponse(
                    device.getMacAddressLong(), data, originalTimeout, listener);
        }
        if (device != null) {
            Log.d(TAG, "TCP RESULT:" + NetUtil.macLongToStringAddress(device.getMacAddressLong()) + " result:" + isSuccessful + " online：" + device.isTcpOnline());
        }
        return isSuccessful;
    }

    /**
     * Works the same as sendTcpData but without the TCP-online check and without logging.
     */
    public static boolean sendOfflineTcpData(WifiDevice device, byte[] data, long originalTimeout,
                                      AcknowledgementController.OnResponseListener listener) {
        boolean isSuccessful = false;
        InetSocketAddress workServerAddress = TcpWorkServerController.getInstance().getTcpWorkSocketAddress();
        if (device != null && workServerAddress != null) {
            if (TcpSender.getInstance().send(workServerAddress, data)) isSuccessful = true;
        }

        if (isSuccessful && listener != null) {
            AcknowledgementController.getInstance(AcknowledgementController.WIFI_COMMAND_CONCERNED).waitForResponse(
                    device.getMacAddressLong(), data, originalTimeout, listener);
        }
        return isSuccessful;
    }

    public static boolean sendUdpData(WifiDevice device, byte[] data, long originalTimeout,
                                      AcknowledgementController.OnResponseListener listener) {
        boolean isSuccessful = false;
        // Needs the device marked UDP online. The data goes to its local IP at
        // WifiProtocol.UDP_PORT.
        if (device != null && device.isUdpOnline()) {
            if (UdpSender.getInstance().send(device.getLocalIpAddress(), WifiProtocol.UDP_PORT, data)) {
                isSuccessful = true;
            }
        }

        if (isSuccessful && listener != null) {
            AcknowledgementController.getInstance(AcknowledgementController.WIFI_COMMAND_CONCERNED).waitForResponse(
                    device.getMacAddressLong(), data, originalTimeout, listener);
        }
        return isSuccessful;
    }
}
