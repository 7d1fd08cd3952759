package com.miterex.sdk.model.local.event;

public class PromotionEvent extends BaseEvent {

	public PromotionEvent() {
		super();
	}

	@Override
	public int getEventType() {
		return 5;
	}

}
