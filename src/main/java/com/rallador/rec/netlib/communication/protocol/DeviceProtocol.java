/*
 * Device-level command codes, extending WifiProtocol so the connection commands and device types
 * can be reached through this class as well. Most features come as set, query and delete codes
 * (GPIO state, timer, countdown, max on time), followed by location, group state, reset, firmware
 * update reply, restore, a server error event and dimming commands.
 */
package com.rallador.rec.netlib.communication.protocol;

public class DeviceProtocol extends WifiProtocol {

    private static final String TAG = DeviceProtocol.class.getSimpleName();

    // 协议命令
    public static final byte CMD_SET_GPIO_STATE = 0x01;
    public static final byte CMD_QUERY_GPIO_STATE = 0x02;
    public static final byte CMD_GPIO_STATE_EVENT = 0x03;

    public static final byte CMD_SET_TIMER = 0x04;
    public static final byte CMD_QUERY_TIMER = 0x05;
    public static final byte CMD_DELETE_TIMER = 0x06;

    public static final byte CMD_SET_COUNTDOWN = 0x07;
    public static final byte CMD_QUERY_COUNTDOWN = 0x08;
    public static final byte CMD_DELETE_COUNTDOWN = 0x09;

    public static final byte CMD_SET_MAX_ON = 0x0a;
    public static final byte CMD_QUERY_MAX_ON = 0x0b;
    public static final byte CMD_DELETE_MAX_ON = 0x0c;

    public static final byte CMD_QUERY_ELECTRICAL_STATE = 0x0d;

    public static final byte CMD_SET_DEVICE_LOCATION = 0x0f;
    public static final byte CMD_QUERY_DEVICE_LOCATION = 0x10;

    public static final byte CMD_SET_DEVICE_GROUP_STATE = 0x11;
    public static final byte CMD_QUERY_DEVICE_GROUP_STATE = 0x12;

    /**
     * Same value as WifiProtocol.CMD_RESET_SOCKET, which this constant hides when read through
     * DeviceProtocol.
     */
    public static final byte CMD_RESET_SOCKET = 0x14;

    public static final byte CMD_FIRMWARE_UPDATE_RESPONSE = 0x15;

    public static final byte CMD_DEVICE_RESTORE = 0x16;

    public static final byte CMD_SERVER_ERROR_EVENT = (byte)0xee;

    // 调光设备命令
    public final static byte CMD_DIMMING_BRIGHTNESS_EVENT = (byte) 0xc2;
    /**
     * The dimming codes do not follow set, query, event order: the event is 0xc2, set is 0xc3 and
     * query is 0xc4; WifiDevice.isDimming picks out the device types that use them.
     */
    public final static byte CMD_QUERY_DIMMING_BRIGHTNESS = (byte) 0xc4;
    public final static byte CMD_SET_DIMMING_BRIGHTNESS = (byte) 0xc3;

}
