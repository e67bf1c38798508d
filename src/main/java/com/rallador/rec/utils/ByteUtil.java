package com.rallador.rec.utils;

/**
 * Bit and byte helpers: the weekday mask of timers and the four-byte group pin.
 */
public final class ByteUtil {

    /**
     * Whether bit index (0 = lowest) of b is set.
     */
    public static boolean getBit(byte b, int index) {
        return ((b >> index) & 0x01) == 1;
    }

    /**
     * "10000001" gives (byte) 0x81. The string holds up to eight binary digits, highest bit first.
     */
    public static byte parseBinaryString(String binary) {
        return (byte) Integer.parseInt(binary, 2);
    }

    /**
     * Four bytes, the first the highest: {0, 0x28, 0xBC, 0} gives 0x0028BC00.
     */
    public static int bytes2Int(byte[] b) {
        return ((b[0] & 0xff) << 24) | ((b[1] & 0xff) << 16) | ((b[2] & 0xff) << 8) | (b[3] & 0xff);
    }

    /**
     * The inverse of bytes2Int.
     */
    public static byte[] int2ByteArray(int value) {
        return new byte[]{
                (byte) ((value >> 24) & 0xff),
                (byte) ((value >> 16) & 0xff),
                (byte) ((value >> 8) & 0xff),
                (byte) (value & 0xff)};
    }
}
