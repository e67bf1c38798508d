/*
 * Holds the result code from CmdCommonResult plus a list of APInfo entries, stored and returned as
 * the same reference.
 */
package com.rallador.rec.netlib.result;

import java.util.List;

public class CmdGetApListResult extends CmdCommonResult {

    // access points the device sees
    private List<APInfo> apList;

    public List<APInfo> getApList() {
        return apList;
    }

    public void setApList(List<APInfo> apList) {
        this.apList = apList;
    }
}
