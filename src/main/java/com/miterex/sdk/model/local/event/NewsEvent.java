/*
 * Event with no payload, identified only by the type code EVENT_NEWS from Constant.EVENT.
 */
package com.miterex.sdk.model.local.event;

import com.miterex.sdk.internal.constant.Constant;

public class NewsEvent extends BaseEvent {
	public NewsEvent() {
		super();
	}

	@Override
	public int getEventType() {
		return Constant.EVENT.EVENT_NEWS;
	}
}
