/*
 * Event with no payload, identified only by the type code EVENT_FREE_GIFT from Constant.EVENT.
 */
package com.miterex.sdk.model.local.event;

import com.miterex.sdk.internal.constant.Constant;

public class FreeGiftEvent extends BaseEvent {

	public FreeGiftEvent() {
		super();
	}

	@Override
	public int getEventType() {
		return Constant.EVENT.EVENT_FREE_GIFT;
	}

}
