/*
 * Callbacks to query a device's timers by mac and to set one by index.
 */
package com.rallador.rec.ui.listener;

public interface AlarmDataChangeUIListener {
	
	/**
	 * 查询定时
	 */
	void queryAlarm(String mac);
	
	/**
	 * 设置定时
	 */
	void setAlarm(String mac, int index);
}
