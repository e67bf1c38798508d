/*
 * MAC-addressed command parameters pairing a pin index with a push status value.
 */
package com.rallador.rec.netlib.param;

public class CmdSetPushFlagParameter extends CmdCommandWithMacParameter {

    private int pinIndex;
    private int pushStatus;

    public int getPinIndex() {
        return pinIndex;
    }

    public void setPinIndex(int pinIndex) {
        this.pinIndex = pinIndex;
    }

    public int getPushStatus() {
        return pushStatus;
    }

    public void setPushStatus(int pushStatus) {
        this.pushStatus = pushStatus;
    }
}
