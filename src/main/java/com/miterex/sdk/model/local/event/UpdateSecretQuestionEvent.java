/*
 * Event with no payload, identified only by the type code EVENT_UPDATE_SECRET_QUESTION from
 * Constant.EVENT.
 */
package com.miterex.sdk.model.local.event;

import com.miterex.sdk.internal.constant.Constant;

public class UpdateSecretQuestionEvent extends BaseEvent {

	public UpdateSecretQuestionEvent() {
		super();
	}

	@Override
	public int getEventType() {
		return Constant.EVENT.EVENT_UPDATE_SECRET_QUESTION;
	}

}
