/*
 * Event carrying one String data value, identified by EVENT_OPEN_MAIL_NOTIFICATION; data stays
 * null until setData is called.
 */
package com.miterex.sdk.model.local.event;

import com.miterex.sdk.internal.constant.Constant;

public class OpenMailNotificationEvent extends BaseEvent {
	private String data;

	@Override
	public int getEventType() {
		return Constant.EVENT.EVENT_OPEN_MAIL_NOTIFICATION;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getData() {
		return data;
	}
}
