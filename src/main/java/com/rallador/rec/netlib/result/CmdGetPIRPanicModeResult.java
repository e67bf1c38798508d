/*
 * Holds one int panicMode on top of CmdOnlineStatusResult, without the result code of
 * CmdCommonResult.
 */
package com.rallador.rec.netlib.result;

public class CmdGetPIRPanicModeResult extends CmdOnlineStatusResult {

    private int panicMode;

    public int getPanicMode() {
        return panicMode;
    }

    public void setPanicMode(int panicMode) {
        this.panicMode = panicMode;
    }
}
