package com.miterex.sdk.model.local.event;

public class HiddeBtnGEvent extends BaseEvent {

	public HiddeBtnGEvent() {
		super();
	}

	@Override
	public int getEventType() {
		return 22;
	}
}
