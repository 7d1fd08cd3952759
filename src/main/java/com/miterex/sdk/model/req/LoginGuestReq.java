/*
 * Builds the "login.guest" query. tempTime is captured at construction. toString and getQuery
 * choose a path by whether guestToken is the text "null". getDeviceId either reads the configured
 * device id or builds and caches a new one. Both getAuthCode and getQuery call getDeviceId, so on
 * the building path the cache write runs on each call.
 */
package com.miterex.sdk.model.req;

import com.miterex.sdk.internal.MiteRexSDKConfig;
import com.miterex.sdk.internal.MiteRexSDKDebug;
import com.miterex.sdk.utils.CacheUtils;
import com.miterex.sdk.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class LoginGuestReq extends MiteRexReq {
    /**
     * Must not be null: toString and getQuery call equals on it.
     */
    private String guestToken;
    /**
     * Set once at construction, so every generated device id for this request has the same suffix.
     * For example, a UUID "ab" with a time of 123 gives "ab-123".
     */
    private String tempTime;

    /**
     * @param guestToken
     * @description Login miterex by guest
     */
    public LoginGuestReq(String guestToken) {
        super("login", "guest");
        this.guestToken = guestToken;
        this.tempTime = Long.toString(System.currentTimeMillis());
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
        sb.append(getDeviceId());
        return getMd5(sb.toString());
    }

    @Override
    public String toString() {
        //Check guestToken.
        if (!guestToken.equals("null")) {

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
            sb.append(getDeviceId());
            sb.append("&guestToken=");
            sb.append(guestToken);
            return sb.toString();
        } else {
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
            sb.append(getDeviceId());
            return sb.toString();
        }
    }

    /**
     * A non-empty guestToken, per Utils.isEmpty, uses the configured device id. An empty one
     * builds "<uuid>-<tempTime>", saves it with CacheUtils.setDeviceId and logs it. The text
     * "null" counts as non-empty, so it takes the configured-id path.
     */
    private String getDeviceId() {
        String deviceId;

        if (!Utils.isEmpty(guestToken)) {
            deviceId = MiteRexSDKConfig.getDeviceID();
        } else {
            deviceId = String.format("%s-%s", CacheUtils.getUUID(), tempTime);
            CacheUtils.setDeviceId(deviceId);
            MiteRexSDKDebug.logMessage(deviceId);
        }
        return deviceId;
    }

    @Override
    public String getQuery() throws UnsupportedEncodingException {

        //Check guestToken
        if (!guestToken.equals("null")) {
            return String.format("do=%s&authCode=%s&appId=%s&deviceId=%s&guestToken=%s&getPromotionInfo=1%s",
                    URLEncoder.encode(type + "." + method, "UTF-8"),
                    URLEncoder.encode(getAuthCode(), "UTF-8"),
                    URLEncoder.encode(MiteRexSDKConfig.APP_ID, "UTF-8"),
                    URLEncoder.encode(getDeviceId(), "UTF-8"),
                    URLEncoder.encode(guestToken, "UTF-8"),
                    getExtendParam());
        } else {
            return String.format("do=%s&authCode=%s&appId=%s&deviceId=%s&getPromotionInfo=1%s",
                    URLEncoder.encode(type + "." + method, "UTF-8"),
                    URLEncoder.encode(getAuthCode(), "UTF-8"),
                    URLEncoder.encode(MiteRexSDKConfig.APP_ID, "UTF-8"),
                    URLEncoder.encode(getDeviceId(), "UTF-8"),
                    getExtendParam());
        }
    }
}
