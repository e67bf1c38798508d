/*
 * Describes one device: identity and naming, location, network and sync state, schedule lists, and
 * per-type settings for dimmers, bulbs, spot lights and routers, plus list display flags. Devices
 * come either from fromJson, which fills only identity, naming, order and coordinates, or from a
 * Parcel, which restores every field in the order writeToParcel wrote them. The name getters fall
 * back to localized defaults from the application resources, chosen by deviceType, while the
 * fields and the parcel keep the raw, possibly empty, values. equals compares devices by MAC
 * address alone.
 */
package com.rallador.rec.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.rallador.rec.MApplication;
import com.rallador.rec.R;
import com.rallador.rec.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备相关信息
 */
@SuppressWarnings("serial")
public class Device implements Parcelable {

    /**
     * Public like the next several fields, so it can be set directly as well as through
     * setMacAddr; equals compares on it and fromJson fills it from the key macAddress.
     */
    public String macAddr; // 设备mac地址
    public String companyCode; // 公司code
    public String authCode; // 验证码
    public String deviceType; // 设备型号
    /**
     * fromJson fills this from the JSON key type, not childType.
     */
    public int childType; // 设备的次型号
    public String globalName; // 用户看到的名称
    public String deviceName; // 设备名称，此名称为第一路名称，对应插座一路的设备
    public String deviceName2; // 第二路设备名称，对应插座二路的设备
    public String imageName;// 图片名
    public String imageName2;// 图片名2
    public int orderNumber; // 排列顺序
    /**
     * The same spelling is used as the JSON key in fromJson; when the key is missing, optDouble
     * leaves NaN here.
     */
    public double longtitude; // 经度
    private double latitude; // 纬度
    private int operationType; // 操作类型
    private int isSynch; // 是否已同步
    private int isDeleted; // 是否被删除
    private String ip; // 设备局域网ip
    private int lockStatus; // 锁定状态
    private boolean udpOnline; // 设备udp是否在线
    private boolean tcpOnline; // 设备tcp是否在线
    private String currentVersion; // 设备所用版本
    private SunTimerOffset sunTimerOffset; // 日出日落的数据结构
    /**
     * Nothing in this class creates these lists, so they stay null until a setter or the Parcel
     * constructor fills them.
     */
    private List<Timer> alarmList; // 设备的闹钟片段
    private List<CountDown> countDownList; // 设备的倒计时片段
    private List<Timer> antiTheftList;// 设备的radio defense 防盗片段
    private EnergyParameter energy; // 设备的电能数据
    /**
     * The restart and power timers are single Timer objects, not lists, and are parcelled with
     * writeParcelable rather than as typed lists.
     */
    private Timer mRestartTimer;// 路由板的重启的闹钟片段
    private Timer mPowerTimer;// 路由板的断电的闹钟片段
    private int dimmerProgress; // 改变调光器灯的亮度
    /**
     * Zero means unset; getDimmerMaxValue replaces it with 100.
     */
    private int dimmerMaxValue;
    private int dimmerMinValue;
    private int dimmerCustomPercent1; // 为D8设置的比例1
    private int dimmerCustomPercent2; // 为D8设置的比例2
    private int bulbBrightness; // 改变LED灯的亮度
    private int bulbTempLevel; // 改变LED灯的色温
    private boolean isCheckBoxChecked; // 多选框是否被勾选
    private boolean isExpended; // expandListView的item是否展开，该值为true时，item展开

    /**
     * Created with two entries by the no-arg constructor; a Device rebuilt from a Parcel gets
     * whatever length was written instead.
     */
    private boolean[] openState; // 开关状态
    private boolean autoCloseState; // 自动关闭状态
    private boolean[] pushOpenState; // 推送状态，按照推送开关的标号，存储相应推送的状态
    private boolean[] isWaitForSwitch; // 是否正在等待继电器状态的确认

    private PIRInfo spotLightInfo; // spotlight的pir信息
    private int spotLightMode; // spotlight 的正常模式和感应模式
    private int spotLightPanicMode; // spotlight的恐慌模式
    private int reverseCountTime; // 程控电源控制被控电器响应时间
    private int reverseDirection; // 程控电源控制被控电器，响应判断指令。
    private int routerCheckTime; // 路由板检测间隔

    public String getMacAddr() {
        return macAddr;
    }

    public void setMacAddr(String macAddr) {
        this.macAddr = macAddr;
    }

    public String getCompanyCode() {
        return companyCode;
    }

    public void setCompanyCode(String companyCode) {
        this.companyCode = companyCode;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public int getChildType() {
        return childType;
    }

    public void setChildType(int childType) {
        this.childType = childType;
    }

    public String getGlobalName() {
        // Only the returned value falls back to the default label; the field itself is left as it
        // is, so writeToParcel still sends the raw value.
        return StringUtil.isEmpty(globalName) ? MApplication.getInstance()
                .getString(R.string.label_default_global_name) : globalName;
    }

    /**
     * Stores the raw value; a value StringUtil.isEmpty reports as empty makes getGlobalName return
     * the default label.
     */
    public void setGlobalName(String globalName) {
        this.globalName = globalName;
    }

    public String getDeviceName() {

        // A stored name is returned as is; otherwise deviceType picks the default resource in this
        // order: DA, DC, DD or D5 give the America socket name, D1 or D2 the module name, CF or CE
        // the router restart name, D8 the dimmer name, D9 the bulb name, D4 the spot light name,
        // and any other type, including null, the plain socket name. For example an empty name
        // with type D2 yields label_default_moudle_name.
        return StringUtil.isEmpty(deviceName) ? (("DA".equals(deviceType)
                || "DC".equals(deviceType) || "DD".equals(deviceType)
                || "D5".equals(deviceType)) ? MApplication
                .getInstance().getString(R.string.label_default_america_socket_name)
                : (("D1".equals(deviceType) || "D2".equals(deviceType)) ? MApplication.getInstance().getString(
                        R.string.label_default_moudle_name) : (("CF".equals(deviceType)
                        || "CE".equals(deviceType)) ? MApplication.getInstance().getString(
                        R.string.label_default_router_restart_name) : ("D8"
                        .equals(deviceType) ? MApplication.getInstance().getString(
                        R.string.label_default_dimmer_name)
                        : ("D9"
                                .equals(deviceType) ? MApplication.getInstance().getString(
                                R.string.label_default_bulb_name)
                                : ("D4"
                                        .equals(deviceType) ? MApplication.getInstance()
                                        .getString(R.string.label_default_spot_light) : MApplication
                                        .getInstance().getString(
                                                R.string.label_default_socket_name))))))) : deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceName2() {

        // An empty second name defaults by deviceType: D2 gives the second module name, DD the
        // second America socket name, and DB or any other type, including null,
        // label_default_socket_name2.
        return StringUtil.isEmpty(deviceName2) ? ("DB"
                .equals(deviceType) ? MApplication.getInstance().getString(
                R.string.label_default_socket_name2) : ("D2"
                .equals(deviceType) ? MApplication.getInstance().getString(
                R.string.label_default_moudle_name2)
                : ("DD".equals(deviceType) ? MApplication
                        .getInstance().getString(R.string.label_default_america_socket_name2)
                        : MApplication.getInstance().getString(
                                R.string.label_default_socket_name2)))) : deviceName2;
    }

    public void setDeviceName2(String deviceName2) {
        this.deviceName2 = deviceName2;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getImageName2() {
        return imageName2;
    }

    public void setImageName2(String imageName2) {
        this.imageName2 = imageName2;
    }

    public int getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(int orderNumber) {
        this.orderNumber = orderNumber;
    }

    public double getLongtitude() {
        return longtitude;
    }

    public void setLongtitude(double longtitude) {
        this.longtitude = longtitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public int getOperationType() {
        return operationType;
    }

    public void setOperationType(int operationType) {
        this.operationType = operationType;
    }

    public int getIsSynch() {
        return isSynch;
    }

    public void setIsSynch(int isSynch) {
        this.isSynch = isSynch;
    }

    public int getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(int isDeleted) {
        this.isDeleted = isDeleted;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getLockStatus() {
        return lockStatus;
    }

    public void setLockStatus(int lockStatus) {
        this.lockStatus = lockStatus;
    }

    public boolean isUdpOnline() {
        return udpOnline;
    }

    public void setUdpOnline(boolean udpOnline) {
        this.udpOnline = udpOnline;
    }

    public boolean isTcpOnline() {
        return tcpOnline;
    }

    public void setTcpOnline(boolean tcpOnline) {
        this.tcpOnline = tcpOnline;
    }

    public String getCurrentVersion() {
        return currentVersion;
    }

    public void setCurrentVersion(String currentVersion) {
        this.currentVersion = currentVersion;
    }

    public SunTimerOffset getSunTimerOffset() {
        return sunTimerOffset;
    }

    public void setSunTimerOffset(SunTimerOffset sunTimerOffset) {
        this.sunTimerOffset = sunTimerOffset;
    }

    public List<Timer> getAlarmList() {
        return alarmList;
    }

    public void setAlarmList(List<Timer> alarmList) {
        this.alarmList = alarmList;
    }

    public List<CountDown> getCountDownList() {
        return countDownList;
    }

    public void setCountDownList(List<CountDown> countDownList) {
        this.countDownList = countDownList;
    }

    public List<Timer> getAntiTheftList() {
        return antiTheftList;
    }

    public void setAntiTheftList(List<Timer> antiTheftList) {
        this.antiTheftList = antiTheftList;
    }

    public EnergyParameter getEnergy() {
        return energy;
    }

    public void setEnergy(EnergyParameter energy) {
        this.energy = energy;
    }

    public Timer getmRestartTimer() {
        return mRestartTimer;
    }

    public void setmRestartTimer(Timer mRestartTimer) {
        this.mRestartTimer = mRestartTimer;
    }

    public Timer getmPowerTimer() {
        return mPowerTimer;
    }

    public void setmPowerTimer(Timer mPowerTimer) {
        this.mPowerTimer = mPowerTimer;
    }

    public int getDimmerProgress() {
        return dimmerProgress;
    }

    public void setDimmerProgress(int dimmerProgress) {
        this.dimmerProgress = dimmerProgress;
    }

    public int getDimmerMaxValue() {
        // 未设置时默认为100
        if (dimmerMaxValue == 0) {
            // The default is written back into the field, so writeToParcel sends 100 once this
            // getter has run on a zero value, but 0 if it has not.
            dimmerMaxValue = 100;
        }
        return dimmerMaxValue;
    }

    public void setDimmerMaxValue(int dimmerMaxValue) {
        this.dimmerMaxValue = dimmerMaxValue;
    }

    public int getDimmerMinValue() {
        return dimmerMinValue;
    }

    public void setDimmerMinValue(int dimmerMinValue) {
        this.dimmerMinValue = dimmerMinValue;
    }

    public int getDimmerCustomPercent1() {
        return dimmerCustomPercent1;
    }

    public void setDimmerCustomPercent1(int dimmerCustomPercent1) {
        this.dimmerCustomPercent1 = dimmerCustomPercent1;
    }

    public int getDimmerCustomPercent2() {
        return dimmerCustomPercent2;
    }

    public void setDimmerCustomPercent2(int dimmerCustomPercent2) {
        this.dimmerCustomPercent2 = dimmerCustomPercent2;
    }

    public int getBulbBrightness() {
        return bulbBrightness;
    }

    public void setBulbBrightness(int bulbBrightness) {
        this.bulbBrightness = bulbBrightness;
    }

    public int getBulbTempLevel() {
        return bulbTempLevel;
    }

    public void setBulbTempLevel(int bulbTempLevel) {
        this.bulbTempLevel = bulbTempLevel;
    }

    public boolean isCheckBoxChecked() {
        return isCheckBoxChecked;
    }

    public void setCheckBoxChecked(boolean isCheckBoxChecked) {
        this.isCheckBoxChecked = isCheckBoxChecked;
    }

    public boolean isExpended() {
        return isExpended;
    }

    public void setExpended(boolean isExpended) {
        this.isExpended = isExpended;
    }

    public boolean isAutoCloseState() {
        return autoCloseState;
    }

    public void setAutoCloseState(boolean autoCloseState) {
        this.autoCloseState = autoCloseState;
    }

    /**
     * Returns the live array, not a copy, so writing an element changes this device's state
     * directly.
     */
    public boolean[] getOpenState() {
        return openState;
    }

    public void setOpenState(boolean[] openState) {
        this.openState = openState;
    }

    public boolean[] getPushOpenState() {
        return pushOpenState;
    }

    public void setPushOpenState(boolean[] pushOpenState) {
        this.pushOpenState = pushOpenState;
    }

    public boolean[] getIsWaitForSwitch() {
        return isWaitForSwitch;
    }

    public void setIsWaitForSwitch(boolean[] isWaitForSwitch) {
        this.isWaitForSwitch = isWaitForSwitch;
    }

    public int getSpotLightMode() {
        return spotLightMode;
    }

    public void setSpotLightMode(int spotLightMode) {
        this.spotLightMode = spotLightMode;
    }

    public int getSpotLightPanicMode() {
        return spotLightPanicMode;
    }

    public void setSpotLightPanicMode(int spotLightPanicMode) {
        this.spotLightPanicMode = spotLightPanicMode;
    }

    public PIRInfo getSpotLightInfo() {
        return spotLightInfo;
    }

    public void setSpotLightInfo(PIRInfo spotLightInfo) {
        this.spotLightInfo = spotLightInfo;
    }

    public int getReverseCountTime() {
        return reverseCountTime;
    }

    public void setReverseCountTime(int reverseCountTime) {
        this.reverseCountTime = reverseCountTime;
    }

    public int getReverseDirection() {
        return reverseDirection;
    }

    public void setReverseDirection(int reverseDirection) {
        this.reverseDirection = reverseDirection;
    }

    public int getRouterCheckTime() {
        return routerCheckTime;
    }

    public void setRouterCheckTime(int routerCheckTime) {
        this.routerCheckTime = routerCheckTime;
    }

    /**
     * Sets the two-entry arrays and flag defaults: push states start true, open and waiting states
     * false. The Parcel constructor does not call this one and takes every value from the stream
     * instead.
     */
    public Device() {
        openState = new boolean[] {
                false, false
        };
        autoCloseState = false;
        pushOpenState = new boolean[] {
                true, true
        };
        isWaitForSwitch = new boolean[] {
                false, false
        };
        isCheckBoxChecked = false;
        isExpended = false;
    }

    @Override
    public boolean equals(Object o) {

        // The result is true only when o is non-null, its MAC is non-empty by StringUtil.isEmpty
        // and it equals this device's macAddr; a device with MAC X equals another with MAC X even
        // when every other field differs. o is cast to Device without a type check, so a
        // non-Device argument throws ClassCastException.
        boolean result = false;

        if (o != null) {

            if (!StringUtil.isEmpty(((Device) o).getMacAddr())) {
                result = ((Device) o).getMacAddr().equals(macAddr);
            }
        }

        return result;
    }

    /**
     * 将Json字符串解析成List集合
     * 
     * @param json
     * @return list
     */
    public static List<Device> fromJson(String json) throws JSONException{

        // Returns an empty list, never null, when StringUtil.isEmptyJson rejects the text or it
        // holds no list array.
        List<Device> list = new ArrayList<Device>();

        if (!StringUtil.isEmptyJson(json)) {

            // new JSONObject throws JSONException on malformed text, which propagates to the
            // caller; optJSONArray returns null when list is absent or not an array.
            JSONArray arr = new JSONObject(json).optJSONArray("list");

            if (arr != null) {

                for (int i = 0; i < arr.length(); i++) {

                    // getJSONObject throws JSONException when an element is not an object, which
                    // ends the whole parse rather than skipping that entry.
                    JSONObject jo = arr.getJSONObject(i);

                    // Each entry starts from the no-arg constructor, so its switch arrays and
                    // flags take those defaults; only the thirteen fields set below come from
                    // JSON.
                    Device device = new Device();
                    // optString gives an empty string, optInt 0 and optDouble NaN for a missing
                    // key, so a single missing field does not fail the parse.
                    device.setMacAddr(jo.optString("macAddress"));
                    device.setCompanyCode(jo.optString("companyCode"));
                    device.setDeviceType(jo.optString("deviceType"));
                    device.setChildType(jo.optInt("type"));
                    device.setAuthCode(jo.optString("authCode"));
                    device.setGlobalName(jo.optString("globalName"));
                    device.setDeviceName(jo.optString("deviceName"));
                    device.setDeviceName2(jo.optString("deviceName2"));
                    device.setImageName(jo.optString("imageName"));
                    device.setImageName2(jo.optString("imageName2"));
                    device.setOrderNumber(jo.optInt("orderNumber"));
                    device.setLongtitude(jo.optDouble("longtitude"));
                    device.setLatitude(jo.optDouble("latitude"));

                    list.add(device);
                }
            }
        }

        return list;
    }

    @Override
    public int describeContents() {
        // Zero: the parcelled content carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the reads in the Parcel constructor exactly; every field is
        // stored raw, so the name getters' defaults are not applied here.
        dest.writeString(this.macAddr);
        dest.writeString(this.companyCode);
        dest.writeString(this.authCode);
        dest.writeString(this.deviceType);
        dest.writeInt(this.childType);
        dest.writeString(this.globalName);
        dest.writeString(this.deviceName);
        dest.writeString(this.deviceName2);
        dest.writeString(this.imageName);
        dest.writeString(this.imageName2);
        dest.writeInt(this.orderNumber);
        dest.writeDouble(this.longtitude);
        dest.writeDouble(this.latitude);
        dest.writeInt(this.operationType);
        dest.writeInt(this.isSynch);
        dest.writeInt(this.isDeleted);
        dest.writeString(this.ip);
        dest.writeInt(this.lockStatus);
        dest.writeByte(this.udpOnline ? (byte) 1 : (byte) 0);
        dest.writeByte(this.tcpOnline ? (byte) 1 : (byte) 0);
        dest.writeString(this.currentVersion);
        // Nested Parcelable objects are written with their class name so readParcelable can
        // rebuild them, and a null value is allowed.
        dest.writeParcelable(this.sunTimerOffset, flags);
        // Typed lists are written without class names, so the reads must use the matching CREATOR:
        // Timer for the alarm and anti-theft lists, CountDown for the countdown list.
        dest.writeTypedList(this.alarmList);
        dest.writeTypedList(this.countDownList);
        dest.writeTypedList(this.antiTheftList);
        dest.writeParcelable(this.energy, flags);
        dest.writeParcelable(this.mRestartTimer, flags);
        dest.writeParcelable(this.mPowerTimer, flags);
        dest.writeInt(this.dimmerProgress);
        dest.writeInt(this.dimmerMaxValue);
        dest.writeInt(this.dimmerMinValue);
        dest.writeInt(this.dimmerCustomPercent1);
        dest.writeInt(this.dimmerCustomPercent2);
        dest.writeInt(this.bulbBrightness);
        dest.writeInt(this.bulbTempLevel);
        // Boolean arrays carry their length, so a restored array keeps the sender's size rather
        // than the constructor's two entries.
        dest.writeBooleanArray(this.openState);
        dest.writeByte(this.autoCloseState ? (byte) 1 : (byte) 0);
        dest.writeBooleanArray(this.pushOpenState);
        dest.writeBooleanArray(this.isWaitForSwitch);
        // The checkbox and expanded flags are parcelled too, so a rebuilt Device keeps its list
        // display state.
        dest.writeByte(this.isCheckBoxChecked ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isExpended ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.spotLightInfo, flags);
        dest.writeInt(this.spotLightMode);
        dest.writeInt(this.spotLightPanicMode);
        dest.writeInt(this.reverseCountTime);
        dest.writeInt(this.reverseDirection);
        dest.writeInt(this.routerCheckTime);
    }

    protected Device(Parcel in) {
        this.macAddr = in.readString();
        this.companyCode = in.readString();
        this.authCode = in.readString();
        this.deviceType = in.readString();
        this.childType = in.readInt();
        this.globalName = in.readString();
        this.deviceName = in.readString();
        this.deviceName2 = in.readString();
        this.imageName = in.readString();
        this.imageName2 = in.readString();
        this.orderNumber = in.readInt();
        this.longtitude = in.readDouble();
        this.latitude = in.readDouble();
        this.operationType = in.readInt();
        this.isSynch = in.readInt();
        this.isDeleted = in.readInt();
        this.ip = in.readString();
        this.lockStatus = in.readInt();
        this.udpOnline = in.readByte() != 0;
        this.tcpOnline = in.readByte() != 0;
        this.currentVersion = in.readString();
        // Each nested object is read with its own class loader so the class named in the stream
        // can be found and created.
        this.sunTimerOffset = in.readParcelable(SunTimerOffset.class.getClassLoader());
        // Yields null when a null list was written, so the list getters can still return null
        // after unparcelling.
        this.alarmList = in.createTypedArrayList(Timer.CREATOR);
        this.countDownList = in.createTypedArrayList(CountDown.CREATOR);
        this.antiTheftList = in.createTypedArrayList(Timer.CREATOR);
        this.energy = in.readParcelable(EnergyParameter.class.getClassLoader());
        this.mRestartTimer = in.readParcelable(Timer.class.getClassLoader());
        this.mPowerTimer = in.readParcelable(Timer.class.getClassLoader());
        this.dimmerProgress = in.readInt();
        this.dimmerMaxValue = in.readInt();
        this.dimmerMinValue = in.readInt();
        this.dimmerCustomPercent1 = in.readInt();
        this.dimmerCustomPercent2 = in.readInt();
        this.bulbBrightness = in.readInt();
        this.bulbTempLevel = in.readInt();
        this.openState = in.createBooleanArray();
        this.autoCloseState = in.readByte() != 0;
        this.pushOpenState = in.createBooleanArray();
        this.isWaitForSwitch = in.createBooleanArray();
        this.isCheckBoxChecked = in.readByte() != 0;
        this.isExpended = in.readByte() != 0;
        this.spotLightInfo = in.readParcelable(PIRInfo.class.getClassLoader());
        this.spotLightMode = in.readInt();
        this.spotLightPanicMode = in.readInt();
        this.reverseCountTime = in.readInt();
        this.reverseDirection = in.readInt();
        this.routerCheckTime = in.readInt();
    }

    /**
     * Lets Android and parcel helpers rebuild Device objects and arrays through the protected
     * Parcel constructor.
     */
    public static final Creator<Device> CREATOR = new Creator<Device>() {
        public Device createFromParcel(Parcel source) {
            return new Device(source);
        }

        public Device[] newArray(int size) {
            return new Device[size];
        }
    };
}
