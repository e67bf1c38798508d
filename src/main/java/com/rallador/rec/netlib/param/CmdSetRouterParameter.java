/*
 * A MAC-addressed command with one int checkTime; this class fixes no unit and checks no range.
 */
package com.rallador.rec.netlib.param;

public class CmdSetRouterParameter extends CmdCommandWithMacParameter {

    private int checkTime;

    public int getCheckTime() {
        return checkTime;
    }

    public void setCheckTime(int checkTime) {
        this.checkTime = checkTime;
    }
}
