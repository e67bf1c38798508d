package com.rallador.rec.ui.listener;

/**
 * Registered through UIListenerMananger.registerFirmwareUpgradeListener; only the success callback
 * carries the progress.
 */
public interface DeviceFirmwareUpgradeUIListener {
	
	void firmwareUpgrading(String mac);
	
	void firmwareUpgradeFailed(String mac);
	
	void firmwareUpgradeSuccess(String mac, int progress);
}
