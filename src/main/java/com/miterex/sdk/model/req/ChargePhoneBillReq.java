/*
 * Builds the signed "payment.phoneBill" query. The constructor stores the order fields, and
 * getAuthCode hashes type, method, secret key, app id and typePayment. getQuery then encodes every
 * stored field into one fixed-order string, so every parameter is always present, unlike the card
 * request's optional fragments.
 */
package com.miterex.sdk.model.req;

import com.miterex.sdk.internal.MiteRexSDKConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ChargePhoneBillReq extends MiteRexReq {
    private String apiType;
    private String token;
    private String amount;
    private String serverId;
    private String packageId;
    private String typePayment;
    private String roleID;

    public ChargePhoneBillReq(String apiType, String token, String amount, String serverId, String packageId, String typePayment, String roleID) {
        super("payment", "phoneBill");
        this.apiType = apiType;
        this.token = token;
        this.amount = amount;
        this.serverId = serverId;
        this.packageId = packageId;
        this.typePayment = typePayment;
        this.roleID = roleID;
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
        sb.append(typePayment);
        return getMd5(sb.toString());
    }

    @Override
    public String getQuery() throws UnsupportedEncodingException {

        return String.format("do=%s&authCode=%s&appId=%s&token=%s&apiType=%s&amount=%s&serverId=%s&packageId=%s&type=%s&roleID=%s%s",
                URLEncoder.encode(type + "." + method, "UTF-8"),
                URLEncoder.encode(getAuthCode(), "UTF-8"),
                URLEncoder.encode(MiteRexSDKConfig.APP_ID, "UTF-8"),
                URLEncoder.encode(token, "UTF-8"),
                URLEncoder.encode(apiType, "UTF-8"),
                URLEncoder.encode(amount, "UTF-8"),
                URLEncoder.encode(serverId, "UTF-8"),
                URLEncoder.encode(packageId, "UTF-8"),
                URLEncoder.encode(typePayment, "UTF-8"),
                URLEncoder.encode(roleID != null ? roleID : "", "UTF-8"),
                getExtendParam());
    }
}
