package com.miterex.sdk.model.local.event;

public class ReadMessageEvent extends BaseEvent {
	public ReadMessageEvent() {
		super();
	}

	@Override
	public int getEventType() {
		return 9;
	}
}
