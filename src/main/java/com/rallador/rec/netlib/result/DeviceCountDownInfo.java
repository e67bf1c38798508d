/*
 * One countdown entry of the list held by CmdGetCountDownResult: an index, an activation flag, a
 * repeat value, a countdown time, and brightness and frequency levels. Every field is an int that
 * is 0 by default and is stored without checks.
 */
package com.rallador.rec.netlib.result;

public class DeviceCountDownInfo {

	private int index;
	
	/**
	 * Held as an int, not a boolean, so values other than 0 and 1 pass through unchanged.
	 */
	private int bActivated;
	
	private int repeat;
	
	private int countdownTime;
	
	private int brightLevel;
	
	private int freLevel;


	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getbActivated() {
		return bActivated;
	}

	public void setbActivated(int bActivated) {
		this.bActivated = bActivated;
	}

	public int getRepeat() {
		return repeat;
	}

	public void setRepeat(int repeat) {
		this.repeat = repeat;
	}

	public int getCountdownTime() {
		return countdownTime;
	}

	public void setCountdownTime(int countdownTime) {
		this.countdownTime = countdownTime;
	}

	public int getBrightLevel() {
		return brightLevel;
	}

	public void setBrightLevel(int brightLevel) {
		this.brightLevel = brightLevel;
	}

	public int getFreLevel() {
		return freLevel;
	}

	public void setFreLevel(int freLevel) {
		this.freLevel = freLevel;
	}
}
