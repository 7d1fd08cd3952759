/*
 * Promotion list entry holding its handler directly; unlike PromotionDetails, last is an int.
 */
package com.miterex.sdk.model.local.promotion;

public class PromotionListItem {
	public String id;
	public String name;
	public String image;
	public PromotionDescription promotionDescription;
	public String handler;
	public int last;
}
