/*
 * Wraps an account-activation response; all parsing happens in the MiteRexRes base constructor.
 */
package com.miterex.sdk.model.res;

import org.json.JSONException;

public class AccountActiveRes extends MiteRexRes {
	public AccountActiveRes(String jsonString) throws JSONException {
		super(jsonString);
	}
}
