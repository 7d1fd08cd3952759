/*
 * Builds the payment.walletRemainCoin request for a session token. getQuery gives the encoded
 * parameters and toString gives a readable URL.
 */
package com.miterex.sdk.model.req;

import com.miterex.sdk.internal.MiteRexSDKConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PaymentWalletRemainCoinReq extends MiteRexReq {
    private String token;
    public PaymentWalletRemainCoinReq(String token) {
        super("payment", "walletRemainCoin");
        this.token = token;
    }

    @Override
    protected String getAuthCode() {
        // Nothing request-specific is hashed, so every instance under the same configuration gets
        // the same auth code, whatever its token.
        return getMd5(type + "_" + method + "_" + MiteRexSDKConfig.SECRET_KEY + "_" + MiteRexSDKConfig.APP_ID);
    }

    @Override
    public String toString() {

        return MiteRexSDKConfig.MITEREX_DOMAIN
                + "?do=" + type + "." + method
                + "&authCode=" + getAuthCode()
                + "&appId=" + MiteRexSDKConfig.APP_ID
                + "&token=" + token;
    }

    @Override
    public String getQuery() throws UnsupportedEncodingException {
        // The token is sent only as a plain parameter, followed by the shared language and log
        // suffix.
        return String.format("do=%s&authCode=%s&appId=%s&token=%s%s",
                URLEncoder.encode(type + "." + method, CHARSET),
                URLEncoder.encode(getAuthCode(), CHARSET),
                URLEncoder.encode(MiteRexSDKConfig.APP_ID, CHARSET),
                URLEncoder.encode(token, CHARSET),
                getExtendParam());
    }
}
