/*
 * Pairs a pin index with a list of DeviceAlarmInfo entries on top of the inherited online-status
 * fields.
 */
package com.rallador.rec.netlib.result;

import java.util.ArrayList;
import java.util.List;

public class CmdGetAlarmResult extends CmdOnlineStatusResult {

	private int pinIndex;

	/**
	 * Starts as an empty list, but setData keeps whatever reference it gets, null included.
	 */
	private List<DeviceAlarmInfo> data = new ArrayList<DeviceAlarmInfo>();

	public int getPinIndex() {
		return pinIndex;
	}

	public void setPinIndex(int pinIndex) {
		this.pinIndex = pinIndex;
	}

	public List<DeviceAlarmInfo> getData() {
		return data;
	}

	public void setData(List<DeviceAlarmInfo> data) {
		this.data = data;
	}

}
