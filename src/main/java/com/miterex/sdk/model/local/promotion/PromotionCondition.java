/*
 * Promotion condition record that holds a handler, a status and its FbConditionParam.
 */
package com.miterex.sdk.model.local.promotion;

public class PromotionCondition {
	public String id;
	public String handler;
	public int status;
	public FbConditionParam fbConditionParam;
}
