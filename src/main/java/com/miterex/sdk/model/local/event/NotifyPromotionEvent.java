/*
 * Event carrying a promotion id string, identified by EVENT_OPEN_PROMOTION_NOTIFICATION; the id
 * stays null until setPromotionId is called after construction.
 */
package com.miterex.sdk.model.local.event;

import com.miterex.sdk.internal.constant.Constant;

public class NotifyPromotionEvent extends BaseEvent {
	private String promotionId;

	public NotifyPromotionEvent() {
		super();
	}

	@Override
	public int getEventType() {
		return Constant.EVENT.EVENT_OPEN_PROMOTION_NOTIFICATION;
	}

	public String getPromotionId() {
		return promotionId;
	}

	public void setPromotionId(String promotionId) {
		this.promotionId = promotionId;
	}
}
