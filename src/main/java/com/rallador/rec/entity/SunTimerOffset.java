/*
 * Holds one sunrise/sunset timer entry: its pin and slot index, repeat pattern and activation
 * flag. It also holds matching sunrise and sunset settings for offset hours and minutes, offset
 * direction, enable flag, on/off switch and a countdown in hours and minutes. Every field is an
 * int with a getter and setter that store the value without range checks. writeToParcel and the
 * Parcel constructor carry all eighteen ints in one shared order, and CREATOR rebuilds an entry
 * from a Parcel.
 */
package com.rallador.rec.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class SunTimerOffset implements Parcelable {

    private int pinIndex;
    private int index; //定时序列号
    private int repeat; // 重复特征
    /**
     * Here 0 means enabled, the reverse of sunriseEnable and sunsetEnable, where 1 means enabled.
     */
    private int bActivated; // 激活标志,0表示启用，1表示禁用

    /**
     * The offset is split into separate hour and minute ints, with its direction kept apart in
     * sunriseOffsetType. For example, an offset of 1 h 30 min is stored as 1 and 30.
     */
    private int sunriseOffsetHour;// 定时时间相对日出时间的偏移小时数
    private int sunriseOffsetMin;// 定时时间相对日出时间的偏移分钟数
    /**
     * Same split as the sunrise offset, with the direction in sunsetOffsetType.
     */
    private int sunsetOffsetHour;// 定时时间相对日落时间的偏移小时数
    private int sunsetOffsetMin;// 定时时间相对日落时间的偏移分钟数
    private int sunriseEnable; // 开关状态   不管后面是否激活，清晨日出是否启用 0=禁用 1=启用
    private int sunsetEnable; // 开关状态   不管后面是否激活，日落黄昏是否启用 0=禁用 1=启用
    private int sunriseOffsetType; // 不管定时状态是否激活，只判断前后偏移量，0表示往回调，1表示往前调
    private int sunsetOffsetType; // 不管定时状态是否激活，只判断前后偏移量，0表示往回调，1表示往前调
    private int sunriseSwitch;  // 不管后面是否激活，只判断时间状态，0表示关，1表示开
    private int sunsetSwitch; // 不管后面是否激活，只判断时间状态，0表示关，1表示开
    /**
     * Countdown durations are stored per side as hour and minute pairs and carried last in the
     * parcel.
     */
    private int sunriseCountDownHour;
    private int sunriseCountDownMin;
    private int sunsetCountDownHour;
    private int sunsetCountDownMin;

    public int getPinIndex() {
        return pinIndex;
    }

    public void setPinIndex(int pinIndex) {
        this.pinIndex = pinIndex;
    }

    /**
     * The accessor names follow the field name bActivated, so they read getbActivated and
     * setbActivated.
     */
    public int getbActivated() {
        return bActivated;
    }

    public void setbActivated(int bActivated) {
        this.bActivated = bActivated;
    }

    public int getRepeat() {
        return repeat;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getSunriseOffsetHour() {
        return sunriseOffsetHour;
    }

    /**
     * Stores the value as given; nothing keeps minutes in 0 to 59, so 75 stays 75 rather than
     * carrying into the hour.
     */
    public void setSunriseOffsetHour(int sunriseOffsetHour) {
        this.sunriseOffsetHour = sunriseOffsetHour;
    }

    public int getSunriseOffsetMin() {
        return sunriseOffsetMin;
    }

    public void setSunriseOffsetMin(int sunriseOffsetMin) {
        this.sunriseOffsetMin = sunriseOffsetMin;
    }

    public int getSunsetOffsetHour() {
        return sunsetOffsetHour;
    }

    public void setSunsetOffsetHour(int sunsetOffsetHour) {
        this.sunsetOffsetHour = sunsetOffsetHour;
    }

    public int getSunsetOffsetMin() {
        return sunsetOffsetMin;
    }

    public void setSunsetOffsetMin(int sunsetOffsetMin) {
        this.sunsetOffsetMin = sunsetOffsetMin;
    }

    public int getSunriseEnable() {
        return sunriseEnable;
    }

    public void setSunriseEnable(int sunriseEnable) {
        this.sunriseEnable = sunriseEnable;
    }

    public int getSunsetEnable() {
        return sunsetEnable;
    }

    public void setSunsetEnable(int sunsetEnable) {
        this.sunsetEnable = sunsetEnable;
    }

    public int getSunriseOffsetType() {
        return sunriseOffsetType;
    }

    public void setSunriseOffsetType(int sunriseOffsetType) {
        this.sunriseOffsetType = sunriseOffsetType;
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

    public int getSunriseCountDownHour() {
        return sunriseCountDownHour;
    }

    public void setSunriseCountDownHour(int sunriseCountDownHour) {
        this.sunriseCountDownHour = sunriseCountDownHour;
    }

    public int getSunriseCountDownMin() {
        return sunriseCountDownMin;
    }

    public void setSunriseCountDownMin(int sunriseCountDownMin) {
        this.sunriseCountDownMin = sunriseCountDownMin;
    }

    public int getSunsetCountDownHour() {
        return sunsetCountDownHour;
    }

    public void setSunsetCountDownHour(int sunsetCountDownHour) {
        this.sunsetCountDownHour = sunsetCountDownHour;
    }

    public int getSunsetCountDownMin() {
        return sunsetCountDownMin;
    }

    public void setSunsetCountDownMin(int sunsetCountDownMin) {
        this.sunsetCountDownMin = sunsetCountDownMin;
    }

    /**
     * Returns the same CREATOR instance the framework uses to rebuild entries.
     */
    public static Creator<SunTimerOffset> getCreator() {
        return CREATOR;
    }

    /**
     * 0 means the parcel holds no special objects such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes all eighteen ints in declaration order. Every value is an int, so swapping two
        // lines here without the same swap in the Parcel constructor would go unnoticed and
        // silently exchange the two values, for example the sunrise and sunset offset hours.
        dest.writeInt(pinIndex);
        dest.writeInt(index);
        dest.writeInt(repeat);
        dest.writeInt(bActivated);
        dest.writeInt(sunriseOffsetHour);
        dest.writeInt(sunriseOffsetMin);
        dest.writeInt(sunsetOffsetHour);
        dest.writeInt(sunsetOffsetMin);
        dest.writeInt(sunriseEnable);
        dest.writeInt(sunsetEnable);
        dest.writeInt(sunriseOffsetType);
        dest.writeInt(sunsetOffsetType);
        dest.writeInt(sunriseSwitch);
        dest.writeInt(sunsetSwitch);
        dest.writeInt(sunriseCountDownHour);
        dest.writeInt(sunriseCountDownMin);
        dest.writeInt(sunsetCountDownHour);
        dest.writeInt(sunsetCountDownMin);
    }

    public SunTimerOffset() {
    }

    /**
     * Reads the values back by position in the order writeToParcel uses, so the two lists must be
     * changed together.
     */
    protected SunTimerOffset(Parcel in) {
        pinIndex = in.readInt();
        index = in.readInt();
        repeat = in.readInt();
        bActivated = in.readInt();
        sunriseOffsetHour = in.readInt();
        sunriseOffsetMin = in.readInt();
        sunsetOffsetHour = in.readInt();
        sunsetOffsetMin = in.readInt();
        sunriseEnable = in.readInt();
        sunsetEnable = in.readInt();
        sunriseOffsetType = in.readInt();
        sunsetOffsetType = in.readInt();
        sunriseSwitch = in.readInt();
        sunsetSwitch = in.readInt();
        sunriseCountDownHour = in.readInt();
        sunriseCountDownMin = in.readInt();
        sunsetCountDownHour = in.readInt();
        sunsetCountDownMin = in.readInt();
    }

    /**
     * newArray returns an array of the requested size with all slots null.
     */
    public static final Creator<SunTimerOffset> CREATOR = new Creator<SunTimerOffset>() {
        @Override
        public SunTimerOffset createFromParcel(Parcel in) {
            return new SunTimerOffset(in);
        }

        @Override
        public SunTimerOffset[] newArray(int size) {
            return new SunTimerOffset[size];
        }
    };
}
