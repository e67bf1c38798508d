package com.rallador.rec.ui.listener;

import com.rallador.rec.netlib.result.APInfo;

import java.util.List;

/**
 * Registered through UIListenerMananger; every callback carries an int result code.
 */
public interface APConfigListener {

	/**
	 * 获取wifi列表
	 * @param result 网络请求结果
	 * @param list 获取到的wifi列表列表
	 */
	void onGetApList(int result, List<APInfo> list);
	
	/**
	 * 设置wifi的ssid
	 * @param result 网络请求结果
	 */
	void onSetApSSID(int result);
	
	/**
	 * 重置到sta模式
	 * @param result
	 */
	void onResetToStaMode(int result);
}
