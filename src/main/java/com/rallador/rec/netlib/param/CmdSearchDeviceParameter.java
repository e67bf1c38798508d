/*
 * Search request parameters: SSID and password strings, an answer timeout in seconds and a
 * new-device flag.
 */
package com.rallador.rec.netlib.param;

public class CmdSearchDeviceParameter extends CmdCommandParameter {
    public String getUtf8OfSSID() {
        return utf8OfSSID;
    }

    public void setUtf8OfSSID(String utf8OfSSID) {
        this.utf8OfSSID = utf8OfSSID;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getWaitSeconds() {
        return waitSeconds;
    }

    public void setWaitSeconds(int waitSeconds) {
        this.waitSeconds = waitSeconds;
    }

    public int getIsNew() {
        return isNew;
    }

    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }

    private String utf8OfSSID;// 要搜索的SSID的UTF8码，没有可留空
    private String password;// 要搜索WIFI的密码，没有可留空
    /**
     * Stored as given; zero or negative values are not rejected here.
     */
    private int  waitSeconds;// 等待应答的秒数
    /**
     * An int flag rather than a boolean, so any value passes.
     */
    private int isNew;// 搜索新设备标志
}
