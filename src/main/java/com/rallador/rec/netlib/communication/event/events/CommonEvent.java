/*
 * Base type for every event class here, adding a public clone.
 */
package com.rallador.rec.netlib.communication.event.events;

public abstract class CommonEvent implements Cloneable{
	private static final String TAG = CommonEvent.class.getSimpleName();

	@Override
	public CommonEvent clone() {
		CommonEvent event = null;
		try {
			event = (CommonEvent) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return event;
	}
}
