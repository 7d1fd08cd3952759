/*
 * Builds the signed "account.forgotPassword" query, which submits a user name together with two
 * security question ids and their answers. getAuthCode hashes those five values after type,
 * method, secret key and app id. getQuery sends the same values plus the signature.
 */
package com.miterex.sdk.model.req;

import com.miterex.sdk.internal.MiteRexSDKConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ForgotPassReq extends MiteRexReq {
    private String firstQuestionId;
    private String firstAnswer;
    private String secondQuestionId;
    private String secondAnswer;
    private String userName;
    private boolean fromUpdateInfo;

    /**
     * @description Get back my password if I forgot it
     */
    public ForgotPassReq(String userName, String firstQuestionId, String firstAnswer,
                         String secondQuestionId, String secondAnswer, boolean fromUpdateInfo) {
        super("account", "forgotPassword");
        this.firstQuestionId = firstQuestionId;
        this.firstAnswer = firstAnswer;
        this.secondQuestionId = secondQuestionId;
        this.secondAnswer = secondAnswer;
        this.userName = userName;
        this.fromUpdateInfo = fromUpdateInfo;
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
        sb.append(userName);
        sb.append("_");
        sb.append(firstQuestionId);
        sb.append("_");
        sb.append(firstAnswer);
        sb.append("_");
        sb.append(secondQuestionId);
        sb.append("_");
        sb.append(secondAnswer);
        return getMd5(sb.toString());
    }

    @Override
    public String getQuery() throws UnsupportedEncodingException {
        return String.format("do=%s&authCode=%s&appId=%s&userName=%s&firstQuestionId=%s&firstAnswer=%s&secondQuestionId=%s&secondAnswer=%s%s",
                URLEncoder.encode(type + "." + method, "UTF-8"),
                URLEncoder.encode(getAuthCode(), "UTF-8"),
                URLEncoder.encode(MiteRexSDKConfig.APP_ID, "UTF-8"),
                URLEncoder.encode(userName, "UTF-8"),
                URLEncoder.encode(firstQuestionId, "UTF-8"),
                URLEncoder.encode(firstAnswer, "UTF-8"),
                URLEncoder.encode(secondQuestionId, "UTF-8"),
                URLEncoder.encode(secondAnswer, "UTF-8"),
                getExtendParam());
    }
}
