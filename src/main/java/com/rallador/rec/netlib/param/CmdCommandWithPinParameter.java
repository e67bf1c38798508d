package com.rallador.rec.netlib.param;

/**
 * Command addressed to one output (pin) of a device.
 */
public class CmdCommandWithPinParameter extends CmdCommandWithMacParameter {

    // output (pin) of the device
    private int pinIndex;

    public int getPinIndex() {
        return pinIndex;
    }

    public void setPinIndex(int pinIndex) {
        this.pinIndex = pinIndex;
    }
}
