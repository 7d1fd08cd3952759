/*
 * Event with no payload, identified only by the type code EVENT_SETTINGS from Constant.EVENT.
 */
package com.miterex.sdk.model.local.event;

import com.miterex.sdk.internal.constant.Constant;

public class SettingEvent extends BaseEvent {
	public SettingEvent() {
		super();
	}

	@Override
	public int getEventType() {
		return Constant.EVENT.EVENT_SETTINGS;
	}
}
