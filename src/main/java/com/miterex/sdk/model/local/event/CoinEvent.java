package com.miterex.sdk.model.local.event;

public class CoinEvent extends BaseEvent {

	public CoinEvent() {
		super();
	}

	@Override
	public int getEventType() {
		return 4;
	}
}
