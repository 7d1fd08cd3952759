/*
 * Parses a forgot-password response into a token and its expireTime. Both are read only on
 * success; a missing key leaves the token null and expireTime 0.
 */
package com.miterex.sdk.model.res;

import org.json.JSONException;

public class ForgotPassRes extends MiteRexRes {
	private String forgotPasswordToken;
	private int expireTime;

	public ForgotPassRes(String jsonString) throws JSONException {
		super(jsonString);
		if (isSuccess()) {
			if (result.has("forgotPasswordToken")) {
				forgotPasswordToken =result.optString("forgotPasswordToken");
			}
			if (result.has("expireTime")) {
				expireTime =result.optInt("expireTime");
			}
		}
	}

	public String getForgotPasswordToken() {
		return forgotPasswordToken;
	}

	public int getExpireTime() {
		return expireTime;
	}
}
