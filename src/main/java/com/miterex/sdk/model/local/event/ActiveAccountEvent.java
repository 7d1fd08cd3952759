package com.miterex.sdk.model.local.event;

public class ActiveAccountEvent extends BaseEvent {
	public ActiveAccountEvent() {
	}

	@Override
	public int getEventType() {
		return 12;
	}
}
