/*
 * Builds the request that signs in with a social access token under the login.social action. The
 * constructor fixes the provider type to Facebook. The auth code is an MD5 of the action, SDK key,
 * app id, device id and provider type, but not the access token. getQuery produces the encoded
 * parameter string, adding getPromotionInfo=1 and the base class's language and log suffix.
 * toString renders a readable URL with raw, unencoded values.
 */
package com.miterex.sdk.model.req;

import com.miterex.sdk.internal.MiteRexSDKConfig;

import java.io.UnsupportedEncodingException;

public class LoginSocialReq extends MiteRexReq{
    private String socialType;
    private String accessToken;

    public LoginSocialReq(String accessToken) {
        super("login", "social");
        this.accessToken = accessToken;
        // This is the only assignment of socialType in the class, so every instance signs and
        // sends the same provider.
        socialType = "Facebook";
    }

    @Override
    protected String getAuthCode() {
        return getMd5(type + "_" + method + "_" + MiteRexSDKConfig.SECRET_KEY + "_" + MiteRexSDKConfig.APP_ID
                + "_" + MiteRexSDKConfig.getDeviceID() + "_" + socialType);
    }

    @Override
    public String toString() {
        return MiteRexSDKConfig.MITEREX_DOMAIN
                + "?do=" + type + "." + method
                + "&authCode=" + getAuthCode()
                + "&appId=" + MiteRexSDKConfig.APP_ID
                + "&deviceId=" + MiteRexSDKConfig.getDeviceID()
                + "&accessToken=" + accessToken
                + "&type=" + socialType;
    }
    @Override
    public String getQuery() throws UnsupportedEncodingException {
        return String.format("do=%s&authCode=%s&appId=%s&deviceId=%s&accessToken=%s&type=%s&getPromotionInfo=1%s",
                               java.net.URLEncoder.encode(type + "." + method, CHARSET),
                               java.net.URLEncoder.encode(getAuthCode(), CHARSET),
                               java.net.URLEncoder.encode(MiteRexSDKConfig.APP_ID, CHARSET),
                               java.net.URLEncoder.encode(MiteRexSDKConfig.getDeviceID(), CHARSET),
                               java.net.URLEncoder.encode(accessToken, CHARSET),
                java.net.URLEncoder.encode(socialType, CHARSET),
                               getExtendParam());
    }
}
