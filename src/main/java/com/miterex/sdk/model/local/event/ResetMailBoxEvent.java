package com.miterex.sdk.model.local.event;

public class ResetMailBoxEvent extends BaseEvent {

	public ResetMailBoxEvent() {
	}

	@Override
	public int getEventType() {
		return 10;
	}

}
