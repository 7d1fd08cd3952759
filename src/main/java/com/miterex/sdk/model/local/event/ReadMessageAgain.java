package com.miterex.sdk.model.local.event;

public class ReadMessageAgain extends BaseEvent {
	public ReadMessageAgain() {
	}

	@Override
	public int getEventType() {
		return 25;
	}
}
