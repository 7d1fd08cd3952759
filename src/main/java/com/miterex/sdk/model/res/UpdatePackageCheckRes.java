/*
 * Wraps an update package check response with no fields beyond those of MiteRexRes.
 */
package com.miterex.sdk.model.res;

import org.json.JSONException;

public class UpdatePackageCheckRes extends MiteRexRes
{
	
	public UpdatePackageCheckRes(String jsonString) throws JSONException
	{
		super(jsonString);
	}
	
}
