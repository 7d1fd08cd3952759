/*
 * Builds the realtime.register request, whose signature covers the token. The test-realtime flag
 * on the MiteRexSDK singleton picks one of two query layouts, and only the test layout adds
 * test=1. toString renders a full address on the configured domain, and it reads the same flag.
 */
package com.miterex.sdk.model.req;

import com.miterex.sdk.MiteRexSDK;
import com.miterex.sdk.internal.MiteRexSDKConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RealtimeRegisterReq extends MiteRexReq {
    private String token;

    public RealtimeRegisterReq(String token) {
        super("realtime", "register");
        this.token = token;
    }

    @Override
    protected String getAuthCode() {
        return getMd5(type + "_" + method + "_" + MiteRexSDKConfig.SECRET_KEY + "_" + MiteRexSDKConfig.APP_ID + "_" + token);
    }

    @Override
    public String toString() {
        // This text is assembled by plain concatenation. In test mode it ends with " test =1 ",
        // which is not the same text getQuery sends, so it cannot be replayed as the real request.
        return MiteRexSDKConfig.MITEREX_DOMAIN + "?do=" + type + "." + method + "&authCode=" +
                getAuthCode() + "&appId=" + MiteRexSDKConfig.APP_ID + "&deviceId=" + MiteRexSDKConfig.getDeviceID() +
                "&token=" + token +
                (MiteRexSDK.getInstance().isTestRealTime() ? " test =1 " : "");
    }

    @Override
    public String getQuery() throws UnsupportedEncodingException {
        // The flag is read on every call, so one object can produce either layout if the SDK
        // setting changes between calls.
        if (MiteRexSDK.getInstance().isTestRealTime()) {
            // The test field sits between the token and getExtendParam's output, giving for
            // example ...&token=abc&test=1 followed by any extended parameters.
            return String.format(
                    "do=%s&authCode=%s&appId=%s&deviceId=%s&token=%s&test=%s%s",
                    URLEncoder.encode(type + "." + method, "UTF-8"),
                    URLEncoder.encode(getAuthCode(), "UTF-8"),
                    URLEncoder.encode(MiteRexSDKConfig.APP_ID, "UTF-8"),
                    MiteRexSDKConfig.getDeviceID(),
                    token, "1",
                    getExtendParam());
        } else {
            return String.format(
                    "do=%s&authCode=%s&appId=%s&deviceId=%s&token=%s%s",
                    URLEncoder.encode(type + "." + method, "UTF-8"),
                    URLEncoder.encode(getAuthCode(), "UTF-8"),
                    URLEncoder.encode(MiteRexSDKConfig.APP_ID, "UTF-8"),
                    MiteRexSDKConfig.getDeviceID(),

                    token,
                    getExtendParam());
        }

    }
}
