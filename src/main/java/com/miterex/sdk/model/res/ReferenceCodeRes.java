/*
 * Parses a reference code response into five optional strings: code, message, date, title and
 * content. Each is copied from the inherited result object only when isSuccess() is true and its
 * key is present.
 */
package com.miterex.sdk.model.res;

import org.json.JSONException;

public class ReferenceCodeRes extends MiteRexRes
{
	private String code;
	private String message;
	private String date;
	private String title;
	private String content;

	public ReferenceCodeRes(String jsonString) throws JSONException
	{
		super(jsonString);
		if(isSuccess())
		{
			// Checking has() first keeps an absent key null instead of the empty string optString
			// would return.
			if(result.has("code"))
			{
				code = result.optString("code");
			}
			if(result.has("message"))
			{
				message = result.optString("message");
			}
			if(result.has("date"))
			{
				date = result.optString("date");
			}
			if(result.has("title"))
			{
				title = result.optString("title");
			}
			if(result.has("content"))
			{
				content = result.optString("content");
			}
		}
	}

	public String getCode()
	{
		return code;
	}

	public String getMessage()
	{
		return message;
	}

	public String getDate()
	{
		return date;
	}

	public String getTitle()
	{
		return title;
	}

	public String getContent()
	{
		return content;
	}
}
