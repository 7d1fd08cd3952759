package com.miterex.sdk.model.local.event;

public class RefreshMailBoxEvent extends BaseEvent {

	public RefreshMailBoxEvent() {
	}

	@Override
	public int getEventType() {
		return 11;
	}

}
