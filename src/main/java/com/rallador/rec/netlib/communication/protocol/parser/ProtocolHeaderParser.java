/*
 * Decodes the header at the start of each protocol packet into a ProtocolHeader value object,
 * which WifiResponseParser reads before it dispatches on the command byte. Multi-byte fields are
 * big-endian. Parsing returns null when the packet is null, when it is shorter than
 * GeneralProtocol.HEADER_LENGTH, or when its declared content length exceeds the bytes left. A
 * wrong version byte is only logged.
 */
package com.rallador.rec.netlib.communication.protocol.parser;

import android.util.Log;

import com.rallador.rec.netlib.communication.network.util.NetUtil;
import com.rallador.rec.netlib.communication.protocol.GeneralProtocol;

import java.util.Arrays;

public class ProtocolHeaderParser {
    private static final String TAG = ProtocolHeaderParser.class.getSimpleName();

    /**
     * Returns a filled header, or null after logging a warning.
     */
    protected static ProtocolHeader parseProtocolHeader(byte[] packet) {
        ProtocolHeader protocolHeader = null;

        //协议头：1字节版本，1字节属性，6字节mac地址，2字节内容长度，2字节协议索引，1字节公司代码，1字节机种代码，2字节认证代码
        if (packet != null && packet.length >= GeneralProtocol.HEADER_LENGTH) {
            // A mismatched version is logged, but the header is still parsed.
            if (packet[0] != GeneralProtocol.PROTOCOL_VERSION) {//首字节为协议版本
                Log.w(TAG, "Wrong Protocol Version.");
            }
            final int contentLength = ((packet[8] & 0xFF) << 8) | (packet[9] & 0xFF);//第9和第10个字节为内容长度
            // The check counts from index 9, so a 20-byte packet accepts a content length of at
            // most 11; a longer declared length leaves the result null.
            if (contentLength > packet.length - 9) {//内容长度超过包中剩余的字节，报错
                Log.w(TAG, "Packet content is incomplete.");
            } else {
                protocolHeader = new ProtocolHeader();
                protocolHeader.response = (packet[1] & 0b0000_0010) != 0;//1号字节的第2位是属性区分0是请求,1是响应
                protocolHeader.contentLength = contentLength;
                protocolHeader.wifiLocked = (packet[1] & 0b0000_0100) != 0;//1号字节的第3位0 UNLOCK-----1 LOCK
                // Bytes 2 to 7 are the six MAC bytes, packed into a long by NetUtil.
                protocolHeader.macAddress = NetUtil.macAddressBytesToLong(Arrays.copyOfRange(packet, 2, 8));//MacAddress
                protocolHeader.protocolIndex = ((packet[10] & 0xFF) << 8) | (packet[11] & 0xFF);//通信协议索引
                protocolHeader.companyCode = packet[12];   //公司码
                protocolHeader.deviceType = packet[13];//机种码
                protocolHeader.authCode = ((packet[14] & 0xFF) << 8) | (packet[15] & 0xFF);//认证码
            }
        } else {
            Log.w(TAG, "Packet header is incomplete.");
        }

        return protocolHeader;
    }

    /**
     * Plain holder whose package-private fields are read directly by parsers in this package; it
     * does no validation of its own.
     */
    protected static class ProtocolHeader {
        boolean response;
        boolean wifiLocked;
        int     contentLength;
        long    macAddress;
        int     protocolIndex;
        byte    companyCode;
        byte    deviceType;
        int     authCode;
    }
}
