/*
 * Pairs a pin index with a list of SunTimerInfo entries on top of the inherited online-status
 * fields.
 */
package com.rallador.rec.netlib.result;

import java.util.ArrayList;
import java.util.List;

public class CmdGetSunAlarmOffsetResult extends CmdOnlineStatusResult {

	private int pinIndex;
	
	/**
	 * Starts empty; setData swaps in the given list reference without copying it, null included.
	 */
	private List<SunTimerInfo> data = new ArrayList<SunTimerInfo>();

	public int getPinIndex() {
		return pinIndex;
	}

	public void setPinIndex(int pinIndex) {
		this.pinIndex = pinIndex;
	}

	public List<SunTimerInfo> getData() {
		return data;
	}

	public void setData(List<SunTimerInfo> data) {
		this.data = data;
	}
}
