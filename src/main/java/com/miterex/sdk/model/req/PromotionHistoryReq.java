/*
 * Builds the promotion.history request, which carries a promotion id, a session token and page and
 * limit numbers. getQuery encodes them and appends the shared language and log suffix.
 */
package com.miterex.sdk.model.req;

import com.miterex.sdk.internal.MiteRexSDKConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PromotionHistoryReq extends MiteRexReq {
    private String token;
    private int page;
    private int limit;
    private String promotionId;
    public PromotionHistoryReq(String token, String promotionId, int page, int limit) {
        super("promotion", "history");
        this.token = token;
        this.page = page;
        this.limit = limit;
        this.promotionId = promotionId;
    }

    @Override
    protected String getAuthCode() {
        // Only the shared action, key and app id are hashed, so the promotion id, token and paging
        // values do not affect the auth code.
        return getMd5(type + "_" + method + "_" + MiteRexSDKConfig.SECRET_KEY + "_" + MiteRexSDKConfig.APP_ID);
    }

    @Override
    public String getQuery() throws UnsupportedEncodingException {
        // page and limit are sent as decimal text, so page 2 and limit 10 give page=2&limit=10.
        return String.format("do=%s&authCode=%s&appId=%s&token=%s&promotionId=%s&page=%s&limit=%s%s",
                URLEncoder.encode(type + "." + method, CHARSET),
                URLEncoder.encode(getAuthCode(), CHARSET),
                URLEncoder.encode(MiteRexSDKConfig.APP_ID, CHARSET),
                URLEncoder.encode(token, CHARSET),
                URLEncoder.encode(promotionId, CHARSET),
                URLEncoder.encode(String.valueOf(page), CHARSET),
                URLEncoder.encode(String.valueOf(limit), CHARSET),
                getExtendParam());
    }
}
