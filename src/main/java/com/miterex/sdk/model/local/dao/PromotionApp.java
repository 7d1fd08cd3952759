package com.miterex.sdk.model.local.dao;

public class PromotionApp {
	// Promotion id in promotion model
	public String promotionId;

	// Promotion condition id in promotion condition model
	public String conditionId;
	
	public String gameId;

	// Store package name of the app promotion download out side
	public String packageName;

	/**
	 * installed and claimed start at 0 explicitly; userClicked and timeUserClicked get Java's
	 * default of 0.
	 */
	public int installed = 0;

	public int claimed = 0;

	public String utmSource;

	// Store the state if the user had clicked the promoted button
	public int userClicked;

	// Store that time that the user had clicked the promoted button
	public long timeUserClicked;
}
