/*
 * Record of one promotion gift entry; every field, the gift value included, is a String.
 */
package com.miterex.sdk.model.local.promotion;

public class PromotionHistory {
	public String promotionId;
	public String promotionName;
	public String giftType;
	public String giftValue;
	public String giftValueDetail;
	public String date;
}
