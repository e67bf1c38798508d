/*
 * Event naming a device by its long-valued address for a restore; unlike FirmUpdateEvent, it
 * carries no outcome flag.
 */
package com.rallador.rec.netlib.communication.event.events;

public class DeviceRestoreEvent extends CommonEvent{
	private static final String TAG = DeviceRestoreEvent.class.getSimpleName();
	private long macAddress;

	public DeviceRestoreEvent(long macAddress) {
		this.macAddress = macAddress;
	}

	public long getRestoreDevice() {
		return macAddress;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("DeviceRestoreEvent{");
		sb.append("updateDevice=").append(macAddress);
		sb.append('}');
		return sb.toString();
	}
}
