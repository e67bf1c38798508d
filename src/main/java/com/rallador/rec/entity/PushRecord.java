/*
 * Holds one push notification record for a device: its mac, protocol index, address code, push id,
 * position, command, text, timestamp, read flag, display name and list checkbox state. It is
 * Serializable, so all these instance fields, the checkbox flag included, go through Java
 * serialization. The EVENT_ constants give sixteen event codes from 0 to 15. Records are equal
 * when they share mac and pushTime.
 */
package com.rallador.rec.entity;

import com.rallador.rec.utils.StringUtil;

import java.io.Serializable;

public class PushRecord implements Serializable {

    /**
     * Sixteen event codes numbered 0 to 15 in steps of one. Open and close variants sit on
     * adjacent numbers, for example timer open 0 and timer close 1.
     */
    public static final int EVENT_TIMER_OPEN = 0;
    public static final int EVENT_TIMER_CLOSE = 1;
    public static final int EVENT_COUNT_DOWN_OPEN = 2;
    public static final int EVENT_COUNT_DOWN_CLOSE = 3;
    public static final int EVENT_ANTI_THIEF_OPEN = 4;
    public static final int EVENT_ANTI_THIEF_CLOSE = 5;
    public static final int EVENT_DEVICE_OPEN = 6;
    public static final int EVENT_DEVICE_CLOSE = 7;
    public static final int EVENT_DEVICE_ONLINE = 8;
    public static final int EVENT_DEVICE_OFFLINE = 9;
    public static final int EVENT_FIRMWARE_UPDATE_SUCCESS = 10;
    public static final int EVENT_FIRMWARE_UPDATE_FAIL = 11;
    public static final int EVENT_PIR_SENSOR_TRIGGER = 12;
    public static final int EVENT_PIR_DUSK_TRIGGER = 13;
    public static final int EVENT_ROUTER_RESTART = 14;
    public static final int EVENT_ROUTER_RESTART_SUCCESS = 15;


    private static final String TAG = "PushRecord";

    private int id;
    private String mac;
    private int protocolIndex;
    private String addressCode;
    private int pushId;
    private int position;
    private int cmd;
    private String pushContent;
    /**
     * Together with mac, pushTime forms the identity used by equals; when the argument's pushTime
     * is 0, equals returns false.
     */
    private long pushTime;
    private int isRead;// 0表示未读，1表示已读
    private boolean isCheckBoxChecked = false;
    private String name;


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public int getProtocolIndex() {
        return protocolIndex;
    }

    public void setProtocolIndex(int protocolIndex) {
        this.protocolIndex = protocolIndex;
    }

    public String getAddressCode() {
        return addressCode;
    }

    public void setAddressCode(String addressCode) {
        this.addressCode = addressCode;
    }

    public int getPushId() {
        return pushId;
    }

    public void setPushId(int pushId) {
        this.pushId = pushId;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public String getPushContent() {
        return pushContent;
    }

    public void setPushContent(String pushContent) {
        this.pushContent = pushContent;
    }

    public long getPushTime() {
        return pushTime;
    }

    public void setPushTime(long pushTime) {
        this.pushTime = pushTime;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public boolean isCheckBoxChecked() {
        return isCheckBoxChecked;
    }

    public void setCheckBoxChecked(boolean checkBoxChecked) {
        isCheckBoxChecked = checkBoxChecked;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object obj) {
        // Equal only when the argument has a non-empty mac and a nonzero pushTime and both match
        // this record. For example, two records for the same mac with pushTime 0 are never equal,
        // and neither are two with equal times but different macs. Other fields, such as isRead or
        // pushId, do not take part.
        boolean result = false;
        if (obj != null) {
            PushRecord record = (PushRecord) obj;
            if (!StringUtil.isEmpty(record.getMac()) &&
                    record.getPushTime() != 0) {
                result = record.getMac().equals(this.mac) &&
                        record.getPushTime() == pushTime;
            }
        }
        return result;
    }
}
