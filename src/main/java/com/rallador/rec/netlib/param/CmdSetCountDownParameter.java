/*
 * Countdown timer settings for a pin: timer index, repeat policy, activation flag, countdown time,
 * and the brightness and frequency levels to apply.
 */
package com.rallador.rec.netlib.param;

public class CmdSetCountDownParameter extends CmdCommandWithPinParameter {
    private int index;//定时器索引
    private int repeat;//重复策略
    /**
     * An int rather than a boolean, so values other than 0 and 1 are stored unchanged.
     */
    private int bActivated;//是否激活
    /**
     * No unit or range is enforced here.
     */
    private int countDownTime;//倒数计时时间
    private int brightLevel;//亮度等级
    private int freLevel;//频率等级

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getRepeat() {
        return repeat;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public int getbActivated() {
        return bActivated;
    }

    public void setbActivated(int bActivated) {
        this.bActivated = bActivated;
    }

    public int getCountDownTime() {
        return countDownTime;
    }

    public void setCountDownTime(int countDownTime) {
        this.countDownTime = countDownTime;
    }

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

}
