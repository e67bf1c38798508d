package com.rallador.rec.netlib.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

/**
 * Small string helpers shared by the network library and the cloud API.
 */
public final class CommonUtils {

    private static final Pattern MAC = Pattern.compile("[0-9a-fA-F]{12}");

    private CommonUtils() {
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * True for null or empty text, text that is no JSON object, and an object without keys.
     */
    public static boolean isEmptyJson(String json) {
        if (isEmpty(json)) {
            return true;
        }
        try {
            return new JSONObject(json).length() == 0;
        } catch (JSONException e) {
            return true;
        }
    }

    /**
     * 32 lower-case hex digits of the MD5 of the UTF-8 text; "" for null.
     */
    public static String encodeMD5(String str) {
        if (str == null) {
            return "";
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Garbled text: it holds the replacement character U+FFFD or control characters other than
     * tab, line feed and carriage return.
     */
    public static boolean isMessyCode(String str) {
        if (str == null) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c == '\uFFFD') {
                return true;
            }
            if (Character.isISOControl(c) && c != '\t' && c != '\n' && c != '\r') {
                return true;
            }
        }
        return false;
    }

    /**
     * A MAC address as the cloud keeps it: 12 hex digits, no separators.
     */
    public static boolean isValidMac(String mac) {
        return mac != null && MAC.matcher(mac).matches();
    }

    /**
     * Last path segment of a URL, without query: ".../files/app-1.0.apk?x=1" gives "app-1.0.apk".
     */
    public static String getFilename(String url) {
        if (url == null) {
            return null;
        }
        int end = url.indexOf('?');
        String path = end >= 0 ? url.substring(0, end) : url;
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
