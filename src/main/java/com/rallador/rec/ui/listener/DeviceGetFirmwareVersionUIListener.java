package com.rallador.rec.ui.listener;

/**
 * Registered through UIListenerMananger.registerGetFirmwareVersionListener; the latest version and
 * its download URL arrive as strings.
 */
public interface DeviceGetFirmwareVersionUIListener {

	void onGetFirmwareVersion(String mac, String latestFirmwareVersion, String firmwareUrl);
}
