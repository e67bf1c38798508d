/*
 * Adds a pin index and an int push status to the inherited online-status fields; both are 0 until
 * set.
 */
package com.rallador.rec.netlib.result;

public class CmdSetPushFlagResult extends CmdOnlineStatusResult {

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
