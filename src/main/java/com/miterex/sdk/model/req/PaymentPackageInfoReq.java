/*
 * Builds the payment.packageInfo request for one package id, with no token involved. The package
 * id is both hashed into the auth code and sent as a parameter.
 */
package com.miterex.sdk.model.req;

import com.miterex.sdk.internal.MiteRexSDKConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PaymentPackageInfoReq extends MiteRexReq {
    public PaymentPackageInfoReq(String packageId) {
        super("payment", "packageInfo");
        this.packageId = packageId;
    }

    /**
     * This field is package-private and set only by the constructor; it feeds getAuthCode,
     * toString and getQuery.
     */
    String packageId;
    @Override
    public String getAuthCode() {
        return getMd5(type + "_" + method + "_" + MiteRexSDKConfig.SECRET_KEY + "_" + MiteRexSDKConfig.APP_ID
                + "_" + packageId);
    }

    @Override
    public String toString() {

        return MiteRexSDKConfig.MITEREX_DOMAIN
                + "?do=" + type + "." + method
                + "&authCode=" + getAuthCode()
                + "&appId=" + MiteRexSDKConfig.APP_ID
                + "&packageId=" + packageId;
    }

    @Override
    public String getQuery() throws UnsupportedEncodingException {
        return String.format("do=%s&authCode=%s&appId=%s&packageId=%s%s",
                URLEncoder.encode(type + "." + method, CHARSET),
                URLEncoder.encode(getAuthCode(), CHARSET),
                URLEncoder.encode(MiteRexSDKConfig.APP_ID, CHARSET),
                URLEncoder.encode(packageId, CHARSET),
                getExtendParam());

    }
}
