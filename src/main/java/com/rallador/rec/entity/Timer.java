/*
 * Holds one timer of a device pin as a start half and a stop half, each with hour, minute, hold
 * time and switch value. Besides these it keeps index, pin, repeat mask, activation and sun flag,
 * and carries all of it between components as a Parcelable. writeToParcel writes thirteen ints and
 * then checked as one byte. The protected Parcel constructor reads them back in exactly that
 * order, and CREATOR uses it to rebuild instances. Any field change must be made in both places.
 */
package com.rallador.rec.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One timer (alarm, anti-theft or sun timer) of a device pin. 0xff in an hour or minute marks
 * that half (start or stop) as unset. repeat is the weekday bit mask, Monday in bit 0.
 */
public class Timer implements Parcelable {
    private int index; // 定时序列号
    private int pinIndex; // 继电器标号
    /**
     * Worked example: with Monday in bit 0, a timer on Monday and Wednesday sets bits 0 and 2,
     * which gives a repeat of 5.
     */
    private int repeat; // 重复特征
    private int bActivated; // 激活标志
    private int startHour;
    private int startMinute;
    private int stopHour;
    private int stopMinute;
    private int startHoldTime;
    private int stopHoldTime;
    private int startSwitch;
    private int stopSwitch;
    private int sunFlag; // 1 = sun timer
    /**
     * Not part of the device's timer data: it has a setter but no getter here, yet it still goes
     * through the parcel as the last value.
     */
    private boolean checked = false; // code中使用

    public Timer() {
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getPinIndex() {
        return pinIndex;
    }

    public void setPinIndex(int pinIndex) {
        this.pinIndex = pinIndex;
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

    public int getStartSwitch() {
        return startSwitch;
    }

    public void setStartSwitch(int startSwitch) {
        this.startSwitch = startSwitch;
    }

    public int getStopSwitch() {
        return stopSwitch;
    }

    public void setStopSwitch(int stopSwitch) {
        this.stopSwitch = stopSwitch;
    }

    public int getSunFlag() {
        return sunFlag;
    }

    public void setSunFlag(int sunFlag) {
        this.sunFlag = sunFlag;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public int describeContents() {
        // No field holds a file descriptor, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.index);
        dest.writeInt(this.pinIndex);
        dest.writeInt(this.repeat);
        dest.writeInt(this.bActivated);
        dest.writeInt(this.startHour);
        dest.writeInt(this.startMinute);
        dest.writeInt(this.stopHour);
        dest.writeInt(this.stopMinute);
        dest.writeInt(this.startHoldTime);
        dest.writeInt(this.stopHoldTime);
        dest.writeInt(this.startSwitch);
        dest.writeInt(this.stopSwitch);
        dest.writeInt(this.sunFlag);
        // Written as a single byte, 1 for true and 0 for false. The constructor turns any nonzero
        // byte back into true.
        dest.writeByte(this.checked ? (byte) 1 : (byte) 0);
    }

    // Reads in the order writeToParcel wrote.
    protected Timer(Parcel in) {
        this.index = in.readInt();
        this.pinIndex = in.readInt();
        this.repeat = in.readInt();
        this.bActivated = in.readInt();
        this.startHour = in.readInt();
        this.startMinute = in.readInt();
        this.stopHour = in.readInt();
        this.stopMinute = in.readInt();
        this.startHoldTime = in.readInt();
        this.stopHoldTime = in.readInt();
        this.startSwitch = in.readInt();
        this.stopSwitch = in.readInt();
        this.sunFlag = in.readInt();
        this.checked = in.readByte() != 0;
    }

    public static final Parcelable.Creator<Timer> CREATOR = new Parcelable.Creator<Timer>() {
        @Override
        public Timer createFromParcel(Parcel source) {
            return new Timer(source);
        }

        @Override
        public Timer[] newArray(int size) {
            // The array's elements start as null; the framework fills them.
            return new Timer[size];
        }
    };
}
