/*
 * Event with no payload, identified only by the type code EVENT_RESET_MAIL_BOX from
 * Constant.EVENT.
 */
package com.miterex.sdk.model.local.event;

import com.miterex.sdk.internal.constant.Constant;

public class ResetMailBoxEvent extends BaseEvent {

	public ResetMailBoxEvent() {
	}

	@Override
	public int getEventType() {
		return Constant.EVENT.EVENT_RESET_MAIL_BOX;
	}

}
