/*
 * A reply holding a device name, a software version string and a list of PushStatus, one per pin.
 * It extends CmdOnlineStatusResult directly, so it has no result code from CmdCommonResult. The
 * setter stores the list as the same reference, and the getter returns that same reference.
 */
package com.rallador.rec.netlib.result;

import java.util.List;

public class CmdDeviceInfoResult extends CmdOnlineStatusResult {

    private String deviceName;

    private String swVersion;

    // push switch of each pin
    private List<PushStatus> pushFlag;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getSwVersion() {
        return swVersion;
    }

    public void setSwVersion(String swVersion) {
        this.swVersion = swVersion;
    }

    public List<PushStatus> getPushFlag() {
        return pushFlag;
    }

    public void setPushFlag(List<PushStatus> pushFlag) {
        this.pushFlag = pushFlag;
    }
}
