/*
 * Full promotion record that links a PromotionDescription and a PromotionCondition; here last is a
 * String.
 */
package com.miterex.sdk.model.local.promotion;

public class PromotionDetails {

	public String id;

	public String name;

	public String image;

	public PromotionDescription promotionDescription;

	public String last;

	public PromotionCondition promotionCondition;
}
