/*
 * Builds the signed "login.check" query that checks a session token, passing getInfo as given and
 * always asking for app and promotion info. The signature ends with the token. The device id is
 * read from the config each time a query or URL is built.
 */
package com.miterex.sdk.model.req;

import com.miterex.sdk.internal.MiteRexSDKConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class LoginCheckReq extends MiteRexReq {
    private String token;
    private int getInfo;

    /**
     * @param token,getInfo
     * @description Check session login token
     */
    public LoginCheckReq(String token, int getInfo) {
        super("login", "check");
        this.token = token;
        this.getInfo = getInfo;
    }

    @Override
    protected String getAuthCode() {
        StringBuilder sb = new StringBuilder();
        sb.append(type);
        sb.append("_");
        sb.append(method);
        sb.append("_");
        sb.append(MiteRexSDKConfig.SECRET_KEY);
        sb.append("_");
        sb.append(MiteRexSDKConfig.APP_ID);
        sb.append("_");
        sb.append(token);
        return getMd5(sb.toString());
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(MiteRexSDKConfig.MITEREX_DOMAIN);
        sb.append("?do=");
        sb.append(type);
        sb.append(".");
        sb.append(method);
        sb.append("&authCode=");
        sb.append(getAuthCode());
        sb.append("&appId=");
        sb.append(MiteRexSDKConfig.APP_ID);
        sb.append("&deviceId=");
        sb.append(MiteRexSDKConfig.getDeviceID());
        sb.append("&token=");
        sb.append(token);
        sb.append("&getInfo=");
        sb.append(getInfo);
        return sb.toString();
    }

    @Override
    public String getQuery() throws UnsupportedEncodingException {

        return String.format("do=%s&authCode=%s&appId=%s&deviceId=%s&token=%s&getInfo=%s&getAppInfo=1&getPromotionInfo=1%s",
                URLEncoder.encode(type + "." + method, "UTF-8"),
                URLEncoder.encode(getAuthCode(), "UTF-8"),
                URLEncoder.encode(MiteRexSDKConfig.APP_ID, "UTF-8"),
                URLEncoder.encode(MiteRexSDKConfig.getDeviceID(), "UTF-8"),
                URLEncoder.encode(token, "UTF-8"),
                getInfo,
                getExtendParam());
    }
}
