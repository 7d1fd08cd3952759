package com.miterex.sdk.model.local.event;

public class InformtionEvent extends BaseEvent {

	public InformtionEvent() {
		super();
	}

	@Override
	public int getEventType() {
		return 8;
	}

}
