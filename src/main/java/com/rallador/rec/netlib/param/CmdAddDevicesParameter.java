/*
 * A command holding a list of CmdAddDevicesChild entries; the setter stores the list reference as
 * given, and the getter returns that same reference.
 */
package com.rallador.rec.netlib.param;

import java.util.List;

public class CmdAddDevicesParameter extends CmdCommandParameter {

    // devices of the account
    private List<CmdAddDevicesChild> list;

    public List<CmdAddDevicesChild> getList() {
        return list;
    }

    public void setList(List<CmdAddDevicesChild> list) {
        this.list = list;
    }
}
