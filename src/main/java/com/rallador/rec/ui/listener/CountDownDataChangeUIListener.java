/*
 * Callbacks to query a device's countdown by mac and to set one by index.
 */
package com.rallador.rec.ui.listener;

public interface CountDownDataChangeUIListener {
	
	/**
	 * 查询倒计时
	 */
	void queryCountDown(String mac);
	
	/**
	 * 设置倒计时
	 */
	void setCountDown(String mac, int index);
}
