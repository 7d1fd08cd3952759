/*
 * Builds the message.detail request that asks for one message by category and message id for a
 * signed-in token. The auth code covers the category and message ids but not the token, which
 * travels only as a plain query parameter.
 */
package com.miterex.sdk.model.req;

import com.miterex.sdk.internal.MiteRexSDKConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MessageDetailsReq extends MiteRexReq {
    private String token;
    private String categoryId;
    private String messageId;

    public MessageDetailsReq(String token, String categoryId, String messageId) {
        super("message", "detail");
        this.token = token;
        this.categoryId = categoryId;
        this.messageId = messageId;
    }

    @Override
    protected String getAuthCode() {
        return getMd5(type + "_" + method + "_" + MiteRexSDKConfig.SECRET_KEY + "_" + MiteRexSDKConfig.APP_ID
                + "_" + categoryId + "_" + messageId);
    }

    @Override
    public String getQuery() throws UnsupportedEncodingException {
        // Each field is encoded on its own. The trailing %s takes getExtendParam's output, which
        // already starts with '&', so no separator is written here.
        return String.format("do=%s&authCode=%s&appId=%s&categoryId=%s&messageId=%s&token=%s%s", URLEncoder.encode( type + "." + method, CHARSET),
                URLEncoder.encode(getAuthCode(), CHARSET),
                URLEncoder.encode(MiteRexSDKConfig.APP_ID, CHARSET),
                URLEncoder.encode(categoryId, CHARSET),
                URLEncoder.encode(messageId, CHARSET),
                URLEncoder.encode(token, CHARSET),
                getExtendParam());
    }
}
