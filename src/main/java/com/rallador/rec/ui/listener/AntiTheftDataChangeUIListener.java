package com.rallador.rec.ui.listener;

/**
 * Registered through UIListenerMananger.registerAntiTheftListener; both calls take the device mac.
 */
public interface AntiTheftDataChangeUIListener {

	/**
	 * 获取防盗模式数据
	 */
	void queryAntiTheft(String mac);
	
	/**
	 * 设置防盗模式
	 * @param mac 设备mac
	 * @param mode 是否开启防盗模式
	 */
	void setAntiTheft(String mac, int mode);
}
