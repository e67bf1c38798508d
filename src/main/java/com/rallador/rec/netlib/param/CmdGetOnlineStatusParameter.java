/*
 * A MAC-addressed request with one extra int, fromDevice, stored and returned unchanged with no
 * range check.
 */
package com.rallador.rec.netlib.param;

public class CmdGetOnlineStatusParameter extends CmdCommandWithMacParameter {

    private int fromDevice;

    public int getFromDevice() {
        return fromDevice;
    }

    public void setFromDevice(int fromDevice) {
        this.fromDevice = fromDevice;
    }
}
