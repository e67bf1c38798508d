package com.rallador.rec.ui.listener;

/**
 * Registered through UIListenerMananger.registerDeviceDataChangeListener; the apiID of the update
 * comes with the changed mac.
 */
public interface DeviceDataChangeUIListener {
	
	/**
	 * 通知UI，设备数据发生改变
	 * @param mac 改变数据的设备mac
	 */
	void notifyDeviceData(String mac, int apiID);
}
