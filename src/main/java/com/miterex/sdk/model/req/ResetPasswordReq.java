/*
 * Builds the account.resetPassword request from a forgot-password token and a new password. Both
 * values enter the hash, token before password, and both are sent in the query under
 * forgotPasswordToken and password.
 */
package com.miterex.sdk.model.req;

import com.miterex.sdk.internal.MiteRexSDKConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ResetPasswordReq extends MiteRexReq {
    private String tokenForgotPass;
    private String password;

    public ResetPasswordReq(String tokenForgotPass, String password) {
        super("account", "resetPassword");
        this.tokenForgotPass = tokenForgotPass;
        this.password = password;
    }

    @Override
    protected String getAuthCode() {
        // The order of tokenForgotPass then password in this string is part of the signature, so
        // swapping them gives a different authCode.
        return getMd5(type + "_" + method + "_" + MiteRexSDKConfig.SECRET_KEY + "_" + MiteRexSDKConfig.APP_ID + "_" + tokenForgotPass + "_" + password);
    }

    @Override
    public String getQuery() throws UnsupportedEncodingException {
        // The query name forgotPasswordToken differs from the field name tokenForgotPass, so
        // renaming either side leaves the other unchanged.
        return String.format(
                "do=%s&authCode=%s&appId=%s&forgotPasswordToken=%s&password=%s%s",
                URLEncoder.encode(type + "." + method, "UTF-8"),
                URLEncoder.encode(getAuthCode(), "UTF-8"),
                URLEncoder.encode(MiteRexSDKConfig.APP_ID, "UTF-8"),
                URLEncoder.encode(tokenForgotPass, "UTF-8"),
                URLEncoder.encode(password, "UTF-8"),
                getExtendParam());
    }
}
