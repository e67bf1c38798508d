package com.rallador.rec.ui.listener;

/**
 * Registered through UIListenerMananger.registerFindDeviceListener; isSuccess and mac arrive
 * together in one call.
 */
public interface FindDeviceListener {
	void onFindDevice(boolean isSuccess, String mac);
}
