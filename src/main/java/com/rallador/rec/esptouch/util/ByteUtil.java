package com.rallador.rec.esptouch.util;

import java.io.UnsupportedEncodingException;

public class ByteUtil {

    /**
     * UTF-8 bytes of the text; no bytes for null (an open network has no password).
     */
    public static byte[] getBytesByString(String string) {
        if (string == null) {
            return new byte[0];
        }
        try {
            return string.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
