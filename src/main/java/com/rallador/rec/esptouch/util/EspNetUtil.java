/*
 * Turns a hex BSSID written with colons or hyphens into bytes, one per group.
 */
package com.rallador.rec.esptouch.util;

public class EspNetUtil {

    /**
     * "aa:bb:cc:dd:ee:ff" (or "-" separated) to its 6 bytes.
     */
    public static byte[] parseBssid2bytes(String bssid) {
        // The result has one byte per group, not a fixed six. For example, "0a-ff" gives {10, -1},
        // because 255 cast to byte is -1.
        String[] parts = bssid.split("[:-]");
        byte[] result = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) {
            result[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return result;
    }
}
