/*
 * Parses a login-check response into the user name, app info, phone-bill data and promotion list.
 * Fields are read whenever a result object exists, whatever the returnCode. The Facebook app id is
 * taken from appInfo during construction, while GATrackingId is read from appInfo each time its
 * getter is called.
 */
package com.miterex.sdk.model.res;

import com.miterex.sdk.internal.MiteRexSDKDebug;
import com.miterex.sdk.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginCheckRes extends MiteRexRes {
	private String userName;
	private JSONObject phoneBill;
	private JSONObject appInfo;
	private JSONArray promotionInfo;
	private String GATrackingId;
	private String facebookAppId;

	public LoginCheckRes(String jsonString) throws JSONException {
		super(jsonString);
		MiteRexSDKDebug.log(this, "RegisterInfoRes:" + jsonString);
		// Checks result instead of isSuccess, so data is also taken from failed responses that
		// include a result object.
		if (result!= null){
			if (result.has("userName")) {
				userName =result.optString("userName");
			}
			if (result.has("appInfo")) {
				appInfo =result.optJSONObject("appInfo");
				if (appInfo.has("facebookAppId")) {
					facebookAppId =appInfo.optString("facebookAppId");
				}
			}
			if (!result.isNull("phoneBill") && !Utils.isEmpty(result.optString("phoneBill"))) {
				// phoneBill is read as a string and parsed again, so both a nested object and a
				// JSON-encoded string are accepted; JSON null or "" leaves it null.
				phoneBill =new JSONObject(result.optString("phoneBill"));
			}
			// promotion is kept only when it is an array; any other type leaves promotionInfo
			// null.
			if (result.has("promotion") && result.get("promotion") instanceof JSONArray) {
				promotionInfo =result.optJSONArray("promotion");
			}
		}

	}

	public JSONObject getAppInfo() {
		return appInfo;
	}

	public JSONObject getPhoneBill() {
		return phoneBill!=null?phoneBill:null;
	}

	/**
	 * Reads appInfo on every call and stores the value in the field shown by toString; if appInfo
	 * lacks the key, the previous value (initially null) is returned.
	 */
	public String getGATrackingId() throws JSONException {
		if (appInfo.has("GATrackingId")){
			GATrackingId = appInfo.optString("GATrackingId");
		}
		return GATrackingId;
	}

	public JSONArray getPromotionInfo() {
		return promotionInfo;
	}

	public String getUserName() {
		return userName;
	}

	public String getFacebookAppId() {
		return facebookAppId;
	}

	@Override
	public String toString() {
		return "LoginCheckRes{" +
				"userName='" + userName + '\'' +
				", phoneBill=" + phoneBill +
				", appInfo=" + appInfo +
				", promotionInfo=" + promotionInfo +
				", GATrackingId='" + GATrackingId + '\'' +
				", facebookAppId='" + facebookAppId + '\'' +
				'}';
	}
}
