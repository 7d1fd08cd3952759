package com.miterex.sdk.model.local.event;

public class NotifyPromotionEvent extends BaseEvent {
	private String promotionId;

	public NotifyPromotionEvent() {
		super();
	}

	@Override
	public int getEventType() {
		return 16;
	}

	public String getPromotionId() {
		return promotionId;
	}

	public void setPromotionId(String promotionId) {
		this.promotionId = promotionId;
	}
}
