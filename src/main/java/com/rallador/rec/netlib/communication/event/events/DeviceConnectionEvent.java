/*
 * Event reporting whether a device, identified by a long-valued address, is reachable over UDP or
 * over TCP.
 */
package com.rallador.rec.netlib.communication.event.events;

public class DeviceConnectionEvent extends CommonEvent {
	private static final String TAG = DeviceConnectionEvent.class.getSimpleName();
	/**
	 * Each code names one transport and whether it is reachable; UDP and TCP are reported
	 * separately, so one event says nothing about the other transport.
	 */
	public enum DeviceConnectionCode {
		UDP_ACCESSIBLE,
		UDP_INACCESSIBLE,
		TCP_ACCESSIBLE,
		TCP_INACCESSIBLE
	}

	private DeviceConnectionCode connectionCode;
	private long macAddress;

	/**
	 * The argument order, address before code, differs from the other event constructors here.
	 */
	public DeviceConnectionEvent(long macAddress, DeviceConnectionCode connectionCode) {
		this.macAddress = macAddress;
		this.connectionCode = connectionCode;
	}

	public DeviceConnectionCode getConnectionCode() {
		return connectionCode;
	}

	public long getMacAddress() {
		return macAddress;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("DeviceConnectionEvent{");
		sb.append("connectionCode=").append(connectionCode);
		sb.append(", macAddress=").append(macAddress);
		sb.append('}');
		return sb.toString();
	}
}
