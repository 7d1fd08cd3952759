/*
 * Builds the signed "login.miterex" query for user name and password login. getAuthCode hashes
 * type, method, secret key, app id, user name and password. getQuery sends the same credentials
 * with the configured device id, getPromotionInfo=1 and the extra parameters.
 */
package com.miterex.sdk.model.req;

import com.miterex.sdk.internal.MiteRexSDKConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class LoginMyIDReq extends MiteRexReq {
    private String userName;
    private String passWord;

    /**
     * @param userName, passWord
     * @description Login miterex account by user name and passWord
     */
    public LoginMyIDReq(String userName, String passWord) {
        super("login", "miterex");
        this.userName = userName;
        this.passWord = passWord;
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
        sb.append(userName);
        sb.append("_");
        sb.append(passWord);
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
        sb.append("&userName=");
        sb.append(userName);
        sb.append("&password=");
        sb.append(passWord);
        return sb.toString();
    }

    @Override
    public String getQuery() throws UnsupportedEncodingException {

        return String.format("do=%s&authCode=%s&appId=%s&deviceId=%s&userName=%s&password=%s&getPromotionInfo=1%s",
                URLEncoder.encode(type + "." + method, "UTF-8"),
                URLEncoder.encode(getAuthCode(), "UTF-8"),
                URLEncoder.encode(MiteRexSDKConfig.APP_ID, "UTF-8"),
                URLEncoder.encode(MiteRexSDKConfig.getDeviceID(), "UTF-8"),
                URLEncoder.encode(userName, "UTF-8"),
                URLEncoder.encode(passWord, "UTF-8"),
                getExtendParam());
    }
}
