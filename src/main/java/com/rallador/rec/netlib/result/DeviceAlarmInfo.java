/*
 * A plain holder for one timer entry, with no MAC, pin or groupStatus. Its fields carry the same
 * names as the timing fields of CmdSetAlarmParameter, so an entry can be copied across field by
 * field. Each setter stores its int unchanged, with no range or consistency check.
 */
package com.rallador.rec.netlib.result;

/**
 * One timer entry, the element type of the CmdGetAlarmResult list.
 */
public class DeviceAlarmInfo {

    /**
     * The entry's position as the device numbers it; this class neither checks nor assigns it.
     */
    private int index;

    private int repeat;

    private int bActivated;

    /**
     * The start and stop times are split into hour and minute ints, so reading a full time takes
     * both getters.
     */
    private int startHour;

    private int startMinute;

    private int stopHour;

    private int stopMinute;

    /**
     * The two hold times have no unit fixed here and are copied as given.
     */
    private int startHoldTime;

    private int stopHoldTime;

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
     * The accessors keep the lower-case b: getbActivated and setbActivated.
     */
    public int getbActivated() {
        return bActivated;
    }

    public void setbActivated(int bActivated) {
        this.bActivated = bActivated;
    }

    public int getStartHour() {
        return startHour;
    }

    public void setStartHour(int startHour) {
        this.startHour = startHour;
    }

    public int getStartMinute() {
        return startMinute;
    }

    public void setStartMinute(int startMinute) {
        this.startMinute = startMinute;
    }

    public int getStopHour() {
        return stopHour;
    }

    public void setStopHour(int stopHour) {
        this.stopHour = stopHour;
    }

    public int getStopMinute() {
        return stopMinute;
    }

    public void setStopMinute(int stopMinute) {
        this.stopMinute = stopMinute;
    }

    public int getStartHoldTime() {
        return startHoldTime;
    }

    public void setStartHoldTime(int startHoldTime) {
        this.startHoldTime = startHoldTime;
    }

    public int getStopHoldTime() {
        return stopHoldTime;
    }

    public void setStopHoldTime(int stopHoldTime) {
        this.stopHoldTime = stopHoldTime;
    }
}
