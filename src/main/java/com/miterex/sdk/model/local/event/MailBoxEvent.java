package com.miterex.sdk.model.local.event;

public class MailBoxEvent extends BaseEvent {

	public MailBoxEvent() {
		super();
	}

	@Override
	public int getEventType() {
		return 6;
	}

}
