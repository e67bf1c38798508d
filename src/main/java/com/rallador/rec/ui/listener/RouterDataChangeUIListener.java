package com.rallador.rec.ui.listener;

/**
 * Registered through UIListenerMananger.registerRouterDataChangeListener; reads deliver the device's
 * mac, and writes deliver a result code.
 */
public interface RouterDataChangeUIListener {
	
	void onGetRouterData(String mac);
	
	void onSetRouterData(int result);
}
