/*
 * Parses a promotion claim response: when isSuccess() is true it copies the optional description
 * and userStatus keys from the inherited result object, so absent keys leave description null and
 * userStatus 0.
 */
package com.miterex.sdk.model.res;

import org.json.JSONException;

public class PromotionClaimRes extends MiteRexRes
{
	private String description;
	private int userStatus;

	public PromotionClaimRes(String jsonString) throws JSONException
	{
		super(jsonString);
		if(isSuccess())
		{
			if(result.has("description"))
			{
				description = result.optString("description");
			}
			if(result.has("userStatus"))
			{
				userStatus = result.optInt("userStatus");
			}
			if(result.has("userStatus"))
			{
				userStatus = result.optInt("userStatus");
			}
		}
	}


	public String getDescription()
	{
		return description;
	}

	public int getUserStatus()
	{
		return userStatus;
	}
}
