/*
 * Parses a message list, keeping result.messages as a raw JSONArray, which stays null on failure
 * or when messages is not an array.
 */
package com.miterex.sdk.model.res;

import org.json.JSONArray;
import org.json.JSONException;

public class MessageListRes extends MiteRexRes {
	JSONArray messageListJson;
	public MessageListRes(String jsonString) throws JSONException {
		super(jsonString);
		if (isSuccess()){
			if (result.has("messages")&& result.get("messages") instanceof JSONArray){
				messageListJson =result.optJSONArray("messages");
			}
		}
	}

	public JSONArray getMessageListJson() {
		return messageListJson;
	}
}
