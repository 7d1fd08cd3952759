package com.miterex.sdk.model.local.event;

public class ShowDialogGuideEvent extends BaseEvent {
	public ShowDialogGuideEvent() {
	}

	@Override
	public int getEventType() {
		return 18;
	}
}
