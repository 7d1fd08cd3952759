/*
 * Builds the account.getListSecretQuestion request, which takes no per-request input. Every
 * instance feeds the same string, the call name plus the configured secret key and app id, to
 * getMd5.
 */
package com.miterex.sdk.model.req;

import com.miterex.sdk.internal.MiteRexSDKConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SecretQuestionReq extends MiteRexReq {


    public SecretQuestionReq() {
        super("account", "getListSecretQuestion");

    }

    @Override
    protected String getAuthCode() {
        return getMd5(type + "_" + method + "_" + MiteRexSDKConfig.SECRET_KEY + "_" + MiteRexSDKConfig.APP_ID);
    }

    @Override
    public String getQuery() throws UnsupportedEncodingException {
        // Four placeholders: encoded call name, encoded hash, encoded app id, then
        // getExtendParam's output directly after the app id.
        return String.format(
                "do=%s&authCode=%s&appId=%s%s",
                URLEncoder.encode(type + "." + method, "UTF-8"),
                URLEncoder.encode(getAuthCode(), "UTF-8"),

                URLEncoder.encode(MiteRexSDKConfig.APP_ID, "UTF-8"),
                getExtendParam());
    }
}
