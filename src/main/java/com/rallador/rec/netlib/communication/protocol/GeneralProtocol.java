/*
 * Base constants for the protocol classes: the version byte and the frame layout sizes that
 * WifiProtocol and DeviceProtocol inherit.
 */
package com.rallador.rec.netlib.communication.protocol;

public class GeneralProtocol {

    private static final String TAG = GeneralProtocol.class.getSimpleName();

    // 协议版本号
    public static final byte PROTOCOL_VERSION = 0x01;

    // 数据包头部长度（16字节）
    public static final int HEADER_LENGTH = 16;

    // 数据帧正文起始位置
    public static final int FRAME_CONTENT_OFFSET = 9;

}
