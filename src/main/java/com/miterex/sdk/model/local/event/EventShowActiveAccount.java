package com.miterex.sdk.model.local.event;

public class EventShowActiveAccount extends BaseEvent {
	@Override
	public int getEventType() {
		return 24;
	}
}
