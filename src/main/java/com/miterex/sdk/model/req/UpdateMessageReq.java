/*
 * Builds the message.read request for a token and a JSON message. The hash covers the message's
 * string form but not the token. The query sends the token, the encoded JSON and a fixed
 * getStatus=1, followed by getExtendParam's output.
 */
package com.miterex.sdk.model.req;

import com.miterex.sdk.internal.MiteRexSDKConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class UpdateMessageReq extends MiteRexReq {

    private String token;
    /**
     * Only the reference is stored, so edits made to this JSONObject after construction show up in
     * both the hash and the query.
     */
    private JSONObject jsonMessage;

    public UpdateMessageReq(String token, JSONObject jsonMessage) {
        super("message", "read");
        this.token = token;
        this.jsonMessage = jsonMessage;
    }

    @Override
    protected String getAuthCode() {
        // String concatenation renders the JSONObject through toString, so the hash and the
        // message field use the same text when called on an unchanged object.
        return getMd5(type + "_" + method + "_" + MiteRexSDKConfig.SECRET_KEY + "_" + MiteRexSDKConfig.APP_ID + "_" + jsonMessage);
    }

    @Override
    public String getQuery() throws UnsupportedEncodingException {
        // jsonMessage.toString() throws NullPointerException when no message was given.
        return String.format("do=%s&authCode=%s&appId=%s&token=%s&message=%s&getStatus=1%s",
                URLEncoder.encode(type + "." + method, "UTF-8"),
                URLEncoder.encode(getAuthCode(), "UTF-8"),
                URLEncoder.encode(MiteRexSDKConfig.APP_ID, "UTF-8"),
                URLEncoder.encode(token, "UTF-8"),
                URLEncoder.encode(jsonMessage.toString(), "UTF-8"),
                getExtendParam());
    }
}
