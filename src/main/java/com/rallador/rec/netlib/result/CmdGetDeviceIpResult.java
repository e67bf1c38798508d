package com.rallador.rec.netlib.result;

public class CmdGetDeviceIpResult extends CmdOnlineStatusResult {

    // device IPv4 address in int form
    private long ipAddr;

    public long getIpAddr() {
        return ipAddr;
    }

    public void setIpAddr(long ipAddr) {
        this.ipAddr = ipAddr;
    }
}
