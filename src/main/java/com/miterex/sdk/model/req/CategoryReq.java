/*
 * Builds the signed "message.category" query that requests the category list, carrying only the
 * caller's token.
 */
package com.miterex.sdk.model.req;

import com.miterex.sdk.internal.MiteRexSDKConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CategoryReq extends MiteRexReq {
    private String token;

    /**
     * @param token
     * @description get list Category
     */
    public CategoryReq(String token) {
        super("message", "category");
        this.token = token;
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
        return getMd5(sb.toString());
    }

    @Override
    public String getQuery() throws UnsupportedEncodingException {

        return String.format("do=%s&authCode=%s&appId=%s&token=%s&getList=1%s",
                URLEncoder.encode(type + "." + method, "UTF-8"),
                URLEncoder.encode(getAuthCode(), "UTF-8"),
                URLEncoder.encode(MiteRexSDKConfig.APP_ID, "UTF-8"),
                URLEncoder.encode(token, "UTF-8"),
                getExtendParam());
    }
}
