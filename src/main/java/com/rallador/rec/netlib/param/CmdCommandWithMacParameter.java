package com.rallador.rec.netlib.param;

/**
 * Command addressed to one device by its MAC address.
 */
public class CmdCommandWithMacParameter extends CmdCommandParameter {

    // target device
    private String macAddr;

    public String getMacAddr() {
        return macAddr;
    }

    public void setMacAddr(String macAddr) {
        this.macAddr = macAddr;
    }
}
