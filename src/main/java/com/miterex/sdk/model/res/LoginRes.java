/*
 * Parses a login response: on success the session token, guest token and user info; on failure an
 * optional waitTime.
 */
package com.miterex.sdk.model.res;

import com.miterex.sdk.internal.MiteRexSDKDebug;

import org.json.JSONException;

public class LoginRes extends MiteRexRes {
	private String token;
	private UserInfo userInfo;
	private String guestToken;
	private int waitTime;

	public LoginRes(String jsonString) throws JSONException {
		super(jsonString);
		MiteRexSDKDebug.log(this, "LoginRes:" + jsonString);
		if (isSuccess()) {
			token =result.optString("token");
			// userInfo is read as text and given to UserInfo to parse; a missing key passes an
			// empty string.
			userInfo =new UserInfo(result.optString("userInfo"));
			guestToken =result.optString("guestToken");
		} else {
			// A failed response may have no result object, hence the null check; waitTime stays 0
			// when not sent.
			if (result!= null){
				if (result.has("waitTime")){
					waitTime = result.optInt("waitTime");
				}
			}
		}
	}

	public String getToken() {
		return token;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public String getGuestToken() {
		return guestToken;
	}

	public int getWaitTime() {
		return waitTime;
	}
}
