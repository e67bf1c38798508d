/*
 * Network settings sent to a device: a network type plus phone IP and broadcast address.
 */
package com.rallador.rec.netlib.param;

public class CmdSetNetworkIpParameter extends CmdCommandParameter {

    private int networkType;
    /**
     * Both addresses are kept as int, which fits an IPv4 address's 32 bits; byte order is left to
     * the code that fills them.
     */
    private int phoneIp;
    private int broadcastAddr;

    public int getNetworkType() {
        return networkType;
    }

    public void setNetworkType(int networkType) {
        this.networkType = networkType;
    }

    public int getPhoneIp() {
        return phoneIp;
    }

    public void setPhoneIp(int phoneIp) {
        this.phoneIp = phoneIp;
    }

    public int getBroadcastAddr() {
        return broadcastAddr;
    }

    public void setBroadcastAddr(int broadcastAddr) {
        this.broadcastAddr = broadcastAddr;
    }
}
