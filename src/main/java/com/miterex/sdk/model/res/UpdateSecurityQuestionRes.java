/*
 * Wraps a security question update response, adding no fields of its own to MiteRexRes.
 */
package com.miterex.sdk.model.res;

import org.json.JSONException;

public class UpdateSecurityQuestionRes extends MiteRexRes
{
	public UpdateSecurityQuestionRes(String jsonString) throws JSONException
	{
		super(jsonString);
	}
}
