/*
 * Interprets each incoming device packet, whether it arrives over a TCP connection or as a UDP
 * datagram, once ProtocolHeaderParser has decoded its header. The command byte at index 16 first
 * acts as a gate: commands not listed for their transport are dropped when the sender's MAC is not
 * in DeviceCollection. A second switch on the same byte then turns the payload into work-server
 * events, device-connection events, heartbeat intervals, or firmware and software versions stored
 * on the WifiDevice. Each packet that reaches the end is passed to AcknowledgementController
 * together with whether it was understood, and that flag is also the return value.
 */
package com.rallador.rec.netlib.communication.protocol.parser;

import android.util.Log;

import com.rallador.rec.netlib.communication.event.events.DeviceConnectionEvent;
import com.rallador.rec.netlib.communication.event.events.WorkServerEvent;
import com.rallador.rec.netlib.communication.event.manager.CommonEventManager;
import com.rallador.rec.netlib.communication.network.util.ByteBitUtil;
import com.rallador.rec.netlib.communication.network.util.NetUtil;
import com.rallador.rec.netlib.communication.protocol.DeviceCollection;
import com.rallador.rec.netlib.communication.protocol.WifiDevice;
import com.rallador.rec.netlib.communication.protocol.WifiProtocol;
import com.rallador.rec.netlib.communication.protocol.procedure.AcknowledgementController;
import com.rallador.rec.netlib.communication.protocol.procedure.HeartBeatController;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.Arrays;

public class WifiResponseParser extends ProtocolHeaderParser {
    private static final String TAG = WifiResponseParser.class.getSimpleName();

    /**
     * True only when the company code equals WifiProtocol.MANUFACTURER_CODE and the device type is
     * one of the six listed types; branches gated by this check ignore other hardware.
     */
    private static boolean checkDeviceType(ProtocolHeader protocolHeader) {
        return protocolHeader.companyCode == WifiProtocol.MANUFACTURER_CODE && (protocolHeader.deviceType == WifiProtocol.DEVICE_TYPE_201
                || protocolHeader.deviceType == WifiProtocol.DEVICE_TYPE_202
                || protocolHeader.deviceType == WifiProtocol.DEVICE_TYPE_203
                || protocolHeader.deviceType == WifiProtocol.DEVICE_TYPE_204
                || protocolHeader.deviceType == WifiProtocol.DEVICE_TYPE_205
                || protocolHeader.deviceType == WifiProtocol.DEVICE_TYPE_206);
    }


    /**
     * Returns true only when a case below accepts the packet. It returns false for a null header,
     * zero content length, a missing command byte, an unknown device stopped by the gate, or an
     * unmet condition. tcpServerIpAndPort is read only for TCP packets.
     */
    public static boolean parseNetworkResponse(
            boolean isTcpResponse,//是否来自tcp连接，否则为udp包
            InetSocketAddress tcpServerIpAndPort,//tcp连接的目标地址
            byte[] packet) {


        // Stays false unless a case below accepts the packet; the same value is both the
        // acknowledgement flag and the return value.
        boolean serverEventConfirmed = false;
        ProtocolHeader protocolHeader = parseProtocolHeader(packet);//解析协议头
        // A header that declares zero content length is treated as carrying no command and is
        // ignored.
        if (protocolHeader != null && protocolHeader.contentLength > 0) {
            // Command 0x24 is only logged at these points; the logging does not change the flow.
            if (packet.length >= 16 + 1 && ByteBitUtil.byteToHexString(packet[16]).equals("0x24")) {
                Log.d(TAG, "cmd flag init:" + ByteBitUtil.byteToHexString(packet[16]));
            }
            // Index 16 is the first byte after the header fields read by parseProtocolHeader, and
            // every payload offset below is counted from it.
            if (packet.length >= 16 + 1) {//命令字节存在
                if (ByteBitUtil.byteToHexString(packet[16]).equals("0x24")) {
                    Log.d(TAG, "cmd flag init finish:" + ByteBitUtil.byteToHexString(packet[16]));
                }
                // UDP gate: discovery, lock/unlock and Wi-Fi info commands may come from devices
                // not yet known, so they pass; any other command from an unknown MAC ends parsing
                // with false.
                if (!isTcpResponse) {//udp包
                    switch (packet[16]) {
                        // Command 20 is reported here with a true flag, and it is reported again
                        // by the final acknowledgement call below.
                        case 20:
                            AcknowledgementController.getInstance(AcknowledgementController.WIFI_COMMAND_CONCERNED)
                                    .receiveResponse(true, protocolHeader.macAddress, packet);
                            break;
                        case WifiProtocol.CMD_FIND_WIFI_DEVICE:
                        case WifiProtocol.CMD_DEVICE_LOCK_UNLOCK:
                        case WifiProtocol.CMD_GET_WIFI_INFO:
                            break;
                        default:
                            //未知设备的包不处理
                            if (DeviceCollection.getInstance().getDevice(protocolHeader.macAddress) == null) {
                                return false;
                            }
                            break;
                    }
                } else {
                    // TCP gate: work-server, subscription, group-event, lock/unlock, heartbeat and
                    // logout (100) commands pass for any MAC; the remaining commands need a known
                    // device.
                    switch (packet[16]) {
                        case WifiProtocol.CMD_GET_WORK_SERVER:
                        case WifiProtocol.CMD_JOIN_WORK_SERVER:
                        case WifiProtocol.CMD_SUBSCRIBE_EVENT:
                        case WifiProtocol.CMD_WIFI_GROUP_EVENT:
                        case WifiProtocol.CMD_DEVICE_LOCK_UNLOCK:
                        case WifiProtocol.CMD_HEART_BEAT:
                        case 100:
                            break;
                        case 20:
                            AcknowledgementController.getInstance(AcknowledgementController.WIFI_COMMAND_CONCERNED)
                                    .receiveResponse(true, protocolHeader.macAddress, packet);
                            break;
                        default:
                            if (DeviceCollection.getInstance().getDevice(protocolHeader.macAddress) == null) {
                                return false;
                            }
                            break;
                    }

                }

                // Payload from the command byte on, so deviceCommand[0] is the command and
                // deviceCommand[1] is the first parameter byte.
                byte[] deviceCommand = Arrays.copyOfRange(packet, 16, packet.length);

                if (ByteBitUtil.byteToHexString(packet[16]).equals("0x24")) {
                    Log.d(TAG, "cmd flag init parse:" + ByteBitUtil.byteToHexString(packet[16]));
                }
                switch (packet[16]) {
                    //工作服务器地址
                    case WifiProtocol.CMD_GET_WORK_SERVER:
                        // Needs 7 bytes from index 16: the command, a 4-byte IPv4 address and a
                        // 2-byte big-endian port.
                        if (isTcpResponse && protocolHeader.response && packet.length >= 16 + 7) {
                            try {
                                InetAddress inetAddress = NetUtil.intToInetAddress(NetUtil.ipv4BytesToInt(Arrays.copyOfRange(packet, 17, 21)));//第17到20个字节为ipV4地址
                                // Bytes 0x1F 0x90 give port 8080.
                                int port = ((packet[21] & 0xFF) << 8) | (packet[22] & 0xFF);//第21和22个字节为端口号
                                InetSocketAddress serverAddress = new InetSocketAddress(inetAddress, port);
                                CommonEventManager.getInstance().sendResponse(new WorkServerEvent(WorkServerEvent.WorkServerCode.WORK_SERVER_GOT, serverAddress));
                                serverEventConfirmed = true;
                            } catch (UnknownHostException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    //已加入工作服务器
                    case WifiProtocol.CMD_JOIN_WORK_SERVER:
                        if (isTcpResponse && protocolHeader.response) {
                            // The joined server is the TCP peer the packet came from, not an
                            // address taken from the payload.
                            CommonEventManager.getInstance().sendResponse(new WorkServerEvent(WorkServerEvent.WorkServerCode.WORK_SERVER_JOINED, tcpServerIpAndPort));
                            serverEventConfirmed = true;
                        }
                        break;
                    case WifiProtocol.CMD_QUERY_DEVICE_ONLINE:
                        if (isTcpResponse && protocolHeader.response && checkDeviceType(protocolHeader) && packet.length >= 16 + 2) {
                            // Byte 17 equal to 1 means reachable; any other value reports
                            // TCP_INACCESSIBLE.
                            boolean dnsAccessible = packet[17] == 0x01;
                            CommonEventManager.getInstance().sendResponse(new DeviceConnectionEvent(protocolHeader.macAddress, dnsAccessible ? DeviceConnectionEvent.DeviceConnectionCode.TCP_ACCESSIBLE : DeviceConnectionEvent.DeviceConnectionCode.TCP_INACCESSIBLE));
                            serverEventConfirmed = true;
                        }
                        break;
                    //CMD_WIFI_ONLINE_EVENT
                    case WifiProtocol.CMD_WIFI_ONLINE_EVENT:
                        // Unlike the online-query reply, this event is accepted without the
                        // response bit or the device-type check, and its status is in byte 18, not
                        // byte 17.
                        if (isTcpResponse && packet.length >= 16 + 3) {
                            Log.i(TAG, "receive CMD_WIFI_ONLINE_EVENT: " + ByteBitUtil.byteArrayToHexString(packet, true));
                            boolean netInfo = packet[18] == 0x01;
                            CommonEventManager.getInstance().sendResponse(new DeviceConnectionEvent(protocolHeader.macAddress,
                                    netInfo ? DeviceConnectionEvent.DeviceConnectionCode.TCP_ACCESSIBLE : DeviceConnectionEvent.DeviceConnectionCode.TCP_INACCESSIBLE));
                            serverEventConfirmed = true;
                        }
                        break;
                    //最新固件信息
                    case -123:
                        // Layout after the command: a length byte, the version text, a second
                        // length byte, then the URL text.
                        if (isTcpResponse && protocolHeader.response && checkDeviceType(protocolHeader)) {
                            WifiDevice wifiDevice = DeviceCollection.getInstance().getDevice(protocolHeader.macAddress);
                            if (deviceCommand.length >= 1 + 1) {
                                int length = deviceCommand[1] & 0xff;//版本信息长度
                                // With deviceCommand 85 03 "1.2" 04 "http", the version needs
                                // 1+3+1=5 bytes and is read from indices 2 to 4. The URL length
                                // sits at index 5, and the URL occupies indices 6 to 9, which
                                // needs 10 bytes in all.
                                if (deviceCommand.length >= 1 + length + 1) {
                                    String version = new String(Arrays.copyOfRange(deviceCommand, 1 + 1, length + 1 + 1));//截出最新的版本信息
                                    wifiDevice.setLatestFirmwareVersion(version);

                                    if (deviceCommand.length >= 1 + length + 2) {
                                        int lengthOfUrl = deviceCommand[1 + length + 1] & 0xff;//url长度
                                        if (deviceCommand.length >= 1 + length + 2 + lengthOfUrl) {
                                            String url = new String(Arrays.copyOfRange(deviceCommand, 1 + length + 2, 1 + length + 2 + lengthOfUrl));
                                            wifiDevice.setLatestFirmwareUrl(url);
                                            // Only a complete version-and-URL record sets the
                                            // flag; a version on its own is stored, but the flag
                                            // stays false.
                                            serverEventConfirmed = true;
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    case WifiProtocol.CMD_SUBSCRIBE_EVENT:
                        // Only the header flags and the length are checked; the byte after the
                        // command is not read.
                        if (isTcpResponse && protocolHeader.response && checkDeviceType(protocolHeader) && packet.length >= 16 + 2) {
                            serverEventConfirmed = true;
                        }
                        break;
                    case WifiProtocol.CMD_WIFI_GROUP_EVENT:
                        if (isTcpResponse && protocolHeader.response && checkDeviceType(protocolHeader)) {
                            byte[] param = Arrays.copyOfRange(packet, 16, packet.length);
                            serverEventConfirmed = true;
                        }
                        break;
                    //udp搜索设备
                    case WifiProtocol.CMD_FIND_WIFI_DEVICE:
                        // Needs 27 bytes: the command, a 4-byte device IP at indices 17 to 20 and
                        // a 6-byte MAC at 21 to 26. The payload MAC, not the header MAC, keys the
                        // refreshed device entry and the UDP_ACCESSIBLE event.
                        if (!isTcpResponse && protocolHeader.response && checkDeviceType(protocolHeader) && packet.length >= 16 + 11) {

                            int ip = NetUtil.ipv4BytesToInt(Arrays.copyOfRange(packet, 17, 21));//ipv4获取，获取一个int类型的ip
                            long mac = NetUtil.macAddressBytesToLong(Arrays.copyOfRange(packet, 21, 27));//mac地址获取
                            DeviceCollection.getInstance().refreshDeviceInfo(true, mac, ip, protocolHeader.wifiLocked, protocolHeader.companyCode, protocolHeader.deviceType, protocolHeader.authCode);//更新设备信息
                            CommonEventManager.getInstance().sendResponse(new DeviceConnectionEvent(mac, DeviceConnectionEvent.DeviceConnectionCode.UDP_ACCESSIBLE));

                            serverEventConfirmed = true;
                        }
                        break;
                    case WifiProtocol.CMD_DEVICE_LOCK_UNLOCK:
                        // Accepted over either transport; nothing is read from the payload.
                        if (protocolHeader.response && checkDeviceType(protocolHeader)) {
                            serverEventConfirmed = true;
                        }
                        break;
                    //心跳间隔
                    case WifiProtocol.CMD_HEART_BEAT:
                        // Over TCP any sender is accepted, while over UDP the device type must
                        // match. The interval is bytes 17 and 18 as big-endian, so 00 3C gives 60.
                        // It is confirmed per server address for TCP and per device MAC for UDP.
                        if (protocolHeader.response
                                && (isTcpResponse || checkDeviceType(protocolHeader))
                                && packet.length >= 16 + 3) {
                            int interval = ((packet[17] & 0xFF) << 8) | (packet[18] & 0xFF);
                            if (isTcpResponse) {
                                HeartBeatController.getInstance().confirmTcpInterval(tcpServerIpAndPort, interval);
                            } else {
                                HeartBeatController.getInstance().confirmUdpInterval(protocolHeader.macAddress, interval);
                            }
                            serverEventConfirmed = true;
                        }
                        break;
                    //固件软件版本
                    case WifiProtocol.CMD_GET_WIFI_INFO:
                        // The layout mirrors the firmware reply: the text after the first length
                        // byte is skipped, and only the second string, read through its own length
                        // byte, is stored as the software version.
                        if (protocolHeader.response && checkDeviceType(protocolHeader)) {
                            WifiDevice wifiDevice = DeviceCollection.getInstance().getDevice(protocolHeader.macAddress);
                            // Unlike the firmware branch, a device missing from DeviceCollection
                            // is checked for here, because the UDP gate lets this command through
                            // for unknown MACs.
                            if (wifiDevice != null && deviceCommand.length >= 1 + 1) {
                                int length = deviceCommand[1] & 0xff;
                                if (deviceCommand.length >= 1 + length + 2) {
                                    int lengthOfFirmware = deviceCommand[1 + length + 1] & 0xff;
                                    if (deviceCommand.length >= 1 + length + 2 + lengthOfFirmware) {
                                        String softWareVersion = new String(Arrays.copyOfRange(deviceCommand, 1 + length + 2, 1 + length + 2 + lengthOfFirmware));//截出版本信息
                                        wifiDevice.setSoftwareVersion(softWareVersion);
                                        serverEventConfirmed = true;
                                    }
                                }
                            }
                        }
                        break;
                    //设备登出
                    case 100:
                        // Logout comes as a device-initiated request, so the response bit must be
                        // clear. The device entry is refreshed with false and IP 0, the opposite
                        // of the discovery case.
                        if (isTcpResponse && !protocolHeader.response && checkDeviceType(protocolHeader)) {
                            DeviceCollection.getInstance().refreshDeviceInfo(false, protocolHeader.macAddress, 0, protocolHeader.wifiLocked, protocolHeader.companyCode, protocolHeader.deviceType, protocolHeader.authCode);
                            serverEventConfirmed = true;
                        }
                        break;
                    // Unlisted commands from known devices are not interpreted, so the flag stays
                    // false.
                    default:
                        Arrays.copyOfRange(packet, 16, packet.length);
                        DeviceCollection.getInstance().getDevice(protocolHeader.macAddress);
                        break;
                }

                // Runs for each packet with a command byte that got past the gate, so unrecognised
                // or malformed packets are acknowledged with false.
                AcknowledgementController.getInstance(AcknowledgementController.WIFI_COMMAND_CONCERNED)
                        .receiveResponse(serverEventConfirmed, protocolHeader.macAddress, packet);
            }
        }

        return serverEventConfirmed;
    }
}
