/*
 * Event with no payload, identified only by the type code READ_MESSAGE_AGAIN from Constant.EVENT.
 */
package com.miterex.sdk.model.local.event;

import com.miterex.sdk.internal.constant.Constant;

public class ReadMessageAgain extends BaseEvent {
	public ReadMessageAgain() {
	}

	@Override
	public int getEventType() {
		return Constant.EVENT.READ_MESSAGE_AGAIN;
	}
}
