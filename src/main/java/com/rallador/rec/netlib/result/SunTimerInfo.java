/*
 * One sun-based timer entry, the element type of CmdGetSunAlarmOffsetResult's list. It holds an
 * index, a repeat value and an overall activation flag, followed by two matching groups of seven
 * ints, one for sunrise and one for sunset. Each group has its own activation flag, an hour and a
 * minute, an offset type, a switch value, and a hold time split into hour and minute. All
 * seventeen fields are ints that are 0 by default and are stored without range checks.
 */
package com.rallador.rec.netlib.result;

public class SunTimerInfo {
	
	private int index;
	
	private int repeat;
	
	/**
	 * Overall flag, separate from sunriseActivated and sunsetActivated; nothing here links the
	 * three, so each must be set on its own.
	 */
	private int bActivated;
	
	private int sunriseActivated;
	
	/**
	 * Hour and minute are kept as separate ints, so 6:45 is stored as 6 and 45, and nothing here
	 * rejects values such as 25 or 75.
	 */
	private int sunriseHour;
	
	private int sunriseMinute;

	private int sunriseOffsetType;

	private int sunriseSwitch;
	
	/**
	 * The hold time is split the same way; 1 hour 30 minutes becomes 1 and 30.
	 */
	private int sunriseHoldHour;
	
	private int sunriseHoldMinute;
	
	/**
	 * The sunset fields match the sunrise group one for one, so a field added to one group should
	 * be added to the other to keep them in step.
	 */
	private int sunsetActivated;
	
	private int sunsetHour;
	
	private int sunsetMinute;

	private int sunsetOffsetType;

	private int sunsetSwitch;
	
	private int sunsetHoldHour;
	
	private int sunsetHoldMinute;

	/**
	 * The getters and setters below are not in field order, so find members by name.
	 */
	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getRepeat() {
		return repeat;
	}

	public void setRepeat(int repeat) {
		this.repeat = repeat;
	}

	public int getbActivated() {
		return bActivated;
	}

	public void setbActivated(int bActivated) {
		this.bActivated = bActivated;
	}

	public int getSunriseHour() {
		return sunriseHour;
	}

	public void setSunriseHour(int sunriseHour) {
		this.sunriseHour = sunriseHour;
	}

	public int getSunriseMinute() {
		return sunriseMinute;
	}

	public void setSunriseMinute(int sunriseMinute) {
		this.sunriseMinute = sunriseMinute;
	}

	public int getSunsetHour() {
		return sunsetHour;
	}

	public void setSunsetHour(int sunsetHour) {
		this.sunsetHour = sunsetHour;
	}

	public int getSunsetMinute() {
		return sunsetMinute;
	}

	public void setSunsetMinute(int sunsetMinute) {
		this.sunsetMinute = sunsetMinute;
	}

	public int getSunriseActivated() {
		return sunriseActivated;
	}

	public void setSunriseActivated(int sunriseActivated) {
		this.sunriseActivated = sunriseActivated;
	}

	public int getSunriseOffsetType() {
		return sunriseOffsetType;
	}

	public void setSunriseOffsetType(int sunriseOffsetType) {
		this.sunriseOffsetType = sunriseOffsetType;
	}

	public int getSunsetActivated() {
		return sunsetActivated;
	}

	public void setSunsetActivated(int sunsetActivated) {
		this.sunsetActivated = sunsetActivated;
	}

	public int getSunsetOffsetType() {
		return sunsetOffsetType;
	}

	public void setSunsetOffsetType(int sunsetOffsetType) {
		this.sunsetOffsetType = sunsetOffsetType;
	}

	public int getSunriseSwitch() {
		return sunriseSwitch;
	}

	public void setSunriseSwitch(int sunriseSwitch) {
		this.sunriseSwitch = sunriseSwitch;
	}

	public int getSunsetSwitch() {
		return sunsetSwitch;
	}

	public void setSunsetSwitch(int sunsetSwitch) {
		this.sunsetSwitch = sunsetSwitch;
	}

	public int getSunriseHoldHour() {
		return sunriseHoldHour;
	}

	public void setSunriseHoldHour(int sunriseHoldHour) {
		this.sunriseHoldHour = sunriseHoldHour;
	}

	public int getSunriseHoldMinute() {
		return sunriseHoldMinute;
	}

	public void setSunriseHoldMinute(int sunriseHoldMinute) {
		this.sunriseHoldMinute = sunriseHoldMinute;
	}

	public int getSunsetHoldHour() {
		return sunsetHoldHour;
	}

	public void setSunsetHoldHour(int sunsetHoldHour) {
		this.sunsetHoldHour = sunsetHoldHour;
	}

	public int getSunsetHoldMinute() {
		return sunsetHoldMinute;
	}

	public void setSunsetHoldMinute(int sunsetHoldMinute) {
		this.sunsetHoldMinute = sunsetHoldMinute;
	}
}
