/*
 * Parses a registration response: on success it keeps the token and builds a UserInfo from the
 * "userInfo" value, otherwise it records waitTime when the result carries one.
 */
package com.miterex.sdk.model.res;

import com.miterex.sdk.internal.MiteRexSDKDebug;

import org.json.JSONException;

public class RegisterInfoRes extends MiteRexRes
{
	private String token;
	private UserInfo userInfo;
	private int waitTime;
	
	public RegisterInfoRes(String jsonString) throws JSONException
	{
		super(jsonString);
		// the response carries the login token, so it is not logged
		MiteRexSDKDebug.log(this, "RegisterInfoRes received");
		if(isSuccess())
		{
			token = result.optString("token");
			// The nested value is handed to UserInfo as a string, empty if the key is missing.
			userInfo = new UserInfo(result.optString("userInfo"));
		}
		else if(result != null && result.has("waitTime"))
		{
			waitTime = result.optInt("waitTime");
		}
	}
	
	public String getToken()
	{
		return token;
	}
	
	public UserInfo getUserInfo()
	{
		return userInfo;
	}
	
	public int getWaitTime()
	{
		return waitTime;
	}
	
}
