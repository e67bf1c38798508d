/*
 * Holds the same pin index and push status pair as CmdSetPushFlagResult, but on its own, without
 * any of the inherited online-status fields.
 */
package com.rallador.rec.netlib.result;

/**
 * Push status of a device pin
 */
public class PushStatus {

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
