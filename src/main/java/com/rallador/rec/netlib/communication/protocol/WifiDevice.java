/*
 * Mutable record of one Wi-Fi device, which DeviceCollection finds by its MAC address held as a
 * long. It stores identity codes (company, type, auth), user-facing data (name, image, username),
 * network state (local IP, UDP and TCP presence, lock), firmware details, stored flags such as
 * last power and online state, and a rolling counter handed out by getProtocolIndex. Many setters
 * return this so calls can be chained. equals and hashCode are not overridden, so list contains
 * and remove calls match by identity.
 */
package com.rallador.rec.netlib.communication.protocol;

public class WifiDevice {
    /**
     * Boxed so it stays null until assigned; the no-argument constructor leaves it null.
     */
    private Long Id;
    private long macAddressLong;
    private byte companyCode;
    private byte deviceType;
    private int authCode;
    private String deviceName;
    private String username;
    private int localIpAddress;
    private String imageName;
    private long lastOperation;
    private boolean isUploadSuccess;
    private boolean lastPowerOn; //是否是最后开启状态
    private boolean wifiLocked;
    private String softwareVersion;
    private String latestFirmwareVersion;
    private String latestFirmwareUrl;
    private boolean udpOnline;
    private boolean tcpOnline;
    /**
     * Defaults to -1, which puts unsorted devices before any with a non-negative order in
     * DeviceCollection's comparator.
     */
    private int orderNum = -1;
    private boolean lastOnline;

    public WifiDevice() {

    }

    /**
     * Not every field is set: wifiLocked, both presence flags, the firmware fields and
     * protocolIndex keep their defaults. softwareVersion comes before lastPowerOn here, unlike the
     * field order, so arguments must follow this parameter list.
     */
    public WifiDevice(Long id, long macAddressLong, byte companyCode, byte deviceType, int authCode, String deviceName, String username, int localIpAddress, String imageName, long lastOperation, boolean isUploadSuccess, String softwareVersion, boolean lastPowerOn, boolean lastOnline,int orderNum) {
        Id = id;
        this.macAddressLong = macAddressLong;
        this.companyCode = companyCode;
        this.deviceType = deviceType;
        this.authCode = authCode;
        this.deviceName = deviceName;
        this.username = username;
        this.localIpAddress = localIpAddress;
        this.imageName = imageName;
        this.lastOperation = lastOperation;
        this.isUploadSuccess = isUploadSuccess;
        this.softwareVersion = softwareVersion;
        this.lastPowerOn = lastPowerOn;
        this.lastOnline = lastOnline;
        this.orderNum = orderNum;
    }

    public long getMacAddressLong() {
        return macAddressLong;
    }

    public byte getCompanyCode() {
        return companyCode;
    }

    public WifiDevice setCompanyCode(byte companyCode) {
        this.companyCode = companyCode;
        return this;
    }

    public byte getDeviceType() {
        return deviceType;
    }

    public WifiDevice setDeviceType(byte deviceType) {
        this.deviceType = deviceType;
        return this;
    }

    public int getAuthCode() {
        return authCode;
    }

    public WifiDevice setAuthCode(int authCode) {
        this.authCode = authCode;
        return this;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName){
        this.deviceName = deviceName;
    }

    public String getUsername() {
        return username;
    }

    public WifiDevice setUsername(String username) {
        this.username = username;
        return this;
    }

    public int getLocalIpAddress() {
        return localIpAddress;
    }

    public WifiDevice setLocalIpAddress(int localIpAddress) {
        this.localIpAddress = localIpAddress;
        return this;
    }

    public boolean isUdpOnline() {
        return udpOnline;
    }

    public void setUdpOnline(boolean udpOnline) {
        this.udpOnline = udpOnline;
    }

    public boolean isTcpOnline() {
        return tcpOnline;
    }

    public void setTcpOnline(boolean tcpOnline) {
        this.tcpOnline = tcpOnline;
    }

    /**
     * True when either transport reports the device, e.g. UDP false and TCP true counts as online.
     */
    public boolean isOnline() {
        return udpOnline || tcpOnline;
    }

    public boolean isWifiLocked() {
        return wifiLocked;
    }

    public WifiDevice setWifiLocked(boolean wifiLocked) {
        this.wifiLocked = wifiLocked;
        return this;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public WifiDevice setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
        return this;
    }

    public String getLatestFirmwareVersion() {
        return latestFirmwareVersion;
    }

    public WifiDevice setLatestFirmwareVersion(String latestFirmwareVersion) {
        this.latestFirmwareVersion = latestFirmwareVersion;
        return this;
    }

    public String getLatestFirmwareUrl() {
        return latestFirmwareUrl;
    }

    public WifiDevice setLatestFirmwareUrl(String latestFirmwareUrl) {
        this.latestFirmwareUrl = latestFirmwareUrl;
        return this;
    }

    private int protocolIndex = 0;

    /**
     * Returns the current value, then advances it modulo 32768, so 32767 is followed by 0. A value
     * outside that range set through setProtocolIndex is returned once unchanged, e.g. 40000 is
     * returned and the next value is 40001 % 32768 = 7233.
     */
    public int getProtocolIndex() {
        int index = protocolIndex;
        protocolIndex = (protocolIndex + 1) % 32768;
        return index;
    }

    public WifiDevice setProtocolIndex(int protocolIndex) {
        this.protocolIndex = protocolIndex;
        return this;
    }

    /**
     * Only identity, name, image, user, IP, presence and lock appear; id, firmware, order and
     * stored flags are left out.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("WifiDevice{");
        sb.append("macAddressLong=").append(macAddressLong);
        sb.append(", companyCode=").append(companyCode);
        sb.append(", deviceType=").append(deviceType);
        sb.append(", authCode=").append(authCode);
        sb.append(", deviceName='").append(deviceName).append('\'');
        sb.append(", imageName=").append(imageName).append('\'');
        sb.append(", username='").append(username).append('\'');
        sb.append(", localIpAddress=").append(localIpAddress);
        sb.append(", udpOnline=").append(udpOnline);
        sb.append(", tcpOnline=").append(tcpOnline);
        sb.append(", wifiLocked=").append(wifiLocked);
        sb.append('}');
        return sb.toString();
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    /**
     * getIsUploadSuccess/setIsUploadSuccess and isUploadSuccess/setUploadSuccess read and write
     * the same field.
     */
    public boolean getIsUploadSuccess() {
        return isUploadSuccess;
    }

    public void setIsUploadSuccess(boolean isUploadSuccess) {
        this.isUploadSuccess = isUploadSuccess;
    }

    public long getLastOperation() {
        return lastOperation;
    }

    public void setLastOperation(long lastOperation) {
        this.lastOperation = lastOperation;
    }

    public void setMacAddressLong(long macAddressLong) {
        this.macAddressLong = macAddressLong;
    }

    public Long getId() {
        return Id;
    }

    public void setId(Long id) {
        Id = id;
    }

    public int getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
    }

    public boolean isUploadSuccess() {
        return isUploadSuccess;
    }

    public void setUploadSuccess(boolean uploadSuccess) {
        isUploadSuccess = uploadSuccess;
    }

    public boolean getLastPowerOn() {
        return lastPowerOn;
    }

    public void setLastPowerOn(boolean lastPowerOn) {
        this.lastPowerOn = lastPowerOn;
    }

    public boolean getLastOnline() {
        return lastOnline;
    }

    public void setLastOnline(boolean lastOnline) {
        this.lastOnline = lastOnline;
    }

    // 是否是调光设备
    public boolean isDimming(){
        // Only types 205 (0xa5) and 206 (0xa6) count as dimming, and they take the dimming
        // commands in DeviceProtocol.
        return deviceType == WifiProtocol.DEVICE_TYPE_205 ||
                deviceType == WifiProtocol.DEVICE_TYPE_206;
    }

}
