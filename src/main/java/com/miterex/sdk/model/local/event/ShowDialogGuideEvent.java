/*
 * Event with no payload, identified only by the type code EVENT_DIALOG_GUIDE from Constant.EVENT.
 */
package com.miterex.sdk.model.local.event;

import com.miterex.sdk.internal.constant.Constant;

public class ShowDialogGuideEvent extends BaseEvent {
	public ShowDialogGuideEvent() {
	}

	@Override
	public int getEventType() {
		return Constant.EVENT.EVENT_DIALOG_GUIDE;
	}
}
