/*
 * Serializable lucky-wheel settings: status, round count, background, help link and the list of
 * LuckyItemRes entries.
 */
package com.miterex.sdk.model.local.promotion;

import java.io.Serializable;
import java.util.List;

public class LuckyWheel implements Serializable {
	public int status;
	public int luckyRoundCount;
	public String background;
	public String helpLink;
	public List<LuckyItemRes> luckyItemResList;
}
