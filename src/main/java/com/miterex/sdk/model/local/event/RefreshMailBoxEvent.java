/*
 * Event with no payload, identified only by the type code EVENT_REFRESH_MAIL_BOX from
 * Constant.EVENT.
 */
package com.miterex.sdk.model.local.event;

import com.miterex.sdk.internal.constant.Constant;

public class RefreshMailBoxEvent extends BaseEvent {

	public RefreshMailBoxEvent() {
	}

	@Override
	public int getEventType() {
		return Constant.EVENT.EVENT_REFRESH_MAIL_BOX;
	}

}
