/*
 * A command without a MAC that holds an access point name and password as strings; each is stored
 * and returned exactly as given, with no length or null check.
 */
package com.rallador.rec.netlib.param;

public class CmdSetApSSIDParameter extends CmdCommandParameter {

    private String apSsid;

    private String apPassword;

    public String getApSsid() {
        return apSsid;
    }

    public void setApSsid(String apSsid) {
        this.apSsid = apSsid;
    }

    public String getApPassword() {
        return apPassword;
    }

    public void setApPassword(String apPassword) {
        this.apPassword = apPassword;
    }
}
