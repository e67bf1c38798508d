/*
 * Plain holder that pairs an access point's SSID string with an int encryption value; setters
 * store values as given and getters return them unchanged.
 */
package com.rallador.rec.netlib.result;

/**
 * Access point SSID and encryption info
 */
public class APInfo {

	private String apSsid;

    private int apEncrypt;

    public String getApSsid() {
        return apSsid;
    }

    public void setApSsid(String apSsid) {
        this.apSsid = apSsid;
    }

    public int getApEncrypt() {
        return apEncrypt;
    }

    public void setApEncrypt(int apEncrypt) {
        this.apEncrypt = apEncrypt;
    }
}
