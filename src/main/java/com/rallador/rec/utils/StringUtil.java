package com.rallador.rec.utils;

import com.rallador.rec.netlib.util.CommonUtils;

import java.util.regex.Pattern;

/**
 * String checks used by the screens. The empty, JSON and MD5 helpers are those of the network
 * library's CommonUtils, so both sides hash and test alike.
 */
public final class StringUtil {

    // The same patterns the sign-up screen gives its field validators.
    private static final Pattern USERNAME = Pattern.compile("[0-9a-zA-Z_]{6,40}");
    private static final Pattern PASSWORD = Pattern.compile("[0-9a-zA-Z]{6,12}");
    private static final Pattern EMAIL = Pattern.compile("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}");

    public static boolean isEmpty(String str) {
        return CommonUtils.isEmpty(str);
    }

    public static boolean isEmptyJson(String json) {
        return CommonUtils.isEmptyJson(json);
    }

    public static String encodeMD5(String str) {
        return CommonUtils.encodeMD5(str);
    }

    public static boolean isValidUsername(String username) {
        return username != null && USERNAME.matcher(username).matches();
    }

    public static boolean isValidPassword(String password) {
        return password != null && PASSWORD.matcher(password).matches();
    }

    public static boolean isValidEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    /**
     * "001122aabbcc" gives "00:11:22:AA:BB:CC". Anything not 12 characters long is returned as it
     * is.
     */
    public static String formatMac(String mac) {
        if (mac == null || mac.length() != 12) {
            return mac;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 12; i += 2) {
            if (i > 0) {
                sb.append(':');
            }
            sb.append(mac.substring(i, i + 2));
        }
        return sb.toString().toUpperCase();
    }
}
