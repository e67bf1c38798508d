package com.rallador.rec.ui.listener;

/**
 * Registered through UIListenerMananger.registerRouterDataChangeListener; reads deliver statusHex
 * as a string, and writes deliver a result code.
 */
public interface RouterDataChangeUIListener {
	
	void onGetRouterData(String statusHex);
	
	void onSetRouterData(int result);
}
