/*
 * Builds the promotion.condition request for a promotion id, a condition id and a session token,
 * plus a free-form extra string. The promotion id, condition id and token are hashed into the auth
 * code in that order. extra is sent but not hashed.
 */
package com.miterex.sdk.model.req;

import com.miterex.sdk.internal.MiteRexSDKConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PromotionConditionReq extends MiteRexReq {
    private String promotionId;
    private String conditionId;
    private String token;
    private String extra;
    public PromotionConditionReq(String promotionId, String conditionId, String token, String extra) {
        super("promotion", "condition");
        this.promotionId = promotionId;
        this.conditionId = conditionId;
        this.token = token;
        this.extra = extra;
    }

    @Override
    protected String getAuthCode() {
        return getMd5(type + "_" + method + "_" + MiteRexSDKConfig.SECRET_KEY + "_" + MiteRexSDKConfig.APP_ID
                + "_" + promotionId + "_" + conditionId + "_" + token);
    }

    @Override
    public String getQuery() throws UnsupportedEncodingException {
        // Every value goes through URLEncoder, so extra may hold characters such as & or = without
        // splitting the query. For example, a=b&c is sent as a%3Db%26c.
        return String.format("do=%s&authCode=%s&appId=%s&token=%s&promotionId=%s&conditionId=%s&extra=%s%s",
                URLEncoder.encode(type + "." + method, CHARSET),
                URLEncoder.encode(getAuthCode(), CHARSET),
                URLEncoder.encode(MiteRexSDKConfig.APP_ID, CHARSET),
                URLEncoder.encode(token, CHARSET),
                URLEncoder.encode(promotionId, CHARSET),
                URLEncoder.encode(conditionId, CHARSET),
                URLEncoder.encode(extra, CHARSET),
                getExtendParam());
    }
}
