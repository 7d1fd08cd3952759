package com.miterex.sdk.model.local.event;

public class FreeGiftEvent extends BaseEvent {

	public FreeGiftEvent() {
		super();
	}

	@Override
	public int getEventType() {
		return 19;
	}

}
