/*
 * Plain id and name pair for a promotion history tag.
 */
package com.miterex.sdk.model.local.promotion;

public class PromotionHistoryTag {
	public String id;
	public String name;
}
