/*
 * Wraps a password reset response, adding no fields of its own to MiteRexRes.
 */
package com.miterex.sdk.model.res;

import org.json.JSONException;

public class ResetPasswordRes extends MiteRexRes
{
	public ResetPasswordRes(String jsonString) throws JSONException
	{
		super(jsonString);
	}
}
