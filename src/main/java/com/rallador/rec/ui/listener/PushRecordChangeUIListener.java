package com.rallador.rec.ui.listener;

/**
 * Registered through UIListenerMananger.registerPushRecordChangeListener and notified per device
 * and record index.
 */
public interface PushRecordChangeUIListener {

	/**
	 * 通知UI，推送记录发生改变
	 * @param mac 设备mac
	 * @param index 记录编号
	 */
	void notifyPushRecord(String mac, int index);
}
