/*
 * A command without a MAC address that carries a single int logLevel, stored with no range check.
 */
package com.rallador.rec.netlib.param;

public class CmdSetLogParameter extends CmdCommandParameter {

    private int logLevel;

    public int getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }
}
