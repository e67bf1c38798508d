/*
 * A MAC-addressed command carrying one int panicMode, which its setter stores with no range check.
 */
package com.rallador.rec.netlib.param;

public class CmdSetPIRPanicMode extends CmdCommandWithMacParameter {

    private int panicMode;

    public int getPanicMode() {
        return panicMode;
    }

    public void setPanicMode(int panicMode) {
        this.panicMode = panicMode;
    }
}
