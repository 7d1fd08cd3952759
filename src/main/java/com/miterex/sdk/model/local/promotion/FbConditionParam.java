/*
 * Parameter bundle for a promotion condition: links, invite and share text, the integer flags
 * isNew and isHot, and a nested LuckyWheel.
 */
package com.miterex.sdk.model.local.promotion;

public class FbConditionParam {
	public String appIdAndroid;
	public String APKLink;
	public LuckyWheel luckyWheel;

	public String link;
	public String GPId;
	public String inviteTitle;
	public String inviteMessage;
	public String shareTitle;
	public int isNew;
	public int isHot;

	public String gameId;

	// Tracking source
	public String utmSource;
}
