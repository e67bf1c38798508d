/*
 * Holds one lighting group: its id, name, image, order, pin, brightness, temperature, on/off state
 * and member Device list, plus sync, deletion and edit-operation markers. The getters and setters
 * share these fields without any checks. writeToParcel and the Parcel constructor must agree on
 * one fixed order of ten values, and subDevices is read back through Device.CREATOR. equals
 * compares groups by groupId only.
 */
package com.rallador.rec.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.rallador.rec.utils.StringUtil;

import java.util.ArrayList;

public class Group implements Parcelable {

    /**
     * Allowed groupFunctionType codes; nothing checks them, so setGroupFunctionType stores any
     * int.
     */
    public static final int RL_GROUP_FUNCTION_TYPE_SWITCH = 0;
    public static final int RL_GROUP_FUNCTION_TYPE_SWITCH_AND_BRIGHTNESS = 1;
    public static final int RL_GROUP_FUNCTION_TYPE_SWITCH_AND_BRIGHTNESS_AND_TEMPRATURE = 2;

    private int groupFunctionType; // 取值见 RL_GROUP_FUNCTION_TYPE_* 常量
    private String groupId;
    private int groupType; // 分组类型,0代表白灯，1代表RGB灯
    private String groupName;
    private String groupImage;
    private int orderNumber;
    private int pin;
    private int brightness;
    private int temprature;
    private boolean openState;
    private ArrayList<Device> subDevices;
    /**
     * Codes 1 to 3 equal Operation.TYPE_CREATE, TYPE_UPDATE and TYPE_DELETE.
     */
    private int operationType; // 0代表正常版本的多设备控制，1代表新建，2代表更新，3代表删除
    private boolean isCheckBoxChecked = false;

    private int isSynch;// 0代表不同步，1代表同步
    private int isDeleted;// 0代表没有删除，1代表已删除


    public Group() {
    }

    /**
     * Reads the values in exactly the order writeToParcel writes them. groupType, operationType,
     * isSynch, isDeleted and the checkbox flag are not in the parcel, so a rebuilt group has them
     * at 0 or false.
     */
    protected Group(Parcel in) {
        groupFunctionType = in.readInt();
        groupId = in.readString();
        groupName = in.readString();
        groupImage = in.readString();
        orderNumber = in.readInt();
        pin = in.readInt();
        brightness = in.readInt();
        temprature = in.readInt();
        // Decodes the 1 or 0 written for openState; any nonzero int gives true.
        openState = in.readInt() != 0;
        subDevices = in.createTypedArrayList(Device.CREATOR);
    }

    public static final Creator<Group> CREATOR = new Creator<Group>() {
        @Override
        public Group createFromParcel(Parcel in) {
            return new Group(in);
        }

        @Override
        public Group[] newArray(int size) {
            return new Group[size];
        }
    };

    public int getGroupFunctionType() {
        return groupFunctionType;
    }

    public void setGroupFunctionType(int groupFunctionType) {
        this.groupFunctionType = groupFunctionType;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public int getGroupType() {
        return groupType;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupImage() {
        return groupImage;
    }

    public void setGroupImage(String groupImage) {
        this.groupImage = groupImage;
    }

    public int getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(int orderNumber) {
        this.orderNumber = orderNumber;
    }

    public int getPin() {
        return pin;
    }

    public void setPin(int pin) {
        this.pin = pin;
    }

    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public int getTemprature() {
        return temprature;
    }

    public void setTemprature(int temprature) {
        this.temprature = temprature;
    }

    public boolean isOpenState() {
        return openState;
    }

    public void setOpenState(boolean openState) {
        this.openState = openState;
    }

    /**
     * A null list yields a new empty list that is not kept. Adding to the result of this call
     * therefore does not attach devices to the group; use setSubDevices for that.
     */
    public ArrayList<Device> getSubDevices() {
        return subDevices == null ? new ArrayList<>() : subDevices;
    }

    public void setSubDevices(ArrayList<Device> subDevices) {
        this.subDevices = subDevices;
    }

    public boolean isCheckBoxChecked() {
        return isCheckBoxChecked;
    }

    public void setCheckBoxChecked(boolean checkBoxChecked) {
        isCheckBoxChecked = checkBoxChecked;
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

    @Override
    public boolean equals(Object obj) {
        // Two groups are equal only when the argument's groupId is non-empty and equal to this
        // one's. If StringUtil.isEmpty reports the argument's id empty, the result is false, so
        // two groups with empty ids never match.
        boolean result = false;
        if (obj != null) {
            Group group = (Group) obj;
            if (!StringUtil.isEmpty(group.getGroupId())) {
                result = group.getGroupId().equals(this.groupId);
            }
        }
        return result;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must stay in step with the Parcel constructor, since values are read back
        // by position. Adding a field on one side only shifts every later read.
        dest.writeInt(groupFunctionType);
        dest.writeString(groupId);
        dest.writeString(groupName);
        dest.writeString(groupImage);
        dest.writeInt(orderNumber);
        dest.writeInt(pin);
        dest.writeInt(brightness);
        dest.writeInt(temprature);
        dest.writeInt(openState ? 1 : 0);
        // writeTypedList uses each Device's own writeToParcel, and the constructor restores the
        // devices with createTypedArrayList.
        dest.writeTypedList(subDevices);
    }

}
