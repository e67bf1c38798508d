/*
 * Event reporting a device's power state: its long-valued address and a flag that is true when
 * powered on.
 */
package com.rallador.rec.netlib.communication.event.events;

public class DevicePowerOnEvent extends CommonEvent{
	private static final String TAG = DevicePowerOnEvent.class.getSimpleName();
	private long macAddress;
	private boolean isPowerOn;

	public DevicePowerOnEvent(long macAddress, boolean isPowerOn) {
		this.macAddress = macAddress;
		this.isPowerOn = isPowerOn;
	}

	public long getDevice() {
		return macAddress;
	}

	public boolean isPowerOn() {
		return isPowerOn;
	}

	@Override
	public String toString() {
		// The string form holds only the address; read isPowerOn for the state.
		final StringBuilder sb = new StringBuilder("DevicePowerOnEvent{");
		sb.append("updateDevice=").append(macAddress);
		sb.append('}');
		return sb.toString();
	}
}
