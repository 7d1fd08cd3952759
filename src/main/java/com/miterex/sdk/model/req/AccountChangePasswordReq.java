/*
 * Builds the account.changePassword request from a token, the current password and a new password.
 * getAuthCode passes to getMd5 a key made from the call name, secret key, app id and both
 * passwords. toString gives a raw URL on MITEREX_DOMAIN, while getQuery URL-encodes each value and
 * appends the extension parameters.
 */
package com.miterex.sdk.model.req;

import com.miterex.sdk.internal.MiteRexSDKConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AccountChangePasswordReq extends MiteRexReq {
	private String token;
	private String passWord;
	private String newPassword;

	public AccountChangePasswordReq(String token, String passWord,
			String newPassword) {
		super("account", "changePassword");
		this.token = token;
		this.passWord = passWord;
		this.newPassword = newPassword;
	}

	@Override
	protected String getAuthCode() {
		// Unlike activation, the key leaves out the device id and the token and ends with both
		// passwords, as in account_changePassword_<secret>_<appId>_<old>_<new>.
		String key = type + "_" + method + "_" + MiteRexSDKConfig.SECRET_KEY
				+ "_" + MiteRexSDKConfig.APP_ID + "_" + passWord + "_"
				+ newPassword;
		return getMd5(key);
	}

	@Override
	public String toString() {
		return MiteRexSDKConfig.MITEREX_DOMAIN + "?do=" + type + "." + method
				+ "&authCode=" + getAuthCode() + "&appId="
				+ MiteRexSDKConfig.APP_ID + "&newPassword=" + newPassword
				+ "&token=" + token + "&password=" + passWord;
	}

	@Override
	public String getQuery() throws UnsupportedEncodingException {
		// Parameters go in the order do, authCode, appId, newPassword, token, password, then
		// getExtendParam; URLEncoder.encode throws NullPointerException on null, so all three
		// constructor values must be set.
		return String
				.format("do=%s&authCode=%s&appId=%s&newPassword=%s&token=%s&password=%s%s",
						URLEncoder.encode(type + "." + method, "UTF-8"),
						URLEncoder.encode(getAuthCode(), "UTF-8"),
						URLEncoder.encode(MiteRexSDKConfig.APP_ID, "UTF-8"),
						URLEncoder.encode(newPassword, "UTF-8"),
						URLEncoder.encode(token, "UTF-8"),
						URLEncoder.encode(passWord, "UTF-8"), getExtendParam());
	}

}
