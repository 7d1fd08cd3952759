/*
 * Event with no payload, identified only by the type code READ_MESSAGE from Constant.EVENT.
 */
package com.miterex.sdk.model.local.event;

import com.miterex.sdk.internal.constant.Constant;

public class ReadMessageEvent extends BaseEvent {
	public ReadMessageEvent() {
		super();
	}

	@Override
	public int getEventType() {
		return Constant.EVENT.READ_MESSAGE;
	}
}
