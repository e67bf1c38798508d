package com.rallador.rec.esptouch;

/**
 * Listener of the message output by Esptouch task.
 */
public interface IEsptouchListener {
    /**
     * When called, ESPTouchTask has message output
     *
     * @param result the message which indicates it is a compatible device of
     *               esptouch and its bssid and ip address.
     */
    void onEsptouchResultAdded(final IEsptouchResult result);
}
