package com.rallador.rec.ui.listener;

/**
 * Registered through UIListenerMananger.registerEnergyChangeListener; only the device mac is
 * passed.
 */
public interface EnergyChangeUIListener {
	
	/**
	 * 通知UI，设备用电量改变了
	 * @param mac 设备mac
	 */
	void energyChange(String mac);
}
