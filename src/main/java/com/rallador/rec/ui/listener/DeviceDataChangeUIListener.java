package com.rallador.rec.ui.listener;

/**
 * Registered through UIListenerMananger.registerDeviceDataChangeListener; a result code comes with
 * the changed mac.
 */
public interface DeviceDataChangeUIListener {
	
	/**
	 * 通知UI，设备数据发生改变
	 * @param mac 改变数据的设备mac
	 */
	void notifyDeviceData(String mac, int result);
}
