/*
 * Holds the connection settings for a realtime channel, namely protocol, host, port, session token
 * and interval, read from the inherited result object.
 */
package com.miterex.sdk.model.res;

import com.miterex.sdk.internal.MiteRexSDKDebug;

import org.json.JSONException;

public class RealtimeRegisterRes extends MiteRexRes
{
	private String protocol;
	private String host;
	private int port;
	private String sToken;
	private int interval;
	
	public RealtimeRegisterRes(String jsonString) throws JSONException
	{
		super(jsonString);
		// the response carries the session token, so it is not logged
		MiteRexSDKDebug.log(this, "RealtimeRegisterRes received");
		// Fields are read whenever result is non-null, even if isSuccess() would report failure;
		// missing keys become empty strings or 0 through optString and optInt.
		if(result != null)
		{
			protocol = result.optString("protocol");
			host = result.optString("host");
			port = result.optInt("port");
			sToken = result.optString("sToken");
			interval = result.optInt("interval");
		}
	}
	
	public String getProtocol()
	{
		return protocol;
	}
	
	public String getHost()
	{
		return host;
	}
	
	public int getPort()
	{
		return port;
	}
	
	public String getsToken()
	{
		return sToken;
	}
	
	public int getInterval()
	{
		return interval;
	}
	
	
}
