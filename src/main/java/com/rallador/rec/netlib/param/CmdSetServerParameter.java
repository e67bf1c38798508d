/*
 * A command without a MAC carrying one int serverType, stored unchanged with no range check.
 */
package com.rallador.rec.netlib.param;

public class CmdSetServerParameter extends CmdCommandParameter {

    private int serverType;

    public int getServerType() {
        return serverType;
    }

    public void setServerType(int serverType) {
        this.serverType = serverType;
    }
}
