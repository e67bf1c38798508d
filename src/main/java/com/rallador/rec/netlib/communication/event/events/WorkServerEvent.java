/*
 * Event reporting progress with a work server: a WorkServerCode and the server's
 * InetSocketAddress.
 */
package com.rallador.rec.netlib.communication.event.events;

import java.net.InetSocketAddress;

public class WorkServerEvent extends CommonEvent {
	private static final String TAG = WorkServerEvent.class.getSimpleName();

	/**
	 * Codes run from the server address being obtained, through joining or being refused, to
	 * disconnection.
	 */
	public enum WorkServerCode {
		WORK_SERVER_GOT,
		WORK_SERVER_JOINED,
		WORK_SERVER_JOIN_REFUSED,
		WORK_SERVER_DISCONNECTED
	}

	/**
	 * Stored as given; the constructor does not check it for null.
	 */
	private InetSocketAddress workServerAddress;
	private WorkServerCode workServerCode;

	public WorkServerEvent(WorkServerCode workServerCode, InetSocketAddress workServerAddress) {
		this.workServerCode = workServerCode;
		this.workServerAddress = workServerAddress;
	}

	public InetSocketAddress getWorkServerAddress() {
		return workServerAddress;
	}

	public WorkServerCode getWorkServerCode() {
		return workServerCode;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("WorkServerEvent{");
		sb.append("workServerCode=").append(workServerCode);
		sb.append(", workServerAddress=").append(workServerAddress);
		sb.append('}');
		return sb.toString();
	}
}
