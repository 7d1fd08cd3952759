package com.miterex.sdk.model.local.event;

public class NewsEvent extends BaseEvent {
	public NewsEvent() {
		super();
	}

	@Override
	public int getEventType() {
		return 2;
	}
}
