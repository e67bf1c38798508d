package com.rallador.rec.ui.listener;

/**
 * Registered through UIListenerMananger.registerGetFirmwareVersionListener; both versions arrive
 * as strings.
 */
public interface DeviceGetFirmwareVersionUIListener {

	void onGetFirmwareVersion(String mac, String newest, String old);
}
