/*
 * Event reporting a change on a local socket, giving a LocalNetworkCode and the local port
 * concerned.
 */
package com.rallador.rec.netlib.communication.event.events;

public class LocalNetworkEvent extends CommonEvent {
	private static final String TAG = LocalNetworkEvent.class.getSimpleName();
	/**
	 * A failed connect attempt and a general error are separate codes from a disconnect.
	 */
	public enum LocalNetworkCode{
		LOCAL_SOCKET_CONNECTED,
		LOCAL_SOCKET_DISCONNECTED,
		LOCAL_SOCKET_CONNECT_FAILED,
		LOCAL_SOCKET_ERROR
	}
	/**
	 * The port is stored unvalidated, so any int, including zero, passes through.
	 */
	private int localPort;
	private LocalNetworkCode networkCode;

	public LocalNetworkEvent(LocalNetworkCode networkCode, int localPort) {
		this.networkCode = networkCode;
		this.localPort = localPort;
	}

	public LocalNetworkCode getNetworkCode() {
		return networkCode;
	}

	public int getLocalPort() {
		return localPort;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("LocalNetworkEvent{");
		sb.append("networkCode=").append(networkCode);
		sb.append(", localPort=").append(localPort);
		sb.append('}');
		return sb.toString();
	}
}
