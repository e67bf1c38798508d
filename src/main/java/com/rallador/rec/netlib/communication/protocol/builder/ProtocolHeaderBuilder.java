package com.rallador.rec.netlib.communication.protocol.builder;

import com.rallador.rec.netlib.communication.network.util.NetUtil;
import com.rallador.rec.netlib.communication.protocol.GeneralProtocol;
import com.rallador.rec.netlib.communication.protocol.WifiDevice;

/**
 * Builder of command headers.
 */
public class ProtocolHeaderBuilder {

	private final static String TAG = ProtocolHeaderBuilder.class
			.getSimpleName();

	private static final Object packageIndexLock = new Object();

	/**
	 * Rolling index used for commands that are not addressed to a device.
	 */
	private static int packageIndex = 0;

	/**
	 * Reset the start number to 0.
	 */
	public static void resetPackageIndex() {
		synchronized (packageIndexLock) {
			packageIndex = 0;
		}
	}

	/**
	 * Construct a whole command according to the specific device.
	 * 
	 * @param device
	 *            Info of the receiver.
	 * @param data
	 *            Data of the command.
	 * @return A well-formatted command consisting of a header and a body.
	 */
	protected static byte[] assembleCommand(WifiDevice device, byte[]... data) {

		int dataLen = 0;

		for (byte[] datum : data) {
			dataLen += (datum == null ? 0 : datum.length);
		}

		byte[] command = new byte[dataLen + GeneralProtocol.HEADER_LENGTH];

		// Header
		command[0] = GeneralProtocol.PROTOCOL_VERSION;
		if (device != null) {
			command[1] = (byte) (device.isWifiLocked() ? 4 : 0);
			System.arraycopy(
					NetUtil.longToMacAddressBytes(device.getMacAddressLong()),
					0, command, 2, 6);
		}
		int l = dataLen + 7;
		command[8] = (byte) (l >>> 8);
		command[9] = (byte) (l);

		int curIndex = 0;
		if (device != null) {
			curIndex = device.getProtocolIndex();
		} else {
			synchronized (packageIndexLock) {
				curIndex = packageIndex;
				packageIndex = (packageIndex + 1) % 32768;
			}
		}

		command[10] = (byte) (curIndex >>> 8);
		command[11] = (byte) (curIndex);
		if (device != null) {
			command[12] = device.getCompanyCode();
			command[13] = device.getDeviceType();
			int authCode = device.getAuthCode();
			command[14] = (byte) (authCode >>> 8);
			command[15] = (byte) (authCode);
		}

		// Body
		int idx = GeneralProtocol.HEADER_LENGTH;
		for (int i = 0; i < data.length; i++) {
			if (data[i] != null) {
				System.arraycopy(data[i], 0, command, idx, data[i].length);
				idx += data[i].length;
			}
		}

		return command;
	}

	/**
	 * Construct a whole device search command according to the specific
	 * device. The length field is written into a single byte.
	 * 
	 * @param device
	 *            Info of the receiver.
	 * @param data
	 *            Data of the command.
	 * @return A well-formatted command consisting of a header and a body.
	 */
	protected static byte[] assembleFindDeviceCommand(WifiDevice device,
			byte[]... data) {

		int dataLen = 0;

		for (byte[] datum : data) {
			dataLen += (datum == null ? 0 : datum.length);
		}

		byte[] command = new byte[dataLen + GeneralProtocol.HEADER_LENGTH];

		// Header
		command[0] = GeneralProtocol.PROTOCOL_VERSION;
		if (device != null) {
			command[1] = (byte) (device.isWifiLocked() ? 4 : 0);
			System.arraycopy(
					NetUtil.longToMacAddressBytes(device.getMacAddressLong()),
					0, command, 2, 6);
		}
		command[8] = (byte) (dataLen + 7);
		command[9] = 0;

		int curIndex = 0;
		if (device != null) {
			curIndex = device.getProtocolIndex();
		} else {
			synchronized (packageIndexLock) {
				curIndex = packageIndex;
				packageIndex = (packageIndex + 1) % 32768;
			}
		}

		command[10] = (byte) (curIndex >>> 8);
		command[11] = (byte) (curIndex);
		if (device != null) {
			command[12] = device.getCompanyCode();
			command[13] = device.getDeviceType();
			int authCode = device.getAuthCode();
			command[14] = (byte) (authCode >>> 8);
			command[15] = (byte) (authCode);
		}

		// Body
		int idx = GeneralProtocol.HEADER_LENGTH;
		for (int i = 0; i < data.length; i++) {
			if (data[i] != null) {
				System.arraycopy(data[i], 0, command, idx, data[i].length);
				idx += data[i].length;
			}
		}

		return command;
	}
}
