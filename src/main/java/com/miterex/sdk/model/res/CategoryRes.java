/*
 * Parses a category listing that also carries a message page and an unread count. Each value is
 * set only on success and only when its key has the expected type; otherwise the arrays stay null
 * and the count stays 0.
 */
package com.miterex.sdk.model.res;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryRes extends MiteRexRes {

	private JSONArray categoryArr;
	private JSONArray messageArr;
	private int messageUnread;

	public CategoryRes(String jsonString) throws JSONException {
		super(jsonString);
		if (isSuccess()){
			if (result.has("category") && result.get("category") instanceof JSONArray){
				categoryArr = result.optJSONArray("category");
			}
			// Messages come from the nested messagePage.messages array; if that array is missing,
			// messageArr is null.
			if (result.has("messagePage") && result.get("messagePage") instanceof JSONObject){
				messageArr = result.optJSONObject("messagePage").optJSONArray("messages");
			}
			if (result.has("new")){
				messageUnread = result.optInt("new");
			}
		}
	}

	public int getMessageUnread() {
		return messageUnread;
	}

	public JSONArray getCategoryArr() {
		return categoryArr;
	}

	public JSONArray getMessageArr() {
		return messageArr;
	}
}
