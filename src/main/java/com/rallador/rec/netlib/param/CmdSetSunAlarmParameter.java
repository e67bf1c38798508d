/*
 * Sunrise and sunset timer settings for a pin. A timer index, repeat policy and activation flag
 * match the countdown parameters. Each event also has its own activation, offset type, switch and
 * hold time. Every value is a plain int with no validation or derived state.
 */
package com.rallador.rec.netlib.param;

public class CmdSetSunAlarmParameter extends CmdCommandWithPinParameter {
    private int index;//定时器索引
    private int repeat;//重复策略
    private int bActivated;//是否激活
    /**
     * Times are split into hour and minute fields; 18:45 is stored as 18 and 45, and nothing here
     * combines them or checks ranges, so 25 or 61 is kept as-is.
     */
    private int sunriseHour;//日出／升定时的小时时间
    private int sunriseMinute;//日出／升定时的分钟时间
    private int sunsetHour;//日落／降定时的小时时间
    private int sunsetMinute;//日落／降定时的分钟时间
    /**
     * Per-event flag kept alongside bActivated; no code here links the two, so each must be set on
     * its own.
     */
    private int sunriseActivated;
    /**
     * Each sunrise field from here on has a matching sunset field, and the two events are set
     * independently.
     */
    private int sunriseOffsetType;
    private int sunsetActivated;
    private int sunsetOffsetType;
    private int sunriseSwitch;
    private int sunsetSwitch;
    /**
     * Hold times are split like the event times: a value of 1:30 is stored as hour 1 and minute
     * 30.
     */
    private int sunriseHoldHour;
    private int sunriseHoldMinute;
    private int sunsetHoldHour;
    private int sunsetHoldMinute;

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

    /**
     * Accessor keeps the field's name as it stands, so bean tools see the property as bActivated.
     */
    public int getbActivated() {
        return bActivated;
    }

    public void setbActivated(int bActivated) {
        this.bActivated = bActivated;
    }

    public int getSunriseHour() {
        return sunriseHour;
    }

    public void setSunriseHour(int sunriseHour) {
        this.sunriseHour = sunriseHour;
    }

    public int getSunriseMinute() {
        return sunriseMinute;
    }

    public void setSunriseMinute(int sunriseMinute) {
        this.sunriseMinute = sunriseMinute;
    }

    public int getSunsetHour() {
        return sunsetHour;
    }

    public void setSunsetHour(int sunsetHour) {
        this.sunsetHour = sunsetHour;
    }

    public int getSunsetMinute() {
        return sunsetMinute;
    }

    public void setSunsetMinute(int sunsetMinute) {
        this.sunsetMinute = sunsetMinute;
    }

    public int getSunriseActivated() {
        return sunriseActivated;
    }

    public void setSunriseActivated(int sunriseActivated) {
        this.sunriseActivated = sunriseActivated;
    }

    public int getSunriseOffsetType() {
        return sunriseOffsetType;
    }

    public void setSunriseOffsetType(int sunriseOffsetType) {
        this.sunriseOffsetType = sunriseOffsetType;
    }

    public int getSunsetActivated() {
        return sunsetActivated;
    }

    public void setSunsetActivated(int sunsetActivated) {
        this.sunsetActivated = sunsetActivated;
    }

    public int getSunsetOffsetType() {
        return sunsetOffsetType;
    }

    public void setSunsetOffsetType(int sunsetOffsetType) {
        this.sunsetOffsetType = sunsetOffsetType;
    }

    public int getSunriseSwitch() {
        return sunriseSwitch;
    }

    public void setSunriseSwitch(int sunriseSwitch) {
        this.sunriseSwitch = sunriseSwitch;
    }

    public int getSunsetSwitch() {
        return sunsetSwitch;
    }

    public void setSunsetSwitch(int sunsetSwitch) {
        this.sunsetSwitch = sunsetSwitch;
    }

    /**
     * Paired with getSunriseHoldMinute; both must be read to get the full hold time.
     */
    public int getSunriseHoldHour() {
        return sunriseHoldHour;
    }

    public void setSunriseHoldHour(int sunriseHoldHour) {
        this.sunriseHoldHour = sunriseHoldHour;
    }

    public int getSunriseHoldMinute() {
        return sunriseHoldMinute;
    }

    public void setSunriseHoldMinute(int sunriseHoldMinute) {
        this.sunriseHoldMinute = sunriseHoldMinute;
    }

    /**
     * The sunset hold time has the same split, so callers set both halves of it.
     */
    public int getSunsetHoldHour() {
        return sunsetHoldHour;
    }

    public void setSunsetHoldHour(int sunsetHoldHour) {
        this.sunsetHoldHour = sunsetHoldHour;
    }

    public int getSunsetHoldMinute() {
        return sunsetHoldMinute;
    }

    public void setSunsetHoldMinute(int sunsetHoldMinute) {
        this.sunsetHoldMinute = sunsetHoldMinute;
    }
}
