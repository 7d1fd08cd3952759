package com.miterex.sdk.model.local.event;

public class SupportEvent extends BaseEvent {
	public SupportEvent() {
		super();
	}

	@Override
	public int getEventType() {
		return 21;
	}
}
