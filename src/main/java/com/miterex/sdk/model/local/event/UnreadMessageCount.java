package com.miterex.sdk.model.local.event;

import com.miterex.sdk.internal.constant.Constant;

/**
 * Posted when a message of a mailbox category is read, so the category's unread count drops.
 */
public class UnreadMessageCount extends BaseEvent {
	private String cateId;
	private boolean read;

	public UnreadMessageCount() {
		super();
	}

	public String getCateId() {
		return cateId;
	}

	public void setCateId(String cateId) {
		this.cateId = cateId;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	@Override
	public int getEventType() {
		// The type is the same constant for every instance; cateId stays null and read stays false
		// until their setters run.
		return Constant.EVENT.EVENT_UNREAD_MESSAGE;
	}
}
