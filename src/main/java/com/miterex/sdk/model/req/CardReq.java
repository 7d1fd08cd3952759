/*
 * Builds the query string for a card payment request. The constructor stores the card and order
 * fields, getAuthCode signs a subset of them, and getQuery assembles the URL-encoded parameters.
 * getQuery recomputes the signature on every call. It chooses between two formats depending on
 * whether a card serial was given. It then appends the type/package fragment, the server fragment
 * and the inherited extra parameters, in that order.
 */
package com.miterex.sdk.model.req;

import com.miterex.sdk.internal.MiteRexSDKConfig;
import com.miterex.sdk.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CardReq extends MiteRexReq {
    private String token;
    private String cardPin;
    private String cardSerial;
    private String paymentType;
    private String serverId;
    private String packageId;
    private String cardType;
    private String roleID;

    public CardReq(String token, String cardPin, String cardSerial, String paymentType, String serverId, String packageId
            , String cardType, String roleID) {
        // Fixes type to "payment" and method to "card". These become the "do" value "payment.card"
        // and the first two parts of the signed text.
        super("payment", "card");
        this.token = token;
        this.cardPin = cardPin;
        this.cardSerial = cardSerial;
        this.paymentType = paymentType;
        this.serverId = serverId;
        this.packageId = packageId;
        this.cardType = cardType;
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
        sb.append(cardPin);
        sb.append("_");
        sb.append(paymentType);
        return getMd5(sb.toString());
    }

    @Override
    public String toString() {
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
        sb.append("&token=");
        sb.append(token);
        sb.append("&token=");
        sb.append(token);
        sb.append("&cardPin=");
        sb.append(cardType);
        sb.append("&cardSerial=");
        sb.append(cardSerial);
        sb.append("&type=");
        sb.append(paymentType);
        sb.append("&serverId=");
        sb.append(serverId);
        sb.append("&packageId=");
        sb.append(packageId);
        sb.append("&roleID=");
        sb.append(roleID);
        return sb.toString();
    }

    /**
     * Returns "" when serverId is null or empty, so the parameter is left out rather than sent
     * blank. Otherwise returns "&serverId=" plus the encoded value; for example "s 1" gives
     * "&serverId=s+1".
     */
    private String getServerIdQuery() throws UnsupportedEncodingException {
        String serverIdQuery = serverId == null || serverId.contentEquals("") ? "" : String.format("&serverId=%s", URLEncoder.encode(serverId, "UTF-8"));
        return serverIdQuery;
    }

    /**
     * Appends packageId only when paymentType is exactly "game_package"; any other value sends
     * just "&type=". paymentType must be non-null or contentEquals throws NullPointerException. In
     * the game_package case packageId must also be non-null, since URLEncoder.encode rejects null.
     */
    private String getPaymentParam() throws UnsupportedEncodingException {
        String paymentParam = paymentType.contentEquals("game_package") ? String.format("&type=%s&packageId=%s", URLEncoder.encode(paymentType, "UTF-8"), URLEncoder.encode(packageId, "UTF-8")) : String.format("&type=%s", URLEncoder.encode(paymentType, "UTF-8"));
        return paymentParam;
    }

    @Override
    public String getQuery() throws UnsupportedEncodingException {
        return Utils.isEmpty(cardSerial) ? String.format("do=%s&authCode=%s&appId=%s&token=%s&apiType=%s&cardPin=%s&roleID=%s%s%s%s",
                URLEncoder.encode(type + "." + method, "UTF-8"),
                URLEncoder.encode(getAuthCode(), "UTF-8"),
                URLEncoder.encode(MiteRexSDKConfig.APP_ID, "UTF-8"),
                URLEncoder.encode(token, "UTF-8"),
                URLEncoder.encode(cardType, "UTF-8"),
                URLEncoder.encode(cardPin, "UTF-8"),
                URLEncoder.encode(roleID != null ? roleID : "", "UTF-8"),
                getPaymentParam(),
                getServerIdQuery(),
                getExtendParam()) : String.format("do=%s&authCode=%s&appId=%s&token=%s&apiType=%s&cardSerial=%s&cardPin=%s&roleID=%s%s%s%s",
                URLEncoder.encode(type + "." + method, "UTF-8"),
                URLEncoder.encode(getAuthCode(), "UTF-8"),
                URLEncoder.encode(MiteRexSDKConfig.APP_ID, "UTF-8"),
                URLEncoder.encode(token, "UTF-8"),
                URLEncoder.encode(cardType, "UTF-8"),
                URLEncoder.encode(cardSerial, "UTF-8"),
                URLEncoder.encode(cardPin, "UTF-8"),
                URLEncoder.encode(roleID != null ? roleID : "", "UTF-8"),
                getPaymentParam(),
                getServerIdQuery(),
                getExtendParam());
    }
}
