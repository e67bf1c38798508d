/*
 * Holds one countdown entry of a device as int fields plus a checked flag, and lets it travel
 * through an Android Parcel. writeToParcel and the Parcel constructor move the eight fields in one
 * fixed order, and CREATOR rebuilds instances from that stream; Device relies on CREATOR to
 * restore its countdown list.
 */
package com.rallador.rec.entity;

import android.os.Parcel;
import android.os.Parcelable;

// 倒计时闹钟实体类
@SuppressWarnings("serial")
public class CountDown implements Parcelable {
    private int num;
    private int repeat; // 重复次数
    private int activated; // 是否开启指令
    private int openState; // 倒计时一开始，开关状态
    private int stopTime; // 动作完成时间
    private int holdTime;
    /**
     * Starts false for new instances and, unlike the int fields, is parcelled as a single byte.
     */
    private boolean checked = false; // code中使用
    private int pinIndex; // 继电器标号

    public CountDown() {
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getRepeat() {
        return repeat;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public int getActivated() {
        return activated;
    }

    public void setActivated(int activated) {
        this.activated = activated;
    }

    public int getOpenState() {
        return openState;
    }

    public void setOpenState(int openState) {
        this.openState = openState;
    }

    public int getStopTime() {
        return stopTime;
    }

    public void setStopTime(int stopTime) {
        this.stopTime = stopTime;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getPinIndex() {
        return pinIndex;
    }

    public void setPinIndex(int pinIndex) {
        this.pinIndex = pinIndex;
    }

    public int getHoldTime() {
        return holdTime;
    }

    public void setHoldTime(int holdTime) {
        this.holdTime = holdTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in a fixed order that the Parcel constructor reads back one by one;
        // adding, removing or reordering a write without the matching read shifts every later
        // value.
        dest.writeInt(this.num);
        dest.writeInt(this.repeat);
        dest.writeInt(this.activated);
        dest.writeInt(this.openState);
        dest.writeInt(this.stopTime);
        dest.writeInt(this.holdTime);
        dest.writeByte(this.checked ? (byte) 1 : (byte) 0);
        dest.writeInt(this.pinIndex);
    }

    protected CountDown(Parcel in) {
        this.num = in.readInt();
        this.repeat = in.readInt();
        this.activated = in.readInt();
        this.openState = in.readInt();
        this.stopTime = in.readInt();
        this.holdTime = in.readInt();
        // Any non-zero byte reads back as true, matching the 1 or 0 written for checked.
        this.checked = in.readByte() != 0;
        this.pinIndex = in.readInt();
    }

    /**
     * Required by Parcelable so Parcel helpers such as createTypedArrayList can rebuild CountDown
     * objects and arrays.
     */
    public static final Parcelable.Creator<CountDown> CREATOR = new Parcelable.Creator<CountDown>() {
        @Override
        public CountDown createFromParcel(Parcel source) {
            return new CountDown(source);
        }

        @Override
        public CountDown[] newArray(int size) {
            return new CountDown[size];
        }
    };
}
