package com.miterex.sdk.model.local.event;

public class ShowBtnGEvent extends BaseEvent {

	public ShowBtnGEvent() {
		super();
	}

	@Override
	public int getEventType() {
		return 23;
	}
}
