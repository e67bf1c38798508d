/*
 * Callback that delivers a device's factory reset result code together with its mac.
 */
package com.rallador.rec.ui.listener;

public interface DeviceResetFactorySettingListener {

	void onResetFactorySetting(String mac, int result);
}
