/*
 * Event with no payload, identified only by the type code EVENT_COIN from Constant.EVENT.
 */
package com.miterex.sdk.model.local.event;

import com.miterex.sdk.internal.constant.Constant;

public class CoinEvent extends BaseEvent {

	public CoinEvent() {
		super();
	}

	@Override
	public int getEventType() {
		return Constant.EVENT.EVENT_COIN;
	}
}
