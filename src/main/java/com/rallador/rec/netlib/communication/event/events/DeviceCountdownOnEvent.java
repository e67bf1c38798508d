/*
 * Event carrying a device's long-valued address together with a count of seconds.
 */
package com.rallador.rec.netlib.communication.event.events;

public class DeviceCountdownOnEvent extends CommonEvent{
	private static final String TAG = DeviceCountdownOnEvent.class.getSimpleName();
	private long macAddress;
	/**
	 * Seconds are stored as given with no range check, so zero or negative values pass through.
	 */
	private int seconds;

	public DeviceCountdownOnEvent(long macAddress, int seconds) {
		this.macAddress = macAddress;
		this.seconds = seconds;
	}

	/**
	 * Returns the raw long address, not a device object.
	 */
	public long getDevice() {
		return macAddress;
	}

	public int getSeconds() {
		return seconds;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("FirmUpdateEvent{");
		sb.append("updateDevice=").append(macAddress);
		sb.append('}');
		return sb.toString();
	}
}
