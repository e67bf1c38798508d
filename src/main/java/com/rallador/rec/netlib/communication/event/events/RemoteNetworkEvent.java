/*
 * Event reporting the state of a connection to a remote host: a RemoteNetworkCode plus the host's
 * InetSocketAddress.
 */
package com.rallador.rec.netlib.communication.event.events;

import java.net.InetSocketAddress;

public class RemoteNetworkEvent extends CommonEvent {
	private static final String TAG = RemoteNetworkEvent.class.getSimpleName();
	/**
	 * Codes separate a successful connect, a disconnect, a failed connect attempt and an error;
	 * REMOTE_NETWORK_HEAT_BEAT_DISCONNECT is its own code, apart from REMOTE_NETWORK_DISCONNECTED.
	 */
	public enum RemoteNetworkCode{
		REMOTE_NETWORK_CONNECTED,
		REMOTE_NETWORK_DISCONNECTED,
		REMOTE_NETWORK_CONNECT_FAILED,
		REMOTE_NETWORK_ERROR,
		REMOTE_NETWORK_HEAT_BEAT_DISCONNECT
	}
	private InetSocketAddress hostAddress;
	private RemoteNetworkCode networkCode;

	public RemoteNetworkEvent(RemoteNetworkCode networkCode, InetSocketAddress hostAddress) {
		this.networkCode = networkCode;
		this.hostAddress = hostAddress;
	}

	public InetSocketAddress getHostAddress() {
		return hostAddress;
	}

	public RemoteNetworkCode getNetworkCode() {
		return networkCode;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("RemoteNetworkEvent{");
		sb.append("networkCode=").append(networkCode);
		// InetSocketAddress's own toString supplies the host and port text.
		sb.append(", hostAddress=").append(hostAddress);
		sb.append('}');
		return sb.toString();
	}
}
