/*
 * Event announcing a newly added WifiDevice together with how it came to be added.
 */
package com.rallador.rec.netlib.communication.event.events;

import com.rallador.rec.netlib.communication.protocol.WifiDevice;

public class NewDeviceAddedEvent extends CommonEvent{
	private static final String TAG = NewDeviceAddedEvent.class.getSimpleName();

	/**
	 * Sources cover local and remote discovery, a cloud update, sharing from another user, and a
	 * device already added by another user, so listeners can branch on the source.
	 */
	public enum NewDeviceAddType {
		LOCAL_FOUND,
		REMOTE_FOUND,
		UPDATE_FROM_CLOUD,
		SHARED_FROM_OTHER,
		HAS_ADDED_BY_OTHER_USER
	}

	private WifiDevice addedDevice;
	private NewDeviceAddType addType;

	public NewDeviceAddedEvent(NewDeviceAddType addType, WifiDevice addedDevice) {
		this.addType = addType;
		this.addedDevice = addedDevice;
	}

	public NewDeviceAddType getAddType() {
		return addType;
	}

	/**
	 * Returns the same device reference passed in, not a copy.
	 */
	public WifiDevice getAddedDevice() {
		return addedDevice;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("NewDeviceAddedEvent{");
		sb.append("addType=").append(addType);
		sb.append(", addedDevice=").append(addedDevice);
		sb.append('}');
		return sb.toString();
	}
}
