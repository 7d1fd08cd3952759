/*
 * Wraps a secret question response and exposes the inherited result object unchanged through
 * getQuestionList.
 */
package com.miterex.sdk.model.res;

import org.json.JSONException;
import org.json.JSONObject;

public class SecretQuestionRes extends MiteRexRes
{
	public SecretQuestionRes(String jsonString) throws JSONException
	{
		super(jsonString);
	}
	
	public JSONObject getQuestionList()
	{
		return result;
	}
}
