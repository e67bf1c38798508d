/*
 * A MAC-addressed command with one extra int, groupStatus, which is stored and returned unchanged.
 */
package com.rallador.rec.netlib.param;

public class CmdAddDeviceToGroup extends CmdCommandWithMacParameter {

    private int groupStatus;

    public int getGroupStatus() {
        return groupStatus;
    }

    public void setGroupStatus(int groupStatus) {
        this.groupStatus = groupStatus;
    }
}
