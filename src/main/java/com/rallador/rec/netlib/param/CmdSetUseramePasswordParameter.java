/*
 * A command without a MAC that carries an account user name and a password string. The class only
 * stores the two values and does no hashing itself, so setPassword receives exactly the value that
 * is sent.
 */
package com.rallador.rec.netlib.param;

public class CmdSetUseramePasswordParameter extends CmdCommandParameter {

    private String userName;

    // MD5 of the account password
    private String password;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
