/*
 * Parses one mailbox message reply: the MiteRexRes constructor reads the JSON first, then the
 * three fields are copied from its result object.
 */
package com.miterex.sdk.model.res;

import org.json.JSONException;

/**
 * One mailbox message. The content is escaped HTML; the fields stay null on failure.
 */
public class MessageDetailsRes extends MiteRexRes {
    private String title;
    private String date;
    private String content;

    public MessageDetailsRes(String jsonString) throws JSONException {
        super(jsonString);
        // Both checks guard the reads; optString then gives an empty string, not null, for a
        // missing key.
        if (isSuccess() && result != null) {
            title = result.optString("title");
            date = result.optString("date");
            content = result.optString("content");
        }
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public String getContent() {
        return content;
    }
}
