/*
 * Wraps a server ping update response, adding no fields of its own to MiteRexRes.
 */
package com.miterex.sdk.model.res;

import org.json.JSONException;

public class UpdateServerPingRes extends MiteRexRes
{
	public UpdateServerPingRes(String jsonString) throws JSONException
	{
		super(jsonString);
	}
}
