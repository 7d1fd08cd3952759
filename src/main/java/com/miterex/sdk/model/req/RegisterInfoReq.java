/*
 * Builds the register.submit request carrying a user name and password. Both values enter the hash
 * and the query, and the query also carries the device id from MiteRexSDKConfig. toString gives a
 * full address on the configured domain built from the same fields, using raw values.
 */
package com.miterex.sdk.model.req;

import com.miterex.sdk.internal.MiteRexSDKConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RegisterInfoReq extends MiteRexReq {

    private String userName;
    private String passWord;

    public RegisterInfoReq(String userName, String passWord) {
        super("register", "submit");
        this.userName = userName;
        this.passWord = passWord;
    }

    @Override
    protected String getAuthCode() {
        // For userName "alice" and passWord "pw" the input is register_submit, the secret key, the
        // app id, then alice and pw, joined by underscores. A null value would enter the hash as
        // the text "null".
        return getMd5(type + "_" + method + "_" + MiteRexSDKConfig.SECRET_KEY + "_" + MiteRexSDKConfig.APP_ID + "_" + userName + "_" + passWord);
    }

    @Override
    public String toString() {
        return MiteRexSDKConfig.MITEREX_DOMAIN + "?do=" + type + "." + method + "&authCode=" + getAuthCode() +
                "&appId=" + MiteRexSDKConfig.APP_ID +
                "&deviceId=" + MiteRexSDKConfig.getDeviceID() +
                "&userName=" + userName +
                "&password=" + passWord;
    }

    @Override
    public String getQuery() throws UnsupportedEncodingException {
        // Each value is URL-encoded, so "a b" becomes a+b. URLEncoder.encode throws
        // NullPointerException on a null user name or password.
        return String.format(
                "do=%s&authCode=%s&appId=%s&deviceId=%s&userName=%s&password=%s%s",
                URLEncoder.encode(type + "." + method, "UTF-8"),
                URLEncoder.encode(getAuthCode(), "UTF-8"),
                URLEncoder.encode(MiteRexSDKConfig.APP_ID, "UTF-8"),
                URLEncoder.encode(MiteRexSDKConfig.getDeviceID(), "UTF-8"),
                URLEncoder.encode(userName, "UTF-8"),
                URLEncoder.encode(passWord, "UTF-8"),
                getExtendParam()
        );
    }
}
