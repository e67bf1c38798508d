package com.rallador.rec.netlib.communication.network.util;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.Enumeration;

/**
 * 网络工具类, 主要包括IPv4地址与 int、byte[] 的互相转换,<br>
 * 由 {@code MacAddress} 的 char[] 表示转换至 long 表示形式及反推,<br>
 * 以及转换成 MacAddress 类, String 等形式.<br>
 */
public final class NetUtil {
    public static final int DEFAULT_BROADCAST_IPV4 = 0xffffffff;
    public static final int DEFUALT_NETMASK = 0x00ffffff;
    public static final int LOOPBACK_IPV4 = 0x0100007f;
    private static final String TAG = "NetUtil";

    /**
     * 根据系统状态返回本机地址所分配到的 IPv4 地址整型表示.<br>
     * 此值在系统没有分配地址前为127.0.0.1对应的正整型.
     *
     * @param context 应用程序上下文对象
     * @return 本机 IPv4 地址所对应的正整数形式
     */
    public static int getLocalIpv4Address(Context context) {
        WifiManager wManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wManager.getConnectionInfo();
        // Without connection info this yields LOOPBACK_IPV4, whose low-order byte holds 127.
        return (null == info) ? LOOPBACK_IPV4 : info.getIpAddress();
    }

    /**
     * 返回本机网络接口地址所分配到的 IPv4 广播地址, 依赖于在系统中的 DhcpInfo 状态.<br>
     * 此值在系统没有配置DHCP等地址分配机制时返回255.255.255.255的整数表示形式.
     *
     * @param context 应用程序上下文对象
     *
     * @return 本机网络接口地址所对应的广播地址正整数表示形式
     */
    public static int getBroadcastAddress(Context context) {
        int ipv4Address = DEFAULT_BROADCAST_IPV4;
        WifiManager wManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo info = wManager.getDhcpInfo();
        if (null != info) {
            // A zero netmask falls back to DEFUALT_NETMASK.
            int netmask = (info.netmask != 0) ? info.netmask : DEFUALT_NETMASK;
            ipv4Address = info.ipAddress | (0xffffffff ^ netmask);
        }
        return ipv4Address;
    }

    /**
     * 将一个 int 类型的 IPv4 地址转换成 network byte order 的 byte 数组.
     *
     * @param hostAddress 32位形式的IP地址，host byte order.
     * @return network byte order 的 byte 数组, 即高字节在前.
     */
    public static byte[] intToIpv4Bytes(int hostAddress) {
        // Index 0 gets the low-order byte. ipv4BytesToInt and intToInetAddress use the same order,
        // so these conversions round-trip.
        return new byte[] {
                (byte) (hostAddress & 0xff),
                (byte) ((hostAddress >> 8) & 0xff),
                (byte) ((hostAddress >> 16) & 0xff),
                (byte) ((hostAddress >> 24) & 0xff) };
    }

    /**
     * 将一个 network byte order 的 byte 数组转换成 int 类型的 IPv4 地址.
     *
     * @param ipv4Bytes network byte order 的 byte 数组, 即高字节在前.
     * @return 32位形式的IP地址，host byte order, 参数无效时返回 0.
     */
    public static int ipv4BytesToInt(byte[] ipv4Bytes) {
        // Null or non-4-byte input returns 0, the same value as address 0.0.0.0.
        if (null == ipv4Bytes || ipv4Bytes.length != 4) {
            return 0;
        }
        return ((ipv4Bytes[3] & 0xFF) << 24) | ((ipv4Bytes[2] & 0xFF) << 16)
                | ((ipv4Bytes[1] & 0xFF) << 8) | (ipv4Bytes[0] & 0xFF);
    }

    /**
     * 将一个 int 类型的 IPv4 地址转换成 {@link InetAddress} 网络地址.
     *
     * @param hostAddress host byte order 的数字格式IP地址.
     * @return 一个 {@link InetAddress} 网络地址表示
     * @throws UnknownHostException
     */
    public static InetAddress intToInetAddress(int hostAddress) throws UnknownHostException {
        byte[] ipAddress = new byte[] {
                (byte) (hostAddress & 0xff),
                (byte) ((hostAddress >> 8) & 0xff),
                (byte) ((hostAddress >> 16) & 0xff),
                (byte) ((hostAddress >> 24) & 0xff)};
        // Four bytes always give an Inet4Address. getByAddress throws only for an illegal array
        // length.
        return InetAddress.getByAddress(ipAddress);
    }

    /**
     * 将一个 IPv4 地址型的 {@link InetAddress} 网络地址转换成 host byte order 的 int 形式.
     *
     * @param inetAddr IPV4 型的 {@link InetAddress} 网络地址.
     * @return host byte order 的数字格式IP地址.
     */
    public static int inetAddressToInt(Inet4Address inetAddr) throws IllegalArgumentException {
        // Same layout as ipv4BytesToInt: getAddress()[0] goes to the lowest byte.
        byte[] addr = inetAddr.getAddress();
        return ((addr[3] & 0xff) << 24) | ((addr[2] & 0xff) << 16) |
                ((addr[1] & 0xff) << 8)  |  (addr[0] & 0xff);
    }

    /**
     * 将一个以网络字节序存储的网络设备地址转换成以 long 类型存储的主机字节序格式地址.<br>
     * 将硬件地址的{@code byte[]}表示合并为一个{@code long}表示.<br>
     * 如: {@code 00:11:22:33:44:55} 将转换为 {@code 0x554433221100}<br>
     *
     * @param macAddress 需要转换的网络设备地址数据所在字节数组.<br>
     *                   数组的第一个字节为高字节, 第六个字节为低字节.
     * @return 转换后的以网络地址表示的MAC地址, 失败或无效则返回 0
     */
    public static long macAddressBytesToLong(byte[] macAddress) {
        if (null == macAddress || macAddress.length != 6) {
            return 0;
        }
        // Byte 0 lands in bits 0-7 and byte 5 in bits 40-47. longToMacAddressBytes reverses this.
        return (macAddress[0] & 0xffL)
                | ((macAddress[1] & 0xffL) << 8)
                | ((macAddress[2] & 0xffL) << 16) | ((macAddress[3] & 0xffL) << 24)
                | ((macAddress[4] & 0xffL) << 32) | ((macAddress[5] & 0xffL) << 40);
    }

    /**
     * 将一个不以网络字节序存储的网络设备地址转换成主机字节序格式表示.<br>
     * 将硬件地址的字符串合并为一个{@code long}表示.<br>
     * 如: {@code 00:11:22:33:44:55} 将转换为 {@code 0x554433221100}<br>
     *
     * @param sAddress 需要转换的网络设备地址字符串, 以 ':' 分隔.<br>
     * @return long 形式的MAC地址，网络字节序，失败则返回 0
     */
    public static long macAddressStringToLong(String sAddress) {
        if (sAddress != null) {
            // "00:11:22:33:44:55" becomes "001122334455", then 0x001122334455. That is
            // byte-reversed to 0x554433221100, matching macAddressBytesToLong.
            String hexStr = sAddress.replaceAll(":", "");
            try {
                // Non-hex text, an empty string, or more than 16 hex digits throw here and yield
                // 0.
                long hexValue = Long.parseLong(hexStr, 16);
                return littleEndianMacAddressToBigEndian(hexValue);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * 转换成不含分隔符的十六进制MAC地址字符串，如：{@code 001122334455} <br>
     *
     * @param macAddress 以long类型表达的MAC地址，网络字节序
     * @return 转换后的MAC地址字符串
     */
    public static String macLongToStringAddress(long macAddress) {
        // 0x554433221100 becomes bytes 00 11 22 33 44 55, then "001122334455".
        return convertMacAddress(longToMacAddressBytes(macAddress));
    }

    /**
     * 将不以网络字节序存储的网络设备地址转换成以网络字节序格式表示.<br>
     *
     * @param value 需要转换的网络设备地址.<br>
     * @return long 形式的MAC地址，网络字节序
     */
    public static long littleEndianMacAddressToBigEndian(long value) {
        // Swaps adjacent bytes, then 16-bit pairs, then 32-bit halves: a full 64-bit byte
        // reversal. The final shift drops the two zero bytes from the top of a 48-bit input.
        // 0x001122334455 becomes 0x5544332211000000, then 0x554433221100.
        value = ((value & 0x00ff00ff00ff00ffL) << 8) |
                ((value >>> 8) & 0x00ff00ff00ff00ffL);
        value = ((value & 0x0000ffff0000ffffL) << 16) |
                ((value >>> 16) & 0x0000ffff0000ffffL);
        value = (value << 32) | (value >>> 32);
        return value >>> 16;
    }

    /**
     * 将一个以网络字节序存储的网络设备地址转换成 byte 数组的表示.<br>
     * 如: {@code 00:11:22:33:44:55} 将转换为 {@code [(byte)0x00, (byte)0x11, (byte)0x22,
     * (byte)0x33, (byte)0x44, (byte)0x55]}<br>
     *
     * @param macAddress 需要转换的网络设备地址.
     * @return 转换后的 byte 数组形式的MAC地址数据, 长度为 6
     */
    public static byte[] longToMacAddressBytes(long macAddress) {
        // Bits above 47 are ignored.
        byte[] addrByte = new byte[6];
        addrByte[0] = (byte) (macAddress & 0xff);
        addrByte[1] = (byte) ((macAddress >>> 8) & 0xff);
        addrByte[2] = (byte) ((macAddress >>> 16) & 0xff);
        addrByte[3] = (byte) ((macAddress >>> 24) & 0xff);
        addrByte[4] = (byte) ((macAddress >>> 32) & 0xff);
        addrByte[5] = (byte) ((macAddress >>> 40) & 0xff);
        return addrByte;
    }

    public static String getSSID(Context context) {
        WifiManager wManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wManager.getConnectionInfo();
        String ssid;
        if (null == info) {
            ssid = "";
        } else {
            ssid = info.getSSID();
            // Strips one pair of enclosing double quotes. A bare "" of length 2 is kept as is.
            if (ssid.length() > 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
        }
        return ssid;
    }

    /**
     * 将一个 network byte order 的IPv4地址 byte 数组转换成添加'.'分隔符的字符串形式.
     *
     * @param ipBytes IPv4 型的 network byte order 的 byte 数组形式
     * @return 加入 '.' 分隔符的字符串形式,
     *         如本机地址则为 {@code "127.0.0.1"}, 失败返回 null
     */
    public static String convertIpAddress(byte[] ipBytes) {
        if (null == ipBytes || ipBytes.length != 4) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int len = 0; len < ipBytes.length; len++) {
            sb.append(ipBytes[len] & 0xFF);
            if (len < ipBytes.length -1) {
                sb.append(".");
            }
        }
        return sb.toString();
    }

    /**
     * 将一个网络设备地址以字节表示转换成不含分隔符的十六进制字符串表示.
     *
     * @param macAddress 需要转换的网络设备地址数据所在字节数组.<br>
     *                   数组的第一个字节为高字节, 第六个字节为低字节.
     * @return 转换后的不含分隔符的字符串表示形式的MAC地址数据, 失败返回 null
     */
    public static String convertMacAddress(byte[] macAddress) {
        if (macAddress == null || macAddress.length != 6) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int len = 0; len < macAddress.length; len++) {
            sb.append(ByteBitUtil.byteToHexString(macAddress[len], false));
        }
        return sb.toString();
    }

    /**
     * 将一个网络设备地址以字节表示转换成不添加 ':' 分隔符的字符串表示.<br>
     *
     * @param macAddress 需要转换的网络设备地址数据所在字节数组.<br>
     *                   数组的第一个字节为高字节, 第六个字节为低字节.
     * @return 转换后的以空格为分隔符的字符串表示形式的MAC地址数据, 失败返回 null
     */
    public static String convertMacAddressWithoutColon(byte[] macAddress) {
        if (macAddress == null || macAddress.length != 6) {
            return null;
        }
        // Output is space-separated, for example "00 11 22 33 44 55".
        return ByteBitUtil.byteArrayToHexString(macAddress, false);
    }

    /**
     * 返回本机的硬件地址所对应的正整数形式.<br>
     * 如果接口地址存在, 则按 Big-Endian 模式返回, 否则为 0.<br>
     *
     * @param context 应用程序上下文对象
     * @return 本机硬件地址正整型表示, 如果为 0, 本机未连接网络.<br>
     */
    @Deprecated
    public static long getMacAddress(Context context) {
        long macAddress = 0;
        WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // 如果WiFi已经正常连接，采用WiFi提供的信息
        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        // The interface lookup runs only when getConnectionInfo returns null. UnknownHostException
        // is an IOException, so the catch covers it too.
        if (wifiInfo != null) {
            macAddress = macAddressStringToLong(wifiInfo.getMacAddress());
        } else {
            // 如果WiFi未正常连接则采用网络接口地址中的信息
            NetworkInterface netInterface;
            try {
                netInterface = NetworkInterface.getByInetAddress(
                        intToInetAddress(getLocalIpv4Address(context)));
                macAddress = macAddressBytesToLong(netInterface.getHardwareAddress());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return macAddress;
    }

    /**
     * 返回第一个非回环网络接口上首个带广播地址的接口地址所对应的广播地址字符串.
     *
     * @return 广播地址字符串, 未找到返回 null
     */
    public static String getBroadcastIpString() {
        try {
            Enumeration<NetworkInterface> niEnum = NetworkInterface.getNetworkInterfaces();
            // Returns the first match in enumeration order. It returns null when no non-loopback
            // interface has a broadcast address or the enumeration throws.
            while (niEnum.hasMoreElements()) {
                NetworkInterface ni = niEnum.nextElement();
                if(!ni.isLoopback()){
                    for (InterfaceAddress interfaceAddress :
                            ni.getInterfaceAddresses()) {
                        if(interfaceAddress.getBroadcast() != null){
                            // InetAddress.toString() prints "host/literal". With no host name the
                            // text starts with '/', which substring(1) removes.
                            String ip = interfaceAddress.getBroadcast().toString().substring(1);
                            Log.e(TAG, "NetworkInterface--- ip = " + ip);
                            return ip;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static InetAddress getBroadcastIp() {
        try {
            // Setting rec.lan.broadcast names the target instead of the interface's broadcast address.
            if (System.getProperty("rec.lan.broadcast") != null) {
                return InetAddress.getByName(System.getProperty("rec.lan.broadcast"));
            }
            Enumeration<NetworkInterface> niEnum = NetworkInterface.getNetworkInterfaces();
            while (niEnum.hasMoreElements()) {
                NetworkInterface ni = niEnum.nextElement();
                if(!ni.isLoopback()){
                    for (InterfaceAddress interfaceAddress :
                            ni.getInterfaceAddresses()) {
                        if(interfaceAddress.getBroadcast() != null){
                            // The string is built only for the log; the address object itself is
                            // returned.
                            String ip = interfaceAddress.getBroadcast().toString().substring(1);
                            Log.e(TAG, "NetworkInterface--- ip = " + ip);
                            return interfaceAddress.getBroadcast();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
