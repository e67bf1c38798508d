/*
 * Event announcing that an activity has started, carrying the name it supplies;
 * CommunicationActivity posts it from onStart with its class's simple name.
 */
package com.rallador.rec.netlib.communication.event.events;

public class ActivityOnStartEvent extends CommonEvent{
	private static final String TAG = ActivityOnStartEvent.class.getSimpleName();
	private String activityName;

	public ActivityOnStartEvent(String activityName) {
		this.activityName = activityName;
	}

	public String getActivityName() {
		return activityName;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("ActivityOnStartEvent{");
		sb.append("activityName='").append(activityName).append('\'');
		sb.append('}');
		return sb.toString();
	}
}
