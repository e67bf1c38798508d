package com.rallador.rec.netlib.communication.protocol.builder;

import android.util.Log;

import com.rallador.rec.netlib.communication.protocol.WifiDevice;
import com.rallador.rec.netlib.communication.protocol.WifiProtocol;

/**
 * Builder of commands for wifi devices.
 */
public class WifiCommandBuilder extends ProtocolHeaderBuilder {

	private final static String TAG = WifiCommandBuilder.class.getSimpleName();

	/**
	 * Broadcast MAC address that addresses all devices.
	 */
	protected static final byte[] ALL_DEVICE_MAC_ADDRESS = { (byte) 0xff,
			(byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff };

	/**
	 * Build a command prompting that a device is found in WIFI channel.
	 * 
	 * @param device
	 * @return
	 */
	public static byte[] buildFindWifiCommand(WifiDevice device) {
		if (device == null) {
			return null;
		}

		byte[][] data = new byte[1][1];

		data[0][0] = WifiProtocol.CMD_FIND_WIFI_DEVICE; // body

		return assembleCommand(device, data);
	}

	/**
	 * Build a command to lock the created socket.
	 * 
	 * @param device
	 * @param username
	 * @return
	 */
	public static byte[] buildLockDeviceCommand(WifiDevice device, String username) {
		if (device == null) {
			return null;
		}

		// Constuct the main body
		byte[] body = username.getBytes();

		byte[][] data = { { WifiProtocol.CMD_DEVICE_LOCK_UNLOCK,
				(byte) body.length }, body };

		return assembleCommand(device, data);
	}

	/**
	 * 
	 * this function is used to search all devices. 查找所有不确定手机对象的情况
	 * 
	 * @param companyCode
	 * @param deviceType
	 * @return
	 */
	public static byte[] buildFindWifiCommand(byte companyCode,
			byte deviceType) {
		byte[] command = assembleFindDeviceCommand(null,
				new byte[][] { { WifiProtocol.CMD_FIND_WIFI_DEVICE, 0, 0, 0, 0, 0, 0 } });

		System.arraycopy(ALL_DEVICE_MAC_ADDRESS, 0, command, 2, 6);

		command[12] = companyCode;
		command[13] = deviceType;

		return command;
	}

	/**
	 * 
	 * this function is used to search all devices. 查找所有不确定手机对象的情况
	 * 
	 * @param companyCode
	 * @param deviceType
	 * @param authCode
	 *            TODO 如果按照认证码去查找，需要改变1,发送包格式，2,返回包解析
	 * @return
	 */
	public static byte[] buildFindWifiCommandByAuthCode(byte companyCode,
			byte deviceType, byte[] authCode) {
		byte[] command = assembleFindDeviceCommand(null,
				new byte[][] { { WifiProtocol.CMD_FIND_WIFI_DEVICE, 0, 0, 0, 0, 0, 0 } });

		System.arraycopy(ALL_DEVICE_MAC_ADDRESS, 0, command, 2, 6);

		command[12] = companyCode;
		command[13] = deviceType;
		Log.d(TAG, "authCode:" + (authCode == null ? 0 : authCode.length));
		if (authCode != null && authCode.length == 2) {
			command[14] = authCode[0];
			command[15] = authCode[1];
		}

		return command;
	}

	/**
	 * Build a heart-beat command so as to acknowledge current WiFi device that
	 * it will not timeout in an Android net frame work.
	 * 
	 * @return
	 */
	public static byte[] buildHeartBeatCommand(WifiDevice gadget) {
		byte[][] data = new byte[1][];

		// construct body
		data[0] = new byte[] { WifiProtocol.CMD_HEART_BEAT };

		return assembleCommand(gadget, data);
	}

	/**
	 * Build a command to query the wifi info.
	 *
	 * @param device
	 * @return
	 */
	public static byte[] buildQueryWifiInfoCommand(WifiDevice device) {
		if (device == null) {
			return null;
		}

		byte[][] data = new byte[1][];

		// construct body
		data[0] = new byte[] { WifiProtocol.CMD_GET_WIFI_INFO };

		return assembleCommand(device, data);
	}

	/**
	 * Build a command to query the latest firmware version.
	 * 
	 * @param device
	 * @param url
	 * @return
	 */
	public static byte[] buildQueryWifiUpdateVersionCommand(WifiDevice device, String url) {
		if (device == null) {
			return null;
		}

		// construct body
		byte[] pkg = url.getBytes();
		return assembleCommand(device, new byte[]{} ,
				new byte[] {(byte) pkg.length},pkg );
	}
	/**
	 * Build a command to query the latest firmware version.
	 * 
	 * @param device
	 * @return
	 */
	@Deprecated
	public static byte[] buildQueryLatestWifiFirmwareVersionCommand(
			WifiDevice device) {
		if (device == null) {
			return null;
		}

		// construct body
		byte[] data = new byte[] { -123 };

		return assembleCommand(device, data);
	}

	/**
	 * Build a command to obtain the last logged-in work server.
	 * 
	 * @return
	 */
	public static byte[] buildGetWorkServerCommand() {
		byte[][] data = new byte[1][1];
		data[0][0] = WifiProtocol.CMD_GET_WORK_SERVER;

		return assembleCommand(null, data);
	}

	/**
	 * Build a command to log into a work server after a user logs into a VS.
	 * 
	 * @param usr
	 * @param pwd
	 *            The encrypted password.
	 * @return
	 */
	public static byte[] buildJoinWorkServerCommand(String usr, String pwd) {
		byte[] data = null;
		if (usr != null && pwd != null) {
			try {
				byte[] usrb = usr.getBytes("UTF-8");
				byte[] pwdb = pwd.getBytes("UTF-8");
				byte[] appid = "MYTS".getBytes("UTF-8");
				data = assembleCommand(null, new byte[] {
						WifiProtocol.CMD_JOIN_WORK_SERVER,
						(byte) WifiProtocol.JOIN_WORK_SERVER_CODE.length },
						WifiProtocol.JOIN_WORK_SERVER_CODE, new byte[] {
								(byte) usrb.length }, usrb, new byte[] {
								(byte) pwdb.length }, pwdb, new byte[] {
								(byte) appid.length }, appid);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		return data;
	}

	/**
	 * Build a command to query whether a wifi device is online.
	 *
	 * @param device
	 * @return
	 */
	public static byte[] buildQueryWifiOnlineCommand(WifiDevice device) {
		if (device == null) {
			return null;
		}

		byte[][] data = new byte[1][];

		// construct body
		data[0] = new byte[] { WifiProtocol.CMD_QUERY_DEVICE_ONLINE };

		return assembleCommand(device, data);
	}

	/**
	 * Build a command to subscribe to the online state of a device.
	 * 
	 * @param device
	 * @param subscribe
	 * @return
	 */
	public static byte[] buildSubscribeWifiOnlineCommand(WifiDevice device,
														 boolean subscribe) {
		if (device == null) {
			return null;
		}

		byte[][] data = new byte[3][];

		return assembleCommand(device, data);
	}

	/**
	 * Build a command to subscribe to the configuration of devices on an SSID.
	 * 
	 * @param ssid
	 * @param companyCode
	 * @param deviceType
	 * @param subscribe
	 * @return
	 */
	public static byte[] buildSubscribeWifiConfigCommand(String ssid,
			byte companyCode, byte deviceType, boolean subscribe) {
		byte[] data = null;
		if (ssid != null) {

			data = assembleCommand(null, new byte[] {}, ssid.getBytes());
			System.arraycopy(ALL_DEVICE_MAC_ADDRESS, 0, data, 2, 6);

			data[12] = companyCode;
			data[13] = deviceType;
		}

		return data;
	}
	/**
	 * Build a command to lock device.
	 *
	 * @param gadget
	 *            Info of the receiver of this command.
	 * @param isLock
	 *            true to lock, false to unlock.
	 * @return
	 */
	public static byte[] buildDeviceLockCommand(WifiDevice gadget,
			boolean isLock) {

		if (gadget == null) {
			return null;
		}

		byte[][] data = new byte[1][];

		data[0] = new byte[2];
		data[0][0] = WifiProtocol.CMD_DEVICE_LOCK_UNLOCK;
		data[0][1] = (byte) (isLock ? 1 : 0);

		return assembleCommand(gadget, data);
	}

}
