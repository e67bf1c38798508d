package com.rallador.rec.ui.listener;

/**
 * Registered through UIListenerMananger.registerFindDeviceListener; isTimeout and mac arrive
 * together in one call.
 */
public interface FindDeviceListener {
	void onFindDevice(boolean isTimeout, String mac);
}
