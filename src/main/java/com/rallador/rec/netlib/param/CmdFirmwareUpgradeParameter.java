package com.rallador.rec.netlib.param;

public class CmdFirmwareUpgradeParameter extends CmdCommandWithMacParameter {

    // where the device fetches the firmware
    private String swUrl;

    public String getSwUrl() {
        return swUrl;
    }

    public void setSwUrl(String swUrl) {
        this.swUrl = swUrl;
    }
}
