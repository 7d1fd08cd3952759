/*
 * Reads the count of new messages from the "new" key on success; the field starts at 0, so a
 * failed or keyless response reports none.
 */
package com.miterex.sdk.model.res;

import org.json.JSONException;

public class UpdateMessageRes extends MiteRexRes
{
	private int numberOfNewMessage = 0;

	public UpdateMessageRes(String jsonString) throws JSONException
	{
		super(jsonString);
		if(isSuccess() && result.has("new"))
		{
			numberOfNewMessage = result.optInt("new");
		}
	}
	
	public int getNumberOfNewMessage()
	{
		return numberOfNewMessage;
	}
}
