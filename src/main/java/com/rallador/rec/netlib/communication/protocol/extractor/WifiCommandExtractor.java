/*
 * Builds 64-bit keys that pair a command with a device. Bytes 11 and 12 of the command fill the
 * top 16 bits, and the low 48 bits of the MAC address fill the rest. Request and response keys are
 * computed the same way, so a response yields the same key as its request when both carry the same
 * two bytes and MAC.
 */
package com.rallador.rec.netlib.communication.protocol.extractor;

public class WifiCommandExtractor {
    /**
     * Returned when the command is null or shorter than 16 bytes.
     */
    public static final long INVALID_KEY = Long.MIN_VALUE;

    /**
     * 根据请求包生成key：
     * 第12、13个字节放在高16位，mac地址的低48位放在低48位
     */
    public static long extractRequestKey(long configuredMacAddress, byte[] requestCommand) {
        long extractedKey = INVALID_KEY;
        if (requestCommand != null && requestCommand.length >= 16) {
            extractedKey =
                    ((long)(requestCommand[11] & 0xFF) << 56) |//第12个字节左移56位
                            ((long)(requestCommand[12] & 0xFF) << 48) |//第13个字节左移48位
                            (0x0000FFFFFFFFFFFFL & configuredMacAddress);//取mac地址的低48位
        }
        return extractedKey;
    }


    public static long extractResponseKey(long deviceMacAddress, byte[] responseCommand) {
        // The layout matches the request key: bytes 0x12, 0x34 and MAC 0xAABBCCDDEEFF give
        // 0x1234AABBCCDDEEFF.
        long extractedKey = INVALID_KEY;
        if (responseCommand != null && responseCommand.length >= 16) {
            extractedKey = ((long)(responseCommand[11] & 0xFF) << 56)
                    | ((long)(responseCommand[12] & 0xFF) << 48)
                    |(0x0000FFFFFFFFFFFFL & deviceMacAddress);
        }
        return extractedKey;
    }
}
