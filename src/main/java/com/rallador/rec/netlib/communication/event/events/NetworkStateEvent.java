/*
 * Event wrapping a NetworkStateManager.NetworkState value, so a state change travels through the
 * event manager like any other CommonEvent.
 */
package com.rallador.rec.netlib.communication.event.events;

import com.rallador.rec.netlib.communication.network.state.NetworkStateManager;

public class NetworkStateEvent extends CommonEvent{
	private static final String TAG = NetworkStateEvent.class.getSimpleName();
	private NetworkStateManager.NetworkState networkState;

	public NetworkStateEvent(NetworkStateManager.NetworkState networkState) {
		// The value is stored as given; null is accepted and prints as networkState=null.
		this.networkState = networkState;
	}

	public NetworkStateManager.NetworkState getNetworkState() {
		return networkState;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("NetworkStateEvent{");
		sb.append("networkState=").append(networkState);
		sb.append('}');
		return sb.toString();
	}
}
