/*
 * A MAC-addressed command carrying one int mode, stored with no range check.
 */
package com.rallador.rec.netlib.param;

public class CmdSetPIRMode extends CmdCommandWithMacParameter {

    private int mode;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
