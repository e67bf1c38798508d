/*
 * Pairs a pin index with a list of DeviceAntiTheftInfo entries on top of the inherited
 * online-status fields.
 */
package com.rallador.rec.netlib.result;

import java.util.ArrayList;
import java.util.List;

public class CmdGetAntiTheftResult extends CmdOnlineStatusResult {

	private int pinIndex;

	/**
	 * Starts empty; setData stores the given list reference as is, so a caller can also make it
	 * null.
	 */
	private List<DeviceAntiTheftInfo> data = new ArrayList<DeviceAntiTheftInfo>();

	public int getPinIndex() {
		return pinIndex;
	}

	public void setPinIndex(int pinIndex) {
		this.pinIndex = pinIndex;
	}

	public List<DeviceAntiTheftInfo> getData() {
		return data;
	}

	public void setData(List<DeviceAntiTheftInfo> data) {
		this.data = data;
	}
}
