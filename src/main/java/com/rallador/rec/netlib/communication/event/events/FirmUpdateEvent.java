/*
 * Event reporting a firmware update outcome for one device: its long-valued address and whether
 * the update succeeded.
 */
package com.rallador.rec.netlib.communication.event.events;

public class FirmUpdateEvent extends CommonEvent{
	private static final String TAG = FirmUpdateEvent.class.getSimpleName();
	private long macAddress;
	private boolean isSuccess;

	public FirmUpdateEvent(long macAddress, boolean isSuccess) {
		this.macAddress = macAddress;
		this.isSuccess = isSuccess;
	}

	public long getUpdateDevice() {
		return macAddress;
	}

	public boolean isSuccess() {
		return isSuccess;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("FirmUpdateEvent{");
		// Only the address is printed; read isSuccess for the outcome.
		sb.append("updateDevice=").append(macAddress);
		sb.append('}');
		return sb.toString();
	}
}
