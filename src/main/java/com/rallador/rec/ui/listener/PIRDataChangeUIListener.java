/*
 * Human-presence sensing callbacks: mode, sensitivity and panic mode each have a getter taking a
 * mac and a setter taking a mac and an int.
 */
package com.rallador.rec.ui.listener;

public interface PIRDataChangeUIListener {
	
	// 获取人体感应模式数据
	void getPIRMode(String mac);
	
	// 获取人体感应灵敏度数据
	void getPIRSensorParam(String mac);
	
	// 获取人体感应恐慌模式数据
	void getPIRPanicMode(String mac);
	
	// 设置人体感应模式
	void setPIRMode(String mac, int mode);
	
	// 设置人体感应灵敏度
	void setPIRSensorParam(String mac, int mode);
	
	// 设置人体感应恐慌模式
	void setPIRPanicMode(String mac, int mode);

}
