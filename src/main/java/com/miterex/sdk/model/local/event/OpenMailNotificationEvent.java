package com.miterex.sdk.model.local.event;

public class OpenMailNotificationEvent extends BaseEvent {
	private String data;

	@Override
	public int getEventType() {
		return 15;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getData() {
		return data;
	}
}
