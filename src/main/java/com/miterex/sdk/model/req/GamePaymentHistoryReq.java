/*
 * Builds the signed "payment.history" query that requests one page of payment history. It carries
 * a filter type, page number, page size and the caller's token.
 */
package com.miterex.sdk.model.req;

import com.miterex.sdk.internal.MiteRexSDKConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class GamePaymentHistoryReq extends MiteRexReq {
    private String typeRequest;
    private int page;
    private int limit;
    private String token;

    public GamePaymentHistoryReq(String token, String typeRequest, int page, int limit) {
        super("payment", "history");
        this.typeRequest = typeRequest;
        this.page = page;
        this.limit = limit;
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
        sb.append("_");

        sb.append(typeRequest);
        sb.append("_");
        sb.append(page);
        sb.append("_");
        sb.append(limit);
        return getMd5(sb.toString());
    }

    @Override
    public String getQuery() throws UnsupportedEncodingException {

        return String.format("do=%s&authCode=%s&appId=%s&token=%s&type=%s&page=%s&limit=%s%s",
                URLEncoder.encode(type + "." + method, "UTF-8"),
                URLEncoder.encode(getAuthCode(), "UTF-8"),
                URLEncoder.encode(MiteRexSDKConfig.APP_ID, "UTF-8"),
                URLEncoder.encode(token, "UTF-8"),
                URLEncoder.encode(typeRequest, "UTF-8"),
                URLEncoder.encode(String.valueOf(page), "UTF-8"),
                URLEncoder.encode(String.valueOf(limit), "UTF-8"),
                getExtendParam());
    }

}
