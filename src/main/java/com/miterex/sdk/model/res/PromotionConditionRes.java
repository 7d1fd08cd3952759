/*
 * Parses a promotion condition response into seven fields, each read from the key of the same name
 * in the inherited result object. A key is read only when it is present and isSuccess() is true,
 * so a failed response or a missing key leaves strings null and ints 0.
 */
package com.miterex.sdk.model.res;

import org.json.JSONException;

public class PromotionConditionRes extends MiteRexRes
{
	private String description;
	private String giftcode;
	private int userStatus;
	private int promotionStatus;
	private String giftType;
	private int luckyRoundCount;
	private String giftId;

	public PromotionConditionRes(String jsonString) throws JSONException
	{
		super(jsonString);
		// On failure no field is touched, so a 0 status or count can mean either a real 0 or a
		// failed response.
		if(isSuccess())
		{
			if(result.has("description"))
			{
				description = result.optString("description");
			}
			if(result.has("giftcode"))
			{
				giftcode = result.optString("giftcode");
			}
			if(result.has("userStatus"))
			{
				userStatus = result.optInt("userStatus");
			}
			if(result.has("promotionStatus"))
			{
				promotionStatus = result.optInt("promotionStatus");
			}
			if(result.has("giftType"))
			{
				giftType = result.optString("giftType");
			}
			if(result.has("luckyRoundCount"))
			{
				luckyRoundCount = result.optInt("luckyRoundCount");
			}
			if(result.has("giftId"))
			{
				giftId = result.optString("giftId");
			}
		}
	}

	public String getGiftType()
	{
		return giftType;
	}

	public int getLuckyRoundCount()
	{
		return luckyRoundCount;
	}

	public String getGiftId()
	{
		return giftId;
	}

	public String getDescription()
	{
		return description;
	}

	public String getGiftcode()
	{
		return giftcode;
	}

	public int getUserStatus()
	{
		return userStatus;
	}

	public int getPromotionStatus()
	{
		return promotionStatus;
	}
}
