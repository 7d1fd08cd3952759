/*
 * Event with no payload, identified only by the type code EVENT_INFORMATION from Constant.EVENT.
 */
package com.miterex.sdk.model.local.event;

import com.miterex.sdk.internal.constant.Constant;

public class InformtionEvent extends BaseEvent {

	public InformtionEvent() {
		super();
	}

	@Override
	public int getEventType() {
		return Constant.EVENT.EVENT_INFORMATION;
	}

}
