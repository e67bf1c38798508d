/*
 * Adds a firmware version string and a URL string to the inherited online-status fields; both stay
 * null until set.
 */
package com.rallador.rec.netlib.result;

/**
 * Device Firmware result
 */
public class CmdGetFirmwareVersionResult extends CmdOnlineStatusResult{
	
	private String swVersion;

    private String swUrl;

	public String getSwVersion() {
		return swVersion;
	}

	public void setSwVersion(String swVersion) {
		this.swVersion = swVersion;
	}

	public String getSwUrl() {
		return swUrl;
	}

	public void setSwUrl(String swUrl) {
		this.swUrl = swUrl;
	}
}
