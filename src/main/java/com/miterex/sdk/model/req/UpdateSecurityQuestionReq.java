/*
 * Builds the account.changeSecretQA request from a token and two question-id and answer pairs. The
 * hash covers the four question and answer values but not the token. The query sends the token and
 * all four values, then getExtendParam's output.
 */
package com.miterex.sdk.model.req;

import com.miterex.sdk.internal.MiteRexSDKConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UpdateSecurityQuestionReq extends MiteRexReq {

    private String firstQuestionId;
    private String firstAnswer;
    private String secondQuestionId;
    private String secondAnswer;
    private String token;

    /**
     * The token comes first among the arguments, but argument order here has no effect on the hash
     * order set in getAuthCode.
     */
    public UpdateSecurityQuestionReq(String token, String firstQuestionId, String firstAnswer, String secondQuestionId, String secondAnswer, boolean fromUpdateInfo) {
        super("account", "changeSecretQA");

        this.firstQuestionId = firstQuestionId;
        this.firstAnswer = firstAnswer;
        this.secondQuestionId = secondQuestionId;
        this.secondAnswer = secondAnswer;
        this.token = token;

    }

    @Override
    protected String getAuthCode() {
        // With ids 1 and 3 and answers a and b, the input is account_changeSecretQA, the secret
        // key, the app id, then 1, a, 3 and b, joined by underscores. Swapping the two pairs
        // changes the hash.
        return getMd5(type + "_" + method + "_" + MiteRexSDKConfig.SECRET_KEY + "_" + MiteRexSDKConfig.APP_ID + "_" + firstQuestionId + "_" + firstAnswer + "_" + secondQuestionId + "_" + secondAnswer);
    }

    @Override
    public String getQuery() throws UnsupportedEncodingException {
        // Nine placeholders: eight URL-encoded values in field order, then getExtendParam's output
        // directly after secondAnswer.
        return String.format(
                "do=%s&authCode=%s&appId=%s&token=%s&firstQuestionId=%s&firstAnswer=%s&secondQuestionId=%s&secondAnswer=%s%s",
                URLEncoder.encode(type + "." + method, "UTF-8"),
                URLEncoder.encode(getAuthCode(), "UTF-8"),
                URLEncoder.encode(MiteRexSDKConfig.APP_ID, "UTF-8"),
                URLEncoder.encode(token, "UTF-8"),
                URLEncoder.encode(firstQuestionId, "UTF-8"),
                URLEncoder.encode(firstAnswer, "UTF-8"),
                URLEncoder.encode(secondQuestionId, "UTF-8"),
                URLEncoder.encode(secondAnswer, "UTF-8"),

                getExtendParam());
    }
}
