/*
 * Event with no payload, identified only by the type code SHOW_BTNG from Constant.EVENT.
 */
package com.miterex.sdk.model.local.event;

import com.miterex.sdk.internal.constant.Constant;

public class ShowBtnGEvent extends BaseEvent {

	public ShowBtnGEvent() {
		super();
	}

	@Override
	public int getEventType() {
		return Constant.EVENT.SHOW_BTNG;
	}
}
