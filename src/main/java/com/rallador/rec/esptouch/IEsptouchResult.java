package com.rallador.rec.esptouch;

import java.net.InetAddress;

/**
 * This interface represent the received compatible esptouch message.<br>
 * A compatible esptouch device will send its bssid and inetAddress through UDP.
 */
public interface IEsptouchResult {
    /**
     * Indicate whether esptouch procedure is finished successfully
     *
     * @return esptouch procedure is successful
     */
    boolean isSuc();

    /**
     * Indicate whether esptouch procedure is cancelled by user
     *
     * @return whether esptouch procedure is cancelled
     */
    boolean isCancelled();

    /**
     * Get the BSSID since this compatible esptouch device connected to
     *
     * @return the BSSID
     */
    String getBssid();

    /**
     * Get the InetAddress which the compatible esptouch device obtain from DHCP
     *
     * @return the InetAddress
     */
    InetAddress getInetAddress();
}
