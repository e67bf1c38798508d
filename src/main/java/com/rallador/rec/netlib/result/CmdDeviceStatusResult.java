/*
 * Result object that adds a pin index and five integer levels to the online-status fields
 * inherited from CmdOnlineStatusResult. Each field is 0 until its setter is called, and no setter
 * checks the range, so any value passes through unchanged.
 */
package com.rallador.rec.netlib.result;

/**
 * Query device status result
 */
public class CmdDeviceStatusResult extends CmdOnlineStatusResult{
	
	/**
	 * Has no descriptive comment, unlike the level fields below; it stays 0 when never set, which
	 * reads the same as an explicit 0.
	 */
	private int pinIndex;
	/** Brightness level */
	private int brightLevel;
	/** Frequency level */
	private int freLevel;
	/** Resolution level */
	private int resLevel;
	/** Preview level 1 */
	private int preLevel1;
	/** Preview level 2 */
	private int preLevel2;
	
	public int getPinIndex() {
		return pinIndex;
	}
	public void setPinIndex(int pinIndex) {
		this.pinIndex = pinIndex;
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
	public int getResLevel() {
		return resLevel;
	}
	public void setResLevel(int resLevel) {
		this.resLevel = resLevel;
	}
	public int getPreLevel1() {
		return preLevel1;
	}
	public void setPreLevel1(int preLevel1) {
		this.preLevel1 = preLevel1;
	}
	public int getPreLevel2() {
		return preLevel2;
	}
	public void setPreLevel2(int preLevel2) {
		this.preLevel2 = preLevel2;
	}
}
