/*
 * Event with no payload that reports the type code SHOW_ACTIVE_ACCOUNT from Constant.EVENT.
 */
package com.miterex.sdk.model.local.event;

import com.miterex.sdk.internal.constant.Constant;

public class EventShowActiveAccount extends BaseEvent {
	@Override
	public int getEventType() {
		return Constant.EVENT.SHOW_ACTIVE_ACCOUNT;
	}
}
