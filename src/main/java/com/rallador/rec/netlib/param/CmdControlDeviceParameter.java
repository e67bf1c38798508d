/*
 * Parameters for a pin-targeted control command. They set brightness, frequency and resolution
 * levels, two preset dimming levels and a resend flag.
 */
package com.rallador.rec.netlib.param;

public class CmdControlDeviceParameter extends CmdCommandWithPinParameter {
    /**
     * All levels are plain ints stored without range checks; any limits must be applied by the
     * code that builds the command.
     */
    private int brightLevel;            //亮度
    private int freLevel;               //频率
    private int resLevel;               //分辨率

    private int preLevel1;//设置预设调光等级1
    private int preLevel2;//设置预设调光等级2
    private int needResend;//此帧是否为需要重发的帧(0:否，1:是)

    public int getBrightLevel() {
        return brightLevel;
    }

    public void setBrightLevel(int brightLevel) {
        this.brightLevel = brightLevel;
    }

    public int getFreLevel() {
        return freLevel;
    }

    public void setFreLevel(int freLevel) {
        this.freLevel = freLevel;
    }

    public int getResLevel() {
        return resLevel;
    }

    public void setResLevel(int resLevel) {
        this.resLevel = resLevel;
    }


    public int getPreLevel1() {
        return preLevel1;
    }

    public void setPreLevel1(int preLevel1) {
        this.preLevel1 = preLevel1;
    }

    public int getPreLevel2() {
        return preLevel2;
    }

    public void setPreLevel2(int preLevel2) {
        this.preLevel2 = preLevel2;
    }

    public int getNeedResend() {
        return needResend;
    }

    public void setNeedResend(int needResend) {
        this.needResend = needResend;
    }
}
