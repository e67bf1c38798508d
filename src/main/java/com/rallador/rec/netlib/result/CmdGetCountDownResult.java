/*
 * Pairs a pin index with a list of DeviceCountDownInfo entries on top of the inherited
 * online-status fields.
 */
package com.rallador.rec.netlib.result;

import java.util.ArrayList;
import java.util.List;

public class CmdGetCountDownResult extends CmdOnlineStatusResult {

	private int pinIndex;
	
	/**
	 * Starts empty; setData replaces the reference itself, so later edits to the caller's list
	 * show up here.
	 */
	private List<DeviceCountDownInfo> data = new ArrayList<DeviceCountDownInfo>();

	public int getPinIndex() {
		return pinIndex;
	}

	public void setPinIndex(int pinIndex) {
		this.pinIndex = pinIndex;
	}

	public List<DeviceCountDownInfo> getData() {
		return data;
	}

	public void setData(List<DeviceCountDownInfo> data) {
		this.data = data;
	}
}
