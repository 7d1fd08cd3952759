/*
 * Event with no payload, identified only by the type code EVENT_MAIL_BOX from Constant.EVENT.
 */
package com.miterex.sdk.model.local.event;

import com.miterex.sdk.internal.constant.Constant;

public class MailBoxEvent extends BaseEvent {

	public MailBoxEvent() {
		super();
	}

	@Override
	public int getEventType() {
		return Constant.EVENT.EVENT_MAIL_BOX;
	}

}
