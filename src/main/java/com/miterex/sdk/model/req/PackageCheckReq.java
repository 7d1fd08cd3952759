/*
 * Builds the paraside.packagelist request for a session token. It signs the action, SDK key, app
 * id and token with MD5.
 */
package com.miterex.sdk.model.req;

import com.miterex.sdk.internal.MiteRexSDKConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PackageCheckReq extends MiteRexReq {
    private String token;
    public PackageCheckReq(String token) {
        super("paraside", "packagelist");
        this.token = token;
    }

    @Override
    protected String getAuthCode() {
        return getMd5(type + "_" + method + "_" + MiteRexSDKConfig.SECRET_KEY + "_" + MiteRexSDKConfig.APP_ID
                + "_" + token);
    }

    @Override
    public String getQuery() throws UnsupportedEncodingException {
        // Unlike most requests here, no getExtendParam suffix is appended, so no language or log
        // parameters are sent.
        return String.format("do=%s&authCode=%s&appId=%s&token=%s", URLEncoder.encode(type + "." + method, CHARSET),
                URLEncoder.encode(getAuthCode(), CHARSET),
                URLEncoder.encode(MiteRexSDKConfig.APP_ID, CHARSET),
                URLEncoder.encode(token, CHARSET));
    }
}
