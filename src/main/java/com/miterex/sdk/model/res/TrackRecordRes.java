/*
 * On success, reads utmSource from the inherited result, but only when that object also contains a
 * "result" key; otherwise it stays null.
 */
package com.miterex.sdk.model.res;

import org.json.JSONException;

public class TrackRecordRes extends MiteRexRes
{
	private String utmSource;

	public TrackRecordRes(String jsonString) throws JSONException
	{
		super(jsonString);
		if(isSuccess() && result.has("result"))
		{
			utmSource = result.optString("utmSource");
		}
	}

	public String getUtmSource()
	{
		return utmSource;
	}
}
