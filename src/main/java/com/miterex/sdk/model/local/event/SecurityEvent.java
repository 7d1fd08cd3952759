/*
 * Event with no payload, identified only by the type code SECURITY from Constant.EVENT.
 */
package com.miterex.sdk.model.local.event;

import com.miterex.sdk.internal.constant.Constant;

public class SecurityEvent extends BaseEvent {
	public SecurityEvent() {
		super();
	}

	@Override
	public int getEventType() {
		return Constant.EVENT.SECURITY;
	}
}
