package com.rallador.rec.netlib.communication.event.callbacks;

import com.rallador.rec.netlib.communication.event.events.CommonEvent;

/**
 * Receives the events sent through CommonEventManager.
 */
public interface CommonEventListener {
    void onCommonEventOccurred(CommonEvent event);
}
