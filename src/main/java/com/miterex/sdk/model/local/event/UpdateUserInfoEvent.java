package com.miterex.sdk.model.local.event;

public class UpdateUserInfoEvent extends BaseEvent {
	public UpdateUserInfoEvent() {
		super();
	}

	@Override
	public int getEventType() {
		return 14;
	}
}
