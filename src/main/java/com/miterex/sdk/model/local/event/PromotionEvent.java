/*
 * Event with no payload, identified only by the type code EVENT_PROMOTION from Constant.EVENT.
 */
package com.miterex.sdk.model.local.event;

import com.miterex.sdk.internal.constant.Constant;

public class PromotionEvent extends BaseEvent {

	public PromotionEvent() {
		super();
	}

	@Override
	public int getEventType() {
		return Constant.EVENT.EVENT_PROMOTION;
	}

}
