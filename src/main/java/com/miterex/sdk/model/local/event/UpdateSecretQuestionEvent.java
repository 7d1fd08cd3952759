package com.miterex.sdk.model.local.event;

public class UpdateSecretQuestionEvent extends BaseEvent {

	public UpdateSecretQuestionEvent() {
		super();
	}

	@Override
	public int getEventType() {
		return 13;
	}

}
