package com.rallador.rec.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.rallador.rec.MApplication;
import com.rallador.rec.netlib.communication.network.util.NetUtil;

/**
 * Screen size and network helpers. IPv4 addresses as int are in the byte order WifiInfo uses:
 * the first number of "a.b.c.d" in the lowest byte.
 */
public final class AppUtil {

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * SSID of the joined Wi-Fi without the surrounding quotes, "" when there is none.
     */
    public static String getSSID(Context context) {
        return NetUtil.getSSID(context);
    }

    public static int getPhoneIpAddress() {
        return NetUtil.getLocalIpv4Address(MApplication.getInstance());
    }

    public static int getBroadCastAddress() {
        return NetUtil.getBroadcastAddress(MApplication.getInstance());
    }

    /**
     * The int (or long) form back to "a.b.c.d".
     */
    public static String formatIp(long ip) {
        return NetUtil.convertIpAddress(NetUtil.intToIpv4Bytes((int) ip));
    }

    /**
     * "a.b.c.d" to its int form; 0 when the text is no IPv4 address.
     */
    public static int ipToInt(String ip) {
        if (ip == null) {
            return 0;
        }
        String[] parts = ip.trim().split("\\.");
        if (parts.length != 4) {
            return 0;
        }
        byte[] bytes = new byte[4];
        try {
            for (int i = 0; i < 4; i++) {
                int part = Integer.parseInt(parts[i]);
                if (part < 0 || part > 255) {
                    return 0;
                }
                bytes[i] = (byte) part;
            }
        } catch (NumberFormatException e) {
            return 0;
        }
        return NetUtil.ipv4BytesToInt(bytes);
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
