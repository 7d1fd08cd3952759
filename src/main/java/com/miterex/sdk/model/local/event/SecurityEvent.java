package com.miterex.sdk.model.local.event;

public class SecurityEvent extends BaseEvent {
	public SecurityEvent() {
		super();
	}

	@Override
	public int getEventType() {
		return 20;
	}
}
