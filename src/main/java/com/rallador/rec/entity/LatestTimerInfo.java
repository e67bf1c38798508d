package com.rallador.rec.entity;

/**
 * One start or stop point of a timer (type 0) or countdown (type 1) for a device pin, as kept by
 * LatestTimerUtil. Sorting puts the earliest time of day first.
 */
public class LatestTimerInfo implements Comparable<LatestTimerInfo> {
    private int index; // 定时序列号
    private int type; // 0 定时, 1 倒计时
    private String mac;
    private int pinIndex;
    private int openState; // 0xff 开, 0 关
    private int repeat;
    private int hour;
    private int minute;
    private int activated;

    public void setIndex(int index) {
        this.index = index;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public int getPinIndex() {
        return pinIndex;
    }

    public void setPinIndex(int pinIndex) {
        this.pinIndex = pinIndex;
    }

    public int getOpenState() {
        return openState;
    }

    public void setOpenState(int openState) {
        this.openState = openState;
    }

    public int getRepeat() {
        return repeat;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public int getActivated() {
        return activated;
    }

    public void setActivated(int activated) {
        this.activated = activated;
    }

    // Earlier time of day first.
    @Override
    public int compareTo(LatestTimerInfo another) {
        int t1 = hour * 60 + minute;
        int t2 = another.hour * 60 + another.minute;
        return t1 < t2 ? -1 : (t1 == t2 ? 0 : 1);
    }

    // The same timer entry: same device pin, type and index, and the same side (start or stop,
    // told apart by openState). Time, repeat and activation may differ.
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LatestTimerInfo)) {
            return false;
        }
        LatestTimerInfo other = (LatestTimerInfo) o;
        return index == other.index && type == other.type && pinIndex == other.pinIndex
                && openState == other.openState
                && (mac == null ? other.mac == null : mac.equals(other.mac));
    }

    @Override
    public int hashCode() {
        int result = mac != null ? mac.hashCode() : 0;
        result = 31 * result + pinIndex;
        result = 31 * result + type;
        result = 31 * result + index;
        result = 31 * result + openState;
        return result;
    }
}
