/*
 * Builds the app.getInfo request, which carries only the call name, auth code and app id; the auth
 * code comes from getMd5 over app_getInfo_<secret>_<appId>.
 */
package com.miterex.sdk.model.req;

import com.miterex.sdk.internal.MiteRexSDKConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AppConfigReq extends MiteRexReq {

	public AppConfigReq() {
		super("app", "getInfo");
	}

	@Override
	public String getAuthCode() {
		String key = type + "_" + method + "_" + MiteRexSDKConfig.SECRET_KEY
				+ "_" + MiteRexSDKConfig.APP_ID;
		return getMd5(key);
	}

	@Override
	public String toString() {
		return MiteRexSDKConfig.MITEREX_DOMAIN + "?do=" + type + "." + method
				+ "&authCode=" + getAuthCode() + "&appId="
				+ MiteRexSDKConfig.APP_ID;
	}

	@Override
	public String getQuery() throws UnsupportedEncodingException {
		// Produces do=app.getInfo&authCode=...&appId=... followed directly by getExtendParam;
		// toString gives the same three values unencoded on MITEREX_DOMAIN, without extension
		// parameters.
		return String.format("do=%s&authCode=%s&appId=%s%s",
				URLEncoder.encode(type + "." + method, "UTF-8"),
				URLEncoder.encode(getAuthCode(), "UTF-8"),
				URLEncoder.encode(MiteRexSDKConfig.APP_ID, "UTF-8"),
				getExtendParam());
	}
}
