/*
 * Parses the app configuration response into typed fields and also writes part of it into global
 * state. Either constructor first lets MiteRexRes parse the envelope, then setValue reads the
 * config: the result object on success, or the whole top-level JSON when isAppConfig is true.
 * Parsing switches the payment flag on the MiteRexSDK singleton and writes the Google project id,
 * banner and help links through CacheUtils. Building one of these changes shared state even if no
 * getter is called.
 */
package com.miterex.sdk.model.res;

import com.miterex.sdk.MiteRexSDK;
import com.miterex.sdk.internal.MiteRexSDKDebug;
import com.miterex.sdk.utils.CacheUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppConfigRes extends MiteRexRes {
	private JSONObject paymentGate;
	private String gameId;
	private String facebookAppID;
	private String currency;
	private String fanPage;
	private String pageId;
	private String oneSignalAppId;
	private String googleProjectId;
	private int minTransferCoin;
	private int minTransferMoney;
	private String GATrackingId;
	private String maintenance;
	private int enableRealTime;
	private JSONArray loginGate;

	/**
	 * Config fields are read only when returnCode is 1; otherwise every field keeps its default
	 * (null or 0) and no global state is touched.
	 */
	public AppConfigRes(String jsonString) throws JSONException {
		super(jsonString);
		if (isSuccess()) {
			setValue(result);
		}
	}

	/**
	 * With isAppConfig true the raw JSON is treated as the config itself, so the success check is
	 * skipped and the string is parsed a second time after the base constructor.
	 */
	public AppConfigRes(String jsonString,boolean isAppConfig) throws JSONException {
		super(jsonString);
		if (isAppConfig){
			setValue(new JSONObject(jsonString));
		}else if (isSuccess()) {
			setValue(result);
		}
		MiteRexSDKDebug.log(this, "RegisterInfoRes:" + jsonString);
	}

	private void setValue(JSONObject result) throws JSONException {
		// Payment is enabled only when paymentGate holds a JSON object; an absent key or any other
		// type, such as a string or JSON null, disables it.
		if (result.has("paymentGate") && result.get("paymentGate") instanceof JSONObject) {
			paymentGate =result.optJSONObject("paymentGate");
			MiteRexSDK.getInstance().setEnablePayment(true);
		}else{
			MiteRexSDK.getInstance().setEnablePayment(false);
		}
		if (result.has("gameId")) {
			gameId = result.optString("gameId");
		}
		if (result.has("facebookAppId")) {
			facebookAppID =result.optString("facebookAppId");
		}
		if (result.has("currency")) {
			currency =result.optString("currency");
		}
		if (result.has("fanPage")) {
			fanPage =result.optString("fanPage");
		}
		if (result.has("pageId")) {
			pageId =result.optString("pageId");
		}
		if (result.has("oneSignalAppId")) {
			oneSignalAppId =result.optString("oneSignalAppId");
		}
		if (result.has("googleProjectId")) {
			googleProjectId =result.optString("googleProjectId");
			CacheUtils.setGoogleProjectID(googleProjectId);
		}
		if (result.has("minTransferCoin")) {
			minTransferCoin =result.optInt("minTransferCoin");
		}
		if (result.has("minTransferMoney")) {
			minTransferMoney =result.optInt("minTransferMoney");
		}
		// When banner or helperLinks is absent, the cache is reset to an empty string, so a value
		// cached from an earlier config does not survive.
		if (result.has("banner")) {
			CacheUtils.cacheBanner(result.optJSONObject("banner").toString());
		}else{
			CacheUtils.cacheBanner("");
		}
		if (result.has("helperLinks")) {
			CacheUtils.cacheHelpLink(result.optJSONObject("helperLinks").toString());
		}else{
			CacheUtils.cacheHelpLink("");
		}
		if (result.has("GATrackingId")) {
			GATrackingId =result.optString("GATrackingId");
		}
		// maintenance is kept as the object's JSON text and stays null unless the key holds an
		// object.
		if (result.has("maintenance") && result.get("maintenance") instanceof JSONObject) {
			maintenance =result.optJSONObject("maintenance").toString();
		}
		if (result.has("loginGate")) {
			// getJSONArray throws if loginGate is present but not an array, and that JSONException
			// leaves the constructor.
			loginGate =result.getJSONArray("loginGate");
		}
		// Read without a has() check: optInt gives 0 for a missing key, so realtime stays off
		// unless the server sends 1.
		enableRealTime  = result.optInt("enableRealTime");
	}

	public String getMaintenance() {
		return maintenance;
	}

	public String getGATrackingId() {
		return GATrackingId;
	}

	public JSONObject getPaymentGate() {
		return paymentGate;
	}

	public String getGameId() {
		return gameId;
	}

	public String getFacebookAppID() {
		return facebookAppID;
	}

	public String getCurrency() {
		return currency;
	}

	public String getFanPage() {
		return fanPage;
	}

	public String getOneSignalAppId() {
		return oneSignalAppId;
	}

	public String getGoogleProjectId() {
		return googleProjectId;
	}

	public int getMinTransferCoin() {
		return minTransferCoin;
	}

	public int getMinTransferMoney() {
		return minTransferMoney;
	}

	public JSONArray getLoginGate() {
		return loginGate;
	}

	/**
	 * Only the exact value 1 counts as enabled; for example, 0 and 2 both return false.
	 */
	public boolean isEnableRealtime() {
		return enableRealTime==1;
	}

	public String getPageId() {
		return pageId;
	}
}
