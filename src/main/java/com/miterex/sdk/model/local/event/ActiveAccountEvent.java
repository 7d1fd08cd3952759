/*
 * Event with no payload whose only content is the type code EVENT_ACTIVE_ACCOUNT.
 */
package com.miterex.sdk.model.local.event;

import com.miterex.sdk.internal.constant.Constant;

public class ActiveAccountEvent extends BaseEvent {
	public ActiveAccountEvent() {
	}

	@Override
	public int getEventType() {
		return Constant.EVENT.EVENT_ACTIVE_ACCOUNT;
	}
}
