package com.rallador.rec.netlib.result;

import com.rallador.rec.netlib.param.CmdCommandParameter;

/**
 * Base for most results in this package, holding server, TCP and UDP reachability plus device
 * identity. The booleans default to false, so a result that was never filled in reads as offline
 * and unlocked.
 */
public class CmdOnlineStatusResult extends CmdCommandParameter {
	/** Server Online or not */
	private boolean serverOnline;
	/** Device sn index */
	private int snIndex;
	/** Target device mac address(mac addr) */
	private String macAddr;
	/** Device lock flag*/
	private boolean bLocked;
	/** Whether the device is online over TCP */
	private boolean tcpOnline;
	/** Whether the device is online over UDP */
	private boolean udpOnline;

	public boolean isServerOnline() {
		return serverOnline;
	}

	public void setServerOnline(boolean serverOnline) {
		this.serverOnline = serverOnline;
	}

	public int getSnIndex() {
		return snIndex;
	}

	public void setSnIndex(int snIndex) {
		this.snIndex = snIndex;
	}

	public String getMacAddr() {
		return macAddr;
	}

	public void setMacAddr(String macAddr) {
		this.macAddr = macAddr;
	}

	/**
	 * Accessor names follow the field name exactly, giving isbLocked and setbLocked.
	 */
	public boolean isbLocked() {
		return bLocked;
	}

	public void setbLocked(boolean bLocked) {
		this.bLocked = bLocked;
	}

	public boolean isTcpOnline() {
		return tcpOnline;
	}

	public void setTcpOnline(boolean tcpOnline) {
		this.tcpOnline = tcpOnline;
	}

	public boolean isUdpOnline() {
		return udpOnline;
	}

	public void setUdpOnline(boolean udpOnline) {
		this.udpOnline = udpOnline;
	}
}
