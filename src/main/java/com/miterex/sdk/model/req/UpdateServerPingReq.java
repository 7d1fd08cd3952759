/*
 * Builds the paraside.update request carrying a token and ping data. The hash covers the call
 * name, secret key, app id and token, but not the data. The data is appended as a URL-encoded
 * pingData field.
 */
package com.miterex.sdk.model.req;

import com.miterex.sdk.internal.MiteRexSDKConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UpdateServerPingReq extends MiteRexReq {
    private String token;
    private String data;

    public UpdateServerPingReq(String token, String data) {
        super("paraside", "update");
        this.token = token;
        this.data = data;
    }

    @Override
    protected String getAuthCode() {
        return getMd5(type + "_" + method + "_" + MiteRexSDKConfig.SECRET_KEY + "_" + MiteRexSDKConfig.APP_ID + "_" + token);
    }

    @Override
    public String getQuery() throws UnsupportedEncodingException {
        // The first part ends with &, so pingData joins directly. Encoding turns data such as
        // {"a":1} into %7B%22a%22%3A1%7D, and no getExtendParam output follows.
        return String.format(
                "do=%s&authCode=%s&appId=%s&token=%s&",
                URLEncoder.encode(type + "." + method, "UTF-8"),
                URLEncoder.encode(getAuthCode(), "UTF-8"),

                URLEncoder.encode(MiteRexSDKConfig.APP_ID, "UTF-8"),

                URLEncoder.encode(token, "UTF-8")
        )  + String.format("pingData=%s", URLEncoder.encode(data, "UTF-8"));
    }
}
