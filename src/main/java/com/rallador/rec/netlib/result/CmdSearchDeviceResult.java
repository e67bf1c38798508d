/*
 * Describes one device found by a search: a device type string, an int child type, company and
 * auth code strings, and a timeout flag, all added to the inherited online-status fields. The
 * strings are null, the int 0 and the flag false until set.
 */
package com.rallador.rec.netlib.result;

public class CmdSearchDeviceResult extends CmdOnlineStatusResult {
	/** Device type */
	private String deviceType;
	/** Device child type */
	private int childType;
	/** Whether the search timed out */
	private boolean timeout;
	
	/**
	 * Stored exactly as given; no format or length is checked here.
	 */
	private String companyCode;
	
	private String authCode;
	
	public String getDeviceType() {
		return deviceType;
	}
	
	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}
	
	public int getChildType() {
		return childType;
	}
	
	public void setChildType(int childType) {
		this.childType = childType;
	}

	public boolean isTimeout() {
		return timeout;
	}

	public void setTimeout(boolean timeout) {
		this.timeout = timeout;
	}

	public String getCompanyCode() {
		return companyCode;
	}

	public void setCompanyCode(String companyCode) {
		this.companyCode = companyCode;
	}

	public String getAuthCode() {
		return authCode;
	}

	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}
}
