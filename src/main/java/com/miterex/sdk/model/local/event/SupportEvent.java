/*
 * Event with no payload, identified only by the type code EVENT_SUPPORT from Constant.EVENT.
 */
package com.miterex.sdk.model.local.event;

import com.miterex.sdk.internal.constant.Constant;

public class SupportEvent extends BaseEvent {
	public SupportEvent() {
		super();
	}

	@Override
	public int getEventType() {
		return Constant.EVENT.EVENT_SUPPORT;
	}
}
