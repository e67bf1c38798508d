package com.rallador.rec.netlib.communication.network.util;

import java.util.Arrays;

/**
 * Static helpers that print bytes as uppercase hex, two digits per byte.
 */
public class ByteBitUtil {
    private static final String TAG = ByteBitUtil.class.getSimpleName();
    private static final char[] HEX_CHARACTERS = "0123456789ABCDEF".toCharArray();

    /**
     * Byte数组转换成十六进制字符串
     *
     * @param src 源Byte数组
     * @param hasPrefix 是否需要前缀0x
     * @return 成功返回转换后的数据,失败返回null
     */
    public static String byteArrayToHexString(byte[] src, boolean hasPrefix) {
        return src == null ? null : byteArrayToHexString(src, 0, src.length, hasPrefix);
    }

    /**
     * Byte数组转换成十六进制字符串
     *
     * @param src 源Byte数组
     * @param hasPrefix 是否需要前缀0x
     * @param partitions 需要在其后添加分隔符'|'的字节下标
     * @return 成功返回转换后的数据,失败返回null
     */
    public static String byteArrayToHexString(byte[] src, boolean hasPrefix, int[] partitions) {
        return src == null ? null : byteArrayToHexString(src, 0, src.length, hasPrefix, partitions);
    }

    /**
     * Byte数组转换成十六进制字符串, 从源数组offset位置开始，连续转换count个字节。
     * 以每两个十六进制数字显示一个字节的方式进行显示。
     *
     * @param src 源Byte数组
     * @param offset 源数组的偏移量
     * @param count 待转换的字节个数
     * @param hasPrefix 是否需要前缀0x
     * @return 成功返回转换后的数据, 失败返回NULL
     *         从offset起共计count个字节的数据的十六进制显示形式
     */
    public static String byteArrayToHexString(byte[] src, int offset, int count, boolean hasPrefix) {
        return byteArrayToHexString(src, offset, count, hasPrefix, null);
    }

    /**
     * Byte数组转换成十六进制字符串, 从源数组offset位置开始，连续转换count个字节。
     * 以每两个十六进制数字显示一个字节的方式进行显示。
     *
     * @param src 源Byte数组
     * @param offset 源数组的偏移量
     * @param count 待转换的字节个数
     * @param hasPrefix 是否需要前缀0x
     * @param partitions 需要在其后添加分隔符'|'的字节下标
     * @return 成功返回转换后的数据, 失败返回NULL
     *         从offset起共计count个字节的数据的十六进制显示形式
     */
    public static String byteArrayToHexString(byte[] src, int offset, int count, boolean hasPrefix, int[] partitions) {
        // (offset | count) < 0 is true when either value is negative. Null or out-of-range input
        // returns null, and count 0 returns "".
        if (null == src || (offset | count) < 0 || offset + count > src.length) {
            return null;
        } else if (0 == count) {
            return "";
        }
        int index = -1;
        if (null != partitions) {
            // This sorts the caller's array in place, so partitions can be matched in one forward
            // pass. Entries are indices into src, not positions relative to offset.
            Arrays.sort(partitions);
            index = 0;
        }
        // With the prefix, 3 bytes give "0x01 0x02 0x03", which is 14 chars, or 5 * 3 - 1.
        StringBuilder sb = new StringBuilder(hasPrefix ? (5 * count - 1) : (2 * count));
        for (int i = offset; i < offset + count; i ++) {
            if (hasPrefix) {
                sb.append((i == offset) ? "0x" : " 0x");
            } else {
                sb.append((i == offset) ? "" : " ");
            }
            // High nibble first, then low: 0xA7 prints "A7".
            sb.append(HEX_CHARACTERS[(src[i] & 0xF0) >>> 4])
              .append(HEX_CHARACTERS[(src[i] & 0x0F)]);
            // index stays -1 when partitions is null, which turns the '|' separators off.
            if (index >= 0 && index < partitions.length && i == partitions[index]) {
                sb.append("|");
                index ++;
            }
        }
        return sb.toString();
    }

    /**
     * 将一个字节值转换为十六进制字符串表示形式
     *
     * @param b 需要转换的单字节数据
     * @return Byte的十六进制表示形式, 大写
     */
    public static String byteToHexString(byte b) {
        return byteToHexString(b, true);
    }

    /**
     * 将一个字节值转换为十六进制字符串表示形式
     *
     * @param b 需要转换的单字节数据
     * @param hasPrefix 是否需要前缀0x
     * @return Byte的十六进制表示形式, 大写
     */
    public static String byteToHexString(byte b, boolean hasPrefix) {
        StringBuilder sb = new StringBuilder(hasPrefix ? 4 : 2);
        if (hasPrefix) {
            sb.append("0x");
        }
        return sb.append(HEX_CHARACTERS[(b & 0xF0) >>> 4]).append(HEX_CHARACTERS[(b & 0x0F)]).toString();
    }
}
