/*
 * Builds the phoneBill.verify request from a phone-bill token and a one-time code. Both values
 * enter the hash, token first, and both are sent in the query before getExtendParam's output.
 */
package com.miterex.sdk.model.req;

import com.miterex.sdk.internal.MiteRexSDKConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class VerifyPhoneReq extends MiteRexReq {

    private String phoneBillToken;
    private String otp;

    public VerifyPhoneReq(String phoneBillToken, String otp) {
        super("phoneBill", "verify");
        this.phoneBillToken = phoneBillToken;
        this.otp = otp;
    }

    @Override
    protected String getAuthCode() {
        // For token t1 and code 123456 the input is phoneBill_verify, the secret key, the app id,
        // then t1 and 123456, joined by underscores.
        return getMd5(type + "_" + method + "_" + MiteRexSDKConfig.SECRET_KEY + "_" + MiteRexSDKConfig.APP_ID + "_" + phoneBillToken+"_" + otp);
    }

    @Override
    public String getQuery() throws UnsupportedEncodingException {
        // Both values are URL-encoded, and a null token or code makes URLEncoder.encode throw
        // NullPointerException.
        return String.format(
                "do=%s&authCode=%s&appId=%s&phoneBillToken=%s&otp=%s%s",
                URLEncoder.encode(type + "." + method, "UTF-8"),
                URLEncoder.encode(getAuthCode(), "UTF-8"),
                URLEncoder.encode(MiteRexSDKConfig.APP_ID, "UTF-8"),
                URLEncoder.encode(phoneBillToken, "UTF-8"),
                URLEncoder.encode(otp, "UTF-8"),
                getExtendParam());
    }
}
