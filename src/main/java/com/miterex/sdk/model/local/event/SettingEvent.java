package com.miterex.sdk.model.local.event;

public class SettingEvent extends BaseEvent {
	public SettingEvent() {
		super();
	}

	@Override
	public int getEventType() {
		return 3;
	}
}
