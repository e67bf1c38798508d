/*
 * Wi-Fi protocol constants built on GeneralProtocol: the load-balancing server host and TCP port,
 * a UDP port, a fixed 8-byte code that goes with the join-work-server command, the manufacturer
 * code, device type codes and command codes. DeviceProtocol extends this class with device-level
 * commands, and WifiDevice.isDimming compares against two of the device types declared here.
 */
package com.rallador.rec.netlib.communication.protocol;

public class WifiProtocol extends GeneralProtocol {

    private static final String TAG = WifiProtocol.class.getSimpleName();

    public static final String PAYLOAD_BALANCE_SERVER_DOMAIN = "balance-server.example";
    public static final int PAYLOAD_BALANCE_SERVER_TCP_PORT = 33491;

    public static final int UDP_PORT = 18530;

    public static final byte[] JOIN_WORK_SERVER_CODE = new byte[]{
            0x00, 0x00, 0x01, 0x5B, (byte) 0x8F, (byte) 0xF1, 0x3B, 0x43
    };


    // 企业码
    public static final byte MANUFACTURER_CODE = 0x02;


    // 设备类型
    public static final byte DEVICE_TYPE_101 = (byte) 0xd1;
    public static final byte DEVICE_TYPE_102 = (byte) 0xd2;

    /**
     * The 20x family; WifiDevice.isDimming treats 205 and 206 as dimming devices.
     */
    public static final byte DEVICE_TYPE_201 = (byte) 0xa1;
    public static final byte DEVICE_TYPE_202 = (byte) 0xa2;
    public static final byte DEVICE_TYPE_203 = (byte) 0xa3;
    public static final byte DEVICE_TYPE_204 = (byte) 0xa4;
    public static final byte DEVICE_TYPE_205 = (byte) 0xa5;
    public static final byte DEVICE_TYPE_206 = (byte) 0xa6;

    // 命令
    public static final byte CMD_QUERY_DEVICE_ONLINE = (byte) 0x83;
    public static final byte CMD_GET_WORK_SERVER = (byte) 0x81;
    public static final byte CMD_JOIN_WORK_SERVER = (byte) 0x82;
    public static final byte CMD_HEART_BEAT = 0x61;
    /**
     * Kept so existing references still compile; the deprecation marks it for no new use.
     */
    @Deprecated
    public static final byte CMD_CHECK_LATEST_WIFI_FIRMWARE_VERSION = (byte) 0x85;
    public static final byte CMD_UPDATE_FIRMWARE = 0x63;
    public static final byte CMD_FIND_WIFI_DEVICE = 0x23;
    public static final byte CMD_DEVICE_LOCK_UNLOCK = 0x24;
    public static final byte CMD_WIFI_CONFIG_EVENT = 0x64;

    public static final byte CMD_WIFI_GROUP_EVENT = (byte) 0x88;
    public static final byte CMD_WIFI_ONLINE_EVENT = (byte) 0x84;
    public static final byte CMD_SUBSCRIBE_EVENT = (byte) 0x86;
    public static final byte CMD_GET_WIFI_INFO = (byte) 0x62;
    /**
     * DeviceProtocol declares a constant with the same name and value that hides this one when
     * read through that subclass.
     */
    public static final byte CMD_RESET_SOCKET = 0x14;
}
