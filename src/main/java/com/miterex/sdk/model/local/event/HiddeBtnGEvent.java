/*
 * Event with no payload, identified only by the type code HIDDE_BTNG from Constant.EVENT.
 */
package com.miterex.sdk.model.local.event;

import com.miterex.sdk.internal.constant.Constant;

public class HiddeBtnGEvent extends BaseEvent {

	public HiddeBtnGEvent() {
		super();
	}

	@Override
	public int getEventType() {
		return Constant.EVENT.HIDDE_BTNG;
	}
}
