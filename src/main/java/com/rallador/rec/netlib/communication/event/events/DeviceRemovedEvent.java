/*
 * Event carrying the WifiDevice that was removed. The reference is stored as given, so later
 * changes to that device show through getRemovedDevice.
 */
package com.rallador.rec.netlib.communication.event.events;

import com.rallador.rec.netlib.communication.protocol.WifiDevice;

public class DeviceRemovedEvent extends CommonEvent {
	private static final String TAG = DeviceRemovedEvent.class.getSimpleName();
	private WifiDevice removedDevice;

	public DeviceRemovedEvent(WifiDevice removedDevice) {
		this.removedDevice = removedDevice;
	}

	public WifiDevice getRemovedDevice() {
		return removedDevice;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("DeviceRemovedEvent{");
		// Relies on WifiDevice's own toString, and prints null if no device was given.
		sb.append("removedDevice=").append(removedDevice);
		sb.append('}');
		return sb.toString();
	}
}
