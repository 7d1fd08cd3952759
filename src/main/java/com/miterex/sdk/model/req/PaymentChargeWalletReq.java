/*
 * Builds the payment.chargeWallet request, which sends either a package id or a coin amount
 * depending on the payment type. getQuery writes the fixed parameters, then the type-dependent
 * payment part, then an optional server id, then the shared language and log suffix. The auth code
 * covers only the payment type beyond the shared action, key and app id.
 */
package com.miterex.sdk.model.req;

import com.miterex.sdk.internal.MiteRexSDKConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PaymentChargeWalletReq extends MiteRexReq {
    private String token;
    private String serverId;
    private String paymentType;
    private String packageId;
    private int walletCoin;
    private String roleID;
    public PaymentChargeWalletReq(String token, String serverId, String paymentType, String packageId, int walletCoin,String roleID) {
        super("payment", "chargeWallet");
        this.token = token;
        this.serverId = serverId;
        this.paymentType = paymentType;
        this.packageId = packageId;
        this.walletCoin = walletCoin;
        this.roleID = roleID;
    }

    @Override
    protected String getAuthCode() {
        return getMd5(type + "_" + method + "_" + MiteRexSDKConfig.SECRET_KEY + "_" + MiteRexSDKConfig.APP_ID
                + "_" + paymentType);
    }

    @Override
    public String toString() {

        // toString lists every field raw, including both packageId and walletCoin. getQuery sends
        // only the one of those two that matches the payment type.
        return MiteRexSDKConfig.MITEREX_DOMAIN
                + "?do=" + type + "." + method
                + "&authCode=" + getAuthCode()
                + "&appId=" + MiteRexSDKConfig.APP_ID
                + "&token=" + token
                + "&serverId=" + serverId
                + "&type=" + paymentType
                + "&packageId=" + packageId
                + "&walletCoin=" + walletCoin
                + "&roleID=" + roleID;
    }
    private String getServerIdQuery() throws UnsupportedEncodingException {
        // serverId is left out entirely when it is null or empty, instead of being sent as
        // serverId= with no value.
        return (serverId != null && !serverId.contentEquals("")) ?
                String.format("&serverId=%s", URLEncoder.encode(serverId, CHARSET))
                : "";
    }
    private String getPaymentParam() throws UnsupportedEncodingException {
        // paymentType must be non-null here. For game_package with packageId p1 this gives
        // &type=game_package&packageId=p1. Any other type, for example with walletCoin 50, gives
        // &type=<type>&walletCoin=50.
        return paymentType.contentEquals("game_package")?
                String.format("&type=%s&packageId=%s",
                        URLEncoder.encode(paymentType, CHARSET),
                        URLEncoder.encode(packageId, CHARSET)):
                String.format("&type=%s&walletCoin=%s",
                        URLEncoder.encode(paymentType, CHARSET),
                        URLEncoder.encode(String.valueOf(walletCoin), CHARSET));
    }
    @Override
    public String getQuery() throws UnsupportedEncodingException {
        // A null roleID is sent as an empty roleID= value.
        return String.format("do=%s&authCode=%s&appId=%s&token=%s&roleID=%s%s%s%s",
                URLEncoder.encode(type + "." + method, CHARSET),
                URLEncoder.encode(getAuthCode(), CHARSET),
                URLEncoder.encode(MiteRexSDKConfig.APP_ID, CHARSET),
                URLEncoder.encode(token, CHARSET),
                URLEncoder.encode((roleID != null? roleID : ""), CHARSET),
                getPaymentParam(),
                getServerIdQuery(),
                getExtendParam());
    }
}
