/*
 * Carries one int checkTime over CmdOnlineStatusResult and has no result code of its own.
 */
package com.rallador.rec.netlib.result;

public class CmdGetRouterResult extends CmdOnlineStatusResult {

    private int checkTime;

    public int getCheckTime() {
        return checkTime;
    }

    public void setCheckTime(int checkTime) {
        this.checkTime = checkTime;
    }
}
