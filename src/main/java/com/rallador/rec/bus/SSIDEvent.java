/*
 * A mutable pair of strings with getters and setters and no checks. Both stay null until set.
 */
package com.rallador.rec.bus;

/**
 * Carries a chosen Wi-Fi name and its password.
 */
public class SSIDEvent {
    private String ssid;
    private String password;

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
