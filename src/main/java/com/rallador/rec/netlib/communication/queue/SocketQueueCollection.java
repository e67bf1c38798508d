/*
 * Lazily created single instance holding a map from MAC address to that device's SocketQueue.
 */
package com.rallador.rec.netlib.communication.queue;

import java.util.HashMap;
import java.util.Map;

public class SocketQueueCollection {
    private static SocketQueueCollection instance;
    private Map<Long,SocketQueue> socketQueueMap = new HashMap<Long,SocketQueue>();
    public static SocketQueueCollection newInstance() {
        if (instance == null) {
            instance = new SocketQueueCollection();
        }
        return instance;
    }
    public void addDevice(long macAddress,SocketQueue socketQueue) {
        // A second queue for the same address replaces the first.
        socketQueueMap.put(macAddress,socketQueue);
    }
}
