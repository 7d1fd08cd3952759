/*
 * Parses a phone-bill response into a token, description, expire time and phone number, each set
 * only on success and only for keys that are present.
 */
package com.miterex.sdk.model.res;

import java.io.Serializable;

import org.json.JSONException;

public class PhoneBillRes extends MiteRexRes implements Serializable {
	private String phoneBillToken;
	private String description;
	/**
	 * Defaults to -1, which remains on failure or when expireTime is absent and so differs from a
	 * server-sent 0.
	 */
	private int expireTime = -1;
	private String phone;

	public PhoneBillRes(String jsonString) throws JSONException {
		super(jsonString);
		if (isSuccess()) {
			if (result.has("phoneBillToken")) {
				phoneBillToken =result.optString("phoneBillToken");
			}
			if (result.has("description")) {
				description =result.optString("description");
			}
			if (result.has("expireTime")) {
				expireTime =result.optInt("expireTime");
			}
			if (result.has("phone")) {
				phone =result.optString("phone");
			}
		}
	}

	public String getPhoneBillToken() {
		return phoneBillToken;
	}
	
	public String getCurrentPhone() {
		return phone;
	}

	public int getExpireTime() {
		return expireTime;
	}

	public String getDescription() {
		return description;
	}

}
