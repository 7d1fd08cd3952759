/*
 * Builds the signed "login.mychat" query for logging in by email or phone number. loginType
 * selects the format: phone adds ZIPCode, and each format sets its own "type" value. The signature
 * covers the user name and password but not the zip code or login type. The device id is read from
 * the config on each build.
 */
package com.miterex.sdk.model.req;

import com.miterex.sdk.internal.MiteRexSDKConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class LoginMyChatReq extends MiteRexReq {
    /**
     * getQuery compares loginType only against EMAIL. Any other value, PHONE or not, uses the
     * phone format.
     */
    public final static int EMAIL = 1;
    public final static int PHONE = 2;
    private String userName;
    private String passWord;
    private int loginType;
    private String zipCode;

    /**
     * @description Login miterex account by email/phone number
     */
    public LoginMyChatReq(int loginType, String userName, String passWord, String zipCode) {
        super("login", "mychat");
        this.userName = userName;
        this.passWord = passWord;
        this.loginType = loginType;
        this.zipCode = zipCode;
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
        if (loginType == EMAIL)
            return String.format("do=%s&authCode=%s&appId=%s&deviceId=%s&userName=%s&password=%s&type=email&getPromotionInfo=1%s",
                    URLEncoder.encode(type + "." + method, "UTF-8"),
                    URLEncoder.encode(getAuthCode(), "UTF-8"),
                    URLEncoder.encode(MiteRexSDKConfig.APP_ID, "UTF-8"),
                    URLEncoder.encode(MiteRexSDKConfig.getDeviceID(), "UTF-8"),
                    URLEncoder.encode(userName, "UTF-8"),
                    URLEncoder.encode(passWord, "UTF-8"),
                    getExtendParam());
        else
            return String.format("do=%s&authCode=%s&appId=%s&deviceId=%s&userName=%s&password=%s&ZIPCode=%s&type=phone&getPromotionInfo=1%s",
                    URLEncoder.encode(type + "." + method, "UTF-8"),
                    URLEncoder.encode(getAuthCode(), "UTF-8"),
                    URLEncoder.encode(MiteRexSDKConfig.APP_ID, "UTF-8"),
                    URLEncoder.encode(MiteRexSDKConfig.getDeviceID(), "UTF-8"),
                    URLEncoder.encode(userName, "UTF-8"),
                    URLEncoder.encode(passWord, "UTF-8"),
                    URLEncoder.encode(zipCode, "UTF-8"),
                    getExtendParam());
    }
}
