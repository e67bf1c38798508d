/*
 * Parameters for adding a child device: an IP held as a long, a MAC string, a child type, and
 * vendor, model and authentication codes. Setters store values unchecked.
 */
package com.rallador.rec.netlib.param;

public class CmdAddDevicesChild extends CmdCommandWithMacParameter {
    private long ip;
    private String macAddr;
    private int childType;
    /**
     * 灯具厂商码
     */
    private String companyCode;
    /**
     * 灯具型号码
     */
    private String deviceType;
    /**
     * 认证码
     */
    private String authCode;

    public long getIp() {
        return ip;
    }

    public void setIp(long ip) {
        this.ip = ip;
    }

    /**
     * Overrides the parent's MAC accessors to read and write this class's own macAddr field, so
     * calls through either type use this field.
     */
    @Override
    public String getMacAddr() {
        return macAddr;
    }

    @Override
    public void setMacAddr(String macAddr) {
        this.macAddr = macAddr;
    }

    public int getChildType() {
        return childType;
    }

    public void setChildType(int childType) {
        this.childType = childType;
    }

    public String getCompanyCode() {
        return companyCode;
    }

    public void setCompanyCode(String companyCode) {
        this.companyCode = companyCode;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }
}
