package com.rallador.rec.netlib.communication.protocol.builder;

import com.rallador.rec.netlib.communication.protocol.DeviceProtocol;
import com.rallador.rec.netlib.communication.protocol.WifiDevice;

import java.util.Locale;

/**
 * Builder of users' data in packages.
 */
public class DeviceCommandBuilder extends ProtocolHeaderBuilder {

	private final static String TAG = DeviceCommandBuilder.class
			.getSimpleName();

	/**
	 * Build a command to set light state.
	 * 
	 * @param device
	 * @param gpioIndex
	 * @param isOn
	 * @return
	 */
	public static byte[] buildSetGpioStateCommand(WifiDevice device,
			int gpioIndex, boolean isOn) {
		if (device == null) {
			return null;
		}

		byte[][] data = new byte[3][];

		return assembleCommand(device, data);
	}

	/**
	 * Build a command to query light state.
	 * 
	 * @param device
	 * @return
	 */
	public static byte[] buildQueryGpioStateCommand(WifiDevice device,
			int gpioIndex) {
		if (device == null) {
			return null;
		}

		// construct body
		byte[] pkg = new byte[] { DeviceProtocol.CMD_QUERY_GPIO_STATE, (byte) gpioIndex };

		return assembleCommand(device, pkg);
	}

	/**
	 * Build a command to subscribe to GPIO events.
	 * 
	 * @param device
	 * @param subscribe
	 * @return
	 */
	public static byte[] buildSubscribeGpioEventCommand(WifiDevice device,
			boolean subscribe) {
		if (device == null) {
			return null;
		}

		byte[][] data = new byte[3][];

		return assembleCommand(device, data);
	}

	/**
	 * Build a command to subscribe to GPIO events of a pin.
	 * 
	 * @param device
	 * @param subscribe
	 * @param id
	 * @return
	 */
	public static byte[] buildSubscribeGpioEventCommand(WifiDevice device,
			boolean subscribe, int id) {
		if (device == null) {
			return null;
		}

		byte[][] data = new byte[3][];

		return assembleCommand(device, data);
	}

	/**
	 * Build a command to set timer which consists of the following properties,
	 * a pin, and two probable timer with open/close details.
	 * 
	 * @param device
	 * @param ioIndex
	 * @param isMainPower
	 * @param timerIndex
	 * @param isEnable
	 * @param isValid1
	 * @param dayBitMap1
	 * @param isOn1
	 * @param type1
	 * @param hour1
	 * @param min1
	 * @param isValid2
	 * @param dayBitMap2
	 * @param isOn2
	 * @param type2
	 * @param hour2
	 * @param min2
	 * @return
	 */
	public static byte[] buildSetTimerCommand(WifiDevice device, int ioIndex,
			boolean isMainPower, int timerIndex, boolean isEnable,
			boolean isValid1, int dayBitMap1, boolean isOn1, int type1,
			int hour1, int min1, boolean isValid2, int dayBitMap2,
			boolean isOn2, int type2, int hour2, int min2) {
		if (device == null) {
			return null;
		}

		byte[] data = new byte[15];
		data[0] = DeviceProtocol.CMD_SET_TIMER;
		data[1] = (byte) ioIndex;
		data[2] = (isMainPower ? (byte) 1 : (byte) 0);// 主电源或插座
		data[3] = (byte) timerIndex;
		data[4] = (isEnable ? (byte) 1 : (byte) 0);// 是否开启定时器
		data[5] = (byte) type1;// type of the first timer
		data[6] = (byte) ((isValid1 ? 1 : 0) | (dayBitMap1 & 0x7f) << 1);
		data[7] = (isOn1 ? (byte) 255 : (byte) 0);
		data[8] = (byte) hour1;
		data[9] = (byte) min1;
		// type 0 means the second timer is unused, so its fields stay zero
		data[10] = (byte) type2;
		data[11] = (byte) (type2 == 0 ? 0 : (isValid2 ? 1 : 0)
				| (dayBitMap2 & 0x7f) << 1);
		data[12] = (byte) (type2 == 0 ? 0 : (isOn2 ? 255 : 0));
		data[13] = (byte) (type2 == 0 ? 0 : hour2);
		data[14] = (byte) (type2 == 0 ? 0 : +min2);

		return assembleCommand(device, data);
	}

	/**
	 * Build a command to query a timer.
	 * 
	 * @param device
	 * @param ioIndex
	 * @param isMainPower
	 * @param timerIndex
	 * @return
	 */
	public static byte[] buildQueryTimerCommand(WifiDevice device, int ioIndex,
			boolean isMainPower, int... timerIndex) {
		if (device == null || timerIndex == null) {
			return null;
		}

		byte[] data = new byte[timerIndex.length];
		for (int i = 0; i < timerIndex.length; i++) {
			data[i] = (byte) timerIndex[i];
		}
		return assembleCommand(device, new byte[] { DeviceProtocol.CMD_QUERY_TIMER,
				(byte) ioIndex, isMainPower ? (byte) 1 : (byte) 0 }, data);
	}

	/**
	 * Build a command to delete a timer.
	 * 
	 * @param device
	 * @param ioIndex
	 * @param isMainPower
	 * @param timerIndex
	 * @return
	 */
	public static byte[] buildDeleteTimerCommand(WifiDevice device,
			int ioIndex, boolean isMainPower, int timerIndex) {
		if (device == null) {
			return null;
		}

		byte[][] data = new byte[1][];

		data[0] = new byte[] { DeviceProtocol.CMD_DELETE_TIMER, (byte) ioIndex, // pin
													// number
				isMainPower == false ? (byte) 0 : (byte) 1, // whether main
				(byte) timerIndex // timer ID
		};

		return assembleCommand(device, data);
	}

	/**
	 * Build a command to set countdown.
	 * 
	 * @param device
	 * @param ioIndex
	 * @param isMainPower
	 * @param timerIndex
	 * @param isEnable
	 * @param isOn
	 * @param minutes
	 * @return
	 */
	@Deprecated
	public static byte[] buildSetCountdownCommand(WifiDevice device,
			int ioIndex, boolean isMainPower, int timerIndex,
			boolean isEnable, boolean isOn, int minutes) {
		if (device == null) {
			return null;
		}

		byte[][] data = new byte[1][];

		data[0] = new byte[] { DeviceProtocol.CMD_SET_COUNTDOWN, (byte) ioIndex, // pin
													// number
				isMainPower == false ? (byte) 0 : (byte) 1, // whether main
				(byte) timerIndex, // count down
				// ID
				(isEnable ? (byte) 0x80 : (byte) 0), // enable
				(isOn ? (byte) 0xFF : (byte) 0), // on/off
				(byte) (minutes >>> 24), // counting duration
				(byte) (minutes >>> 16), (byte) (minutes >>> 8),
				(byte) (minutes) };

		return assembleCommand(device, data);
	}

	/**
	 * Build a command to set countdown.
	 * 
	 * @param device
	 * @param ioIndex
	 * @param isMainPower
	 * @param timerIndex
	 * @param isEnable
	 * @param isOn
	 * @param timer
	 * @return
	 */
	public static byte[] buildSetCountdownCommand(WifiDevice device,
			int ioIndex, boolean isMainPower, int timerIndex,
			boolean isEnable, boolean isOn, byte[] timer) {
		if (device == null) {
			return null;
		}

		return assembleCommand(device, new byte[] { DeviceProtocol.CMD_SET_COUNTDOWN,
				(byte) ioIndex, isMainPower ? (byte) 1 : (byte) 0, (byte) timerIndex,
				isEnable ? (byte) 0x80 : (byte) 0, isOn ? (byte) 0xFF : (byte) 0 }, timer);
	}

	/**
	 * Build a command to get countdown.
	 * 
	 * @param device
	 * @param ioIndex
	 * @param isMainPower
	 * @param timerIndex
	 * @return
	 */
	public static byte[] buildQueryCountdownCommand(WifiDevice device,
			int ioIndex, boolean isMainPower, int timerIndex) {
		if (device == null) {
			return null;
		}

		byte[][] data = new byte[1][];

		data[0] = new byte[] { DeviceProtocol.CMD_QUERY_COUNTDOWN,
				(byte) ioIndex, // pin number
				isMainPower == false ? (byte) 0 : (byte) 1, // whether main
															// power
				(byte) timerIndex // count down ID
		};

		return assembleCommand(device, data);
	}

	/**
	 * Build a command to delete countdown.
	 * 
	 * @param device
	 * @param ioIndex
	 * @param isMainPower
	 * @param timerIndex
	 * @return
	 */
	public static byte[] buildDeleteCountdownCommand(WifiDevice device,
			int ioIndex, boolean isMainPower, int timerIndex) {
		if (device == null) {
			return null;
		}

		byte[][] data = new byte[1][];

		data[0] = new byte[] { DeviceProtocol.CMD_DELETE_COUNTDOWN,
				(byte) ioIndex, // pin number
				isMainPower == false ? (byte) 0 : (byte) 1, // whether main
															// power
				(byte) timerIndex // timer index
		};

		return assembleCommand(device, data);

	}

	/**
	 * Build a command to set maximum-allowed time.
	 * 
	 * @param device
	 * @param ioIndex
	 * @param isMainPower
	 * @param maxMinutes
	 * @return
	 */
	public static byte[] buildSetMaxOnCommand(WifiDevice device, int ioIndex,
			boolean isMainPower, int maxMinutes) {
		if (device == null) {
			return null;
		}

		byte[][] data = new byte[1][];

		data[0] = new byte[] { DeviceProtocol.CMD_SET_MAX_ON,
				(byte) ioIndex, // pin number
				isMainPower == false ? (byte) 0 : (byte) 1, // whether main
															// power
				(byte) (maxMinutes >>> 24), // Maximum-allowed time,
				(byte) (maxMinutes >>> 16), (byte) (maxMinutes >>> 8),
				(byte) (maxMinutes) };

		return assembleCommand(device, data);

	}

	/**
	 * Build a command to query maximum-allowed time.
	 * 
	 * @param device
	 * @param ioIndex
	 * @param isMainPower
	 * @return
	 */
	public static byte[] buildQueryMaxOnCommand(WifiDevice device, int ioIndex,
			boolean isMainPower) {
		if (device == null) {
			return null;
		}

		byte[][] data = new byte[1][];

		data[0] = new byte[] { DeviceProtocol.CMD_QUERY_MAX_ON,
				(byte) ioIndex, // pin number
				isMainPower == false ? (byte) 0 : (byte) 1 // whether main
															// power
		};

		return assembleCommand(device, data);

	}

	/**
	 * Build a command to delete maximum-allowed time.
	 * 
	 * @param device
	 * @param ioIndex
	 * @param isMainPower
	 * @return
	 */
	public static byte[] buildDeleteMaxOnCommand(WifiDevice device,
			int ioIndex, boolean isMainPower) {
		if (device == null) {
			return null;
		}

		byte[][] data = new byte[1][];

		data[0] = new byte[] { DeviceProtocol.CMD_DELETE_MAX_ON,
				(byte) ioIndex, // pin number
				isMainPower == false ? (byte) 0 : (byte) 1 // whether main
															// power
		};

		return assembleCommand(device, data);

	}

	/**
	 * Build a command to query electrical current/voltage/power state.
	 * 
	 * @param device
	 * @return
	 */
	public static byte[] buildQueryElectricalStateCommand(WifiDevice device) {
		if (device == null) {
			return null;
		}

		byte[][] data = new byte[1][];

		// construct body
		data[0] = new byte[] { DeviceProtocol.CMD_QUERY_ELECTRICAL_STATE };

		return assembleCommand(device, data);
	}

	/**
	 * Build a command to set time zone and coordinates for a device.
	 * 
	 * @param device
	 * @param timeZone
	 * @param lon
	 * @param lat
	 * @return
	 */
	public static byte[] buildSetDeviceLocationCommand(WifiDevice device,
			String timeZone, double lon, double lat) {
		if (device == null) {
			return null;
		}

		// construct body
		byte[] tz = timeZone.getBytes();
		byte[] coor = String.format(Locale.US,
				"", lon, lat).getBytes();
		return assembleCommand(device, new byte[] {}, new byte[] {
				(byte) tz.length }, tz, new byte[] { (byte) coor.length }, coor);
	}

	/**
	 * Build a command to set time zone and coordinates for a device.
	 * 
	 * @param device
	 * @param gmt
	 * @param timeZone
	 * @param city
	 * @param lon
	 * @param lat
	 * @return
	 */
	public static byte[] buildSetDeviceLocationCommand(WifiDevice device, int gmt,
			String timeZone, String city, double lon, double lat) {
		if (device == null) {
			return null;
		}

		// construct body
		byte[] gmtBytes = new byte[] { (byte) ((gmt >> 8) & 0xff),
				(byte) (gmt & 0xff) };
		byte[] tz = timeZone.getBytes();
		byte[] cityb = city.getBytes();
		byte[] coor = String.format(Locale.US,
				"", lon, lat).getBytes();
		return assembleCommand(device, new byte[] {}, gmtBytes,
				new byte[] { (byte) tz.length }, tz,
				new byte[] { (byte) cityb.length }, cityb, new byte[] {
						(byte) coor.length }, coor);
	}
	/**
	 * Build a command to query time zone and coordinates for a device.
	 * 
	 * @param device
	 * @return
	 */
	public static byte[] buildQueryDeviceLocationCommand(WifiDevice device) {
		if (device == null) {
			return null;
		}

		byte[][] data = new byte[1][];

		// construct body
		data[0] = new byte[] { DeviceProtocol.CMD_QUERY_DEVICE_LOCATION };

		return assembleCommand(device, data);
	}

	/**
	 * Build a command to set a device to be in/out of a group.
	 * 
	 * @param device
	 * @param groupIndex
	 * @param inGroup
	 * @return
	 */
	public static byte[] buildSetGroupStateCommand(WifiDevice device,
			int groupIndex, boolean inGroup) {
		if (device == null) {
			return null;
		}

		// construct body
		byte[] pkg = new byte[3];
		pkg[0] = DeviceProtocol.CMD_SET_DEVICE_GROUP_STATE;
		pkg[1] = (byte) groupIndex;
		pkg[2] = inGroup ? (byte) 0 : (byte) 1;
		return assembleCommand(device, pkg);
	}

	/**
	 * Build a command to query group state a device
	 */
	public static byte[] buildQueryGroupStateCommand(WifiDevice device,
			int groupIndex) {
		if (device == null) {
			return null;
		}

		// construct body
		byte[] pkg = new byte[2];
		pkg[0] = DeviceProtocol.CMD_QUERY_DEVICE_GROUP_STATE;
		pkg[1] = (byte) groupIndex;
		return assembleCommand(device, pkg);
	}

	/**
	 * Build a command to reset the socket's data.
	 * 
	 * @param device
	 * @return
	 */
	public static byte[] buildResetSocketCommand(WifiDevice device) {
		if (device == null) {
			return null;
		}

		// construct body
		byte[] pkg = new byte[1];
		pkg[0] = DeviceProtocol.CMD_RESET_SOCKET;
		return assembleCommand(device, pkg);
	}

	/**
	 * Build a command to set the dimming level of a device
	 */
	public static byte[] buildSetDimmingCommand(WifiDevice device, int value) {
		if (device == null) {
			return null;
		}

		// construct body
		byte[] pkg = new byte[2];
		pkg[0] = DeviceProtocol.CMD_SET_DIMMING_BRIGHTNESS;
		pkg[1] = (byte) value;
		return assembleCommand(device, pkg);
	}

	/**
	 * Build a command to query the dimming level of a device
	 */
	public static byte[] buildQueryDimmingCommand(WifiDevice device) {
		if (device == null) {
			return null;
		}

		// construct body
		byte[] pkg = new byte[1];
		pkg[0] = DeviceProtocol.CMD_QUERY_DIMMING_BRIGHTNESS;
		return assembleCommand(device, pkg);
	}

}
