/*
 * Builds the message.getList request for one category, with an order string and a numeric limit,
 * for a signed-in token. Beyond the shared action, key and app id, only the category id is mixed
 * into the auth code.
 */
package com.miterex.sdk.model.req;

import com.miterex.sdk.internal.MiteRexSDKConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MessageListReq extends MiteRexReq{
    private String categoryId;
    private String token;
    private String order;
    private int limit;

    public MessageListReq(String token, String categoryId, String order, int limit) {
        super("message", "getList");
        this.categoryId = categoryId;
        this.token = token;
        this.order = order;
        this.limit = limit;
    }

    @Override
    protected String getAuthCode() {
        return getMd5(type + "_" + method + "_" + MiteRexSDKConfig.SECRET_KEY + "_" + MiteRexSDKConfig.APP_ID
                + "_" + categoryId);
    }

    @Override
    public String getQuery() throws UnsupportedEncodingException {
        // limit is turned into its decimal text before encoding, so 20 is sent as limit=20. The
        // order string is passed through exactly as given.
        return String.format("do=%s&authCode=%s&appId=%s&token=%s&categoryId=%s&order=%s&limit=%s%s", URLEncoder.encode(type + "." + method, CHARSET),
                URLEncoder.encode(getAuthCode(), CHARSET),
                URLEncoder.encode(MiteRexSDKConfig.APP_ID, CHARSET),
                URLEncoder.encode(token, CHARSET),
                URLEncoder.encode(categoryId, CHARSET),
                URLEncoder.encode(order, CHARSET),
                URLEncoder.encode(String.valueOf(limit), CHARSET),
                getExtendParam());
    }
}
