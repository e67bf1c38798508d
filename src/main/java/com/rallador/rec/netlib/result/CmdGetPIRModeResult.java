/*
 * Extends CmdOnlineStatusResult directly, so it carries an int mode but no result code.
 */
package com.rallador.rec.netlib.result;

public class CmdGetPIRModeResult extends CmdOnlineStatusResult {

    private int mode;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
