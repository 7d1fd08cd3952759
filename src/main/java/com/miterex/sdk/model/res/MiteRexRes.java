/*
 * Base class for the server responses here: it parses the common envelope of returnCode,
 * returnMessage, result and params. isSuccess is true only for returnCode 1. Subclasses call this
 * constructor first, then read their own fields from the protected result, which is null unless
 * the response held a result object. Parsing also updates the global secret-question flag in
 * CacheUtils.
 */
package com.miterex.sdk.model.res;

import com.miterex.sdk.R;
import com.miterex.sdk.internal.MiteRexSDKDebug;
import com.miterex.sdk.internal.storage.MessageStorage;
import com.miterex.sdk.utils.CacheUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MiteRexRes {
	protected JSONObject result;
	protected JSONObject params;
	protected int returnCode;
	protected String returnMessage;
	protected int isUpdateSecretQA = 0;
	protected String needUpdateInfo;

	public MiteRexRes() {
	}

	public MiteRexRes(String jsonString) throws JSONException {
		MiteRexSDKDebug.log(this, "Receive jsonString:" + jsonString);
		// A null body throws a JSONException with a localized no-response message, while malformed
		// JSON is only logged, leaving returnCode 0 so isSuccess is false.
		if (jsonString == null) {
			throw new JSONException(MessageStorage.getInstance().getString(
					R.string.no_response));
		} else {

			try {
				JSONObject objRes = new JSONObject(jsonString);

				if (objRes.has("returnCode")) {
					returnCode = objRes.optInt("returnCode");
				}
				if (objRes.has("returnMessage")) {
					returnMessage = objRes.optString("returnMessage");
				}
				if (objRes.has("result") && objRes.get("result") instanceof JSONObject) {
					result = objRes.optJSONObject("result");

					if (result.has("isUpdateSecretQA")){
						isUpdateSecretQA = result.optInt("isUpdateSecretQA");
						// Every response that carries a result object rewrites this global flag,
						// so the flag reflects the most recent response; only 1 sets it.
						CacheUtils.setUpdateSecretQA(isUpdateSecretQA == 1);
					}else{
						CacheUtils.setUpdateSecretQA(false);
					}

					// needUpdateInfo is kept as the object's JSON text, and only when the key
					// holds an object.
					if (result.has("needUpdateInfo") && result.get("needUpdateInfo") instanceof JSONObject){
						needUpdateInfo = result.optString("needUpdateInfo");
					}
				}

				// params stays null if the key holds something other than an object.
				if (objRes.has("params")) {
					params = objRes.optJSONObject("params");
				}

			} catch (JSONException e) {
				MiteRexSDKDebug.log("Receive jsonString", e.getMessage());
			}
		}
	}

	@Override
	public String toString() {
		return "Ret:" + returnCode + " message:" + returnMessage + " result:"
				+ result + " params:" + params;
	}

	/**
	 * Get needUpdateInfo string json
	 */
	public String getNeedUpdateInfo(){
		return needUpdateInfo;
	}

	public void setSuccess(boolean success) {
		returnCode = 1;
	}

	public boolean isSuccess() {
		return returnCode == 1;
	}

	public String getReturnMessage() {
		return returnMessage;
	}

	public int getReturnCode() {
		return returnCode;
	}

	public int getIsUpdateSecretQA(){
		return this.isUpdateSecretQA;
	}
}
