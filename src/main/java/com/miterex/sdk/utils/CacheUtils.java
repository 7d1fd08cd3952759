/*
 * Persists SDK state in one private SharedPreferences file named PREF: login flags and tokens,
 * user info as a string, attribution and UTM values, app config gates, UI toggles and per-user
 * timestamps. Every method goes through a lazily created static SharedPreferences handle taken
 * from the SDK application context, so that context must exist before the first call. Writes use
 * apply(), which updates the in-memory values at once and saves to disk in the background. Several
 * keys are built from the stored user's ID, so those helpers read USERINFO first and act on
 * whichever user is stored at that moment.
 */
package com.miterex.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.miterex.sdk.MiteRexSdkApplication;
import com.miterex.sdk.internal.MiteRexSDKDebug;
import com.miterex.sdk.internal.constant.Constant;
import com.miterex.sdk.model.res.AppConfigRes;
import com.miterex.sdk.model.res.AppIntro;
import com.miterex.sdk.model.res.UserInfo;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CacheUtils {

	private static final String PREF_FILE = "PREF";
	/**
	 * Cached handle shared by all methods; it is null until getSharedPreferences first runs.
	 */
	private static SharedPreferences sharedPreferences = null;

	private static SharedPreferences getSharedPreferences()
	{
		if (sharedPreferences == null)
		{
			sharedPreferences = MiteRexSdkApplication.getMiteRexAppContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
		}
		return sharedPreferences;
    }

	/**
	 * The key is the bare user ID with no suffix; clearUserData resets this same key to 0 for the
	 * stored user.
	 */
	public static void setTimeLoginUpdateUserInformation(String u_ID, Long time ){
		getSharedPreferences().edit().putLong(u_ID,time ).apply();
	}

	public static long getTimeLoginUpdateUserInformation(String u_ID){
		return getSharedPreferences().getLong(u_ID,0);
	}
	/**
	 * This check is per user: the key is the stored user ID plus PING_TIME, so each user has a
	 * separate timestamp. A stored 0 means no ping was ever recorded and returns true; otherwise
	 * Utils.isAffterTimes decides from the stored time and the interval.
	 */
	public static boolean isAffterPingTime(long interval)
	{
		long old_time = getSharedPreferences().getLong(getUserInfo().getUserID() + "PING_TIME",0);

		if (old_time == 0)
		{
			return true;
		}
		else
		{
			return Utils.isAffterTimes(old_time,interval);
		}
	}

	public static void setTimePingCurrent()
	{
		// Stores the current epoch milliseconds under the same per-user key that isAffterPingTime
		// reads.
		getSharedPreferences().edit().putLong(getUserInfo().getUserID() + "PING_TIME",GregorianCalendar.getInstance().getTimeInMillis()).apply();
	}

    public static void setTrackRequest(boolean tracked) {
		getSharedPreferences().edit().putBoolean("track_request", tracked).apply();
    }

	public static boolean isTrackRequest()
	{
		return getSharedPreferences().getBoolean("track_request",false);
	}

	public static void setInstallSource(int source) {
		getSharedPreferences().edit().putInt("install_utm_source", source).apply();
	}

	public static int getInstallSource() {
		// Falls back to Constant.CURRENT_UTM_SOURCE.UNKNOWN when no source has been saved.
		return getSharedPreferences().getInt("install_utm_source", Constant.CURRENT_UTM_SOURCE.UNKNOWN);
	}

	public static void setUtmSource(String utmSource) {
		getSharedPreferences().edit().putString("cache_utm_source", utmSource).apply();
	}

	public static String getUtmSource() {
		return getSharedPreferences().getString("cache_utm_source", "");
	}

	public static void setUTMTerm(String term) {
		getSharedPreferences().edit().putString("install_term", term).apply();
	}

	public static String getUTMTerm() {
		return getSharedPreferences().getString("install_term", "");
	}

	public static void setUTMContent(String content) {
		getSharedPreferences().edit().putString("install_content", content).apply();
	}

	public static String getUTMContent() {
		return getSharedPreferences().getString("install_content", "");
	}

	public static void setUTMMedium(String medium) {
		// The medium is stored under the install_user_source key, so both accessors must keep
		// using that key.
		getSharedPreferences().edit().putString("install_user_source", medium).apply();
	}

	public static String getUTMMedium() {
		return getSharedPreferences().getString("install_user_source", "");
	}

	public static void setUTMCampaign(String campaign) {
		getSharedPreferences().edit().putString("install_campaign", campaign).apply();
	}

	public static String getUTMCampaign() {
		return getSharedPreferences().getString("install_campaign", "");
	}

	public static void setFacebookAppID(String appId) {
		getSharedPreferences().edit().putString("facebook_app_id", appId).apply();
	}

	public static String getFacebookAppID() {
		return getSharedPreferences().getString("facebook_app_id", "");
	}

	public static void cacheBanner(String bannerInfo) {
		getSharedPreferences().edit().putString("banner_info", bannerInfo).apply();
	}

	public static void cacheHelpLink(String helpLinks) {
		getSharedPreferences().edit().putString("help_link", helpLinks).apply();
	}

	public static void setBubbleClickable(boolean clickable) {
		getSharedPreferences().edit().putBoolean("bubble_clickabke", clickable).apply();
	}

	public static boolean bubbleClickable() {
		// Unlike most flags here, this one defaults to true when it was never set.
		return getSharedPreferences().getBoolean("bubble_clickabke", true);
	}

	public static void setAdvID(String adv) {
		getSharedPreferences().edit().putString("ADVID", adv).apply();
	}

	/**
	 * Returns a ready query fragment rather than the raw ID, e.g. a stored value "a b" is
	 * URL-encoded to give "advertisingIdClient=a+b". If encoding throws, the message is logged and
	 * an empty string is returned.
	 */
	public static String getAdvID() {
		String query = "";
		try {
			query = String.format("advertisingIdClient=%s", URLEncoder.encode(getSharedPreferences().getString("ADVID", ""),"UTF-8"));
		}catch (Exception exp)
		{
			MiteRexSDKDebug.logMessage(exp.getMessage());
		}

		return query;
	}

	/**
	 * Returns the raw stored ID, without the query prefix or encoding that getAdvID adds.
	 */
	public static String getAdvID_MREQ() {
		return getSharedPreferences().getString("ADVID", "");
	}

	public static void sethiddenButtonG(boolean hidden) {
		getSharedPreferences().edit().putBoolean("BTNG_H", hidden).apply();
	}

	public static Boolean isHiddenButtonG() {
		return getSharedPreferences().getBoolean("BTNG_H", false);
	}

	public static void setDontShowDialogGuide(boolean dontShow) {
		getSharedPreferences().edit().putBoolean("IGOTIT", dontShow).apply();
	}

	/**
	 * Reads the IGOTIT flag written by setDontShowDialogGuide.
	 */
	public static Boolean isGotShake() {
		return getSharedPreferences().getBoolean("IGOTIT", false);
	}

	public static void setLanguage(String languageId) {
		getSharedPreferences().edit().putString("language_id", languageId).apply();
	}

	public static String getLanguage() {
		// Defaults to my_MM when no language has been stored.
		return getSharedPreferences().getString("language_id", "my_MM");
	}

	public static void setServerID(String serverId) {
		getSharedPreferences().edit().putString("server_id", serverId).apply();
	}

	public static String getServerID() {
		return getSharedPreferences().getString("server_id", "");
	}

	public static void setGoogleProjectID(String projectId) {
		getSharedPreferences().edit().putString("google_project_id", projectId).apply();
	}

	public static String getGoogleProjectID() {
		return getSharedPreferences().getString("google_project_id", "");
	}

	public static void setGCMID(String gcmId) {
		getSharedPreferences().edit().putString("gcm_id", gcmId).apply();
	}

	public static String getGCMID() {
		return getSharedPreferences().getString("gcm_id", "");
	}

	/**
	 * Stores a plain int under USER_ACTIVE; this is separate from the active state kept inside
	 * UserInfo by the no-argument setUserActive and read by isUserActive.
	 */
	public static void setUserActive(int status) {
		getSharedPreferences().edit().putInt("USER_ACTIVE", status).apply();
	}

	public static int getUserActive() {
		return getSharedPreferences().getInt("USER_ACTIVE", 0);
	}

	public static void setUpdateSecretQA(boolean isupdate) {
		getSharedPreferences().edit().putBoolean("UPDATE_SECRECT_QA_CHECK", isupdate).apply();
	}

	public static boolean isUpdateSecretQA()
	{
		return getSharedPreferences().getBoolean("UPDATE_SECRECT_QA_CHECK",false);
	}

	public static boolean isLogin() {
		return getSharedPreferences().getBoolean("IS_LOGIN", false);
	}

	public static void setLogin(boolean isLogined) {
		getSharedPreferences().edit().putBoolean("IS_LOGIN", isLogined).apply();
	}

	public static int getLoginType()
	{
		return getSharedPreferences().getInt("LOGIN_TYPE",Constant.LoginType.NONE);
	}

	public static void setLoginType(int loginType)
	{
		getSharedPreferences().edit().putInt("LOGIN_TYPE",loginType).apply();
	}

	public static void storeAppConfig(AppConfigRes config)
	{
		// A null config writes nothing and leaves the earlier values in place.
		if (config != null)
		{
			// Absent gates are saved as empty strings, which getPaymentGate and getLoginGate turn
			// into null when they read them.
			String payment = "";
			String logingate = "";

			if(config.getPaymentGate() != null)
			{
				payment = config.getPaymentGate().toString();
			}

			if (config.getLoginGate() != null)
			{
				logingate = config.getLoginGate().toString();
			}

			// All six keys go through one editor, so they are applied together.
			getSharedPreferences().edit().putString("GAME_ID",config.getGameId())
					.putString("CURRENCY",config.getCurrency())
					.putString("FAN_PAGE",config.getFanPage())
					.putString("FAN_PAGE_ID",config.getPageId())
					.putString("LOGIN_GATE",logingate)
					.putString("PAYMENT_GATE",payment).apply();
		}
	}

	public static String getFanPageUrl()
	{
		return getSharedPreferences().getString("FAN_PAGE","");
	}

	public static String getFanPageID()
	{
		return getSharedPreferences().getString("FAN_PAGE_ID","");
	}

	public static String getGameId()
	{
		return getSharedPreferences().getString("GAME_ID","");
	}

	public static JSONObject getPaymentGate()
	{
		JSONObject object = null;
		try{
			// An empty or malformed stored string throws JSONException, which is logged and yields
			// null.
			object = new JSONObject(getSharedPreferences().getString("PAYMENT_GATE",""));
		}
		catch (JSONException exp)
		{
			MiteRexSDKDebug.logExeption(exp);
		}

		return object;
	}

	/**
	 * Maps gate names to login type codes: miterex=1, mychat=2, facebook=3, guest=4. Unknown names
	 * are skipped, and the list keeps the stored order, so ["facebook","guest"] gives [3,4].
	 * Missing or invalid JSON gives null, not an empty list.
	 */
	public static ArrayList<Integer> getLoginGate()
	{
		ArrayList<Integer> loginTypes = null;

		try {
			 // The list is created before parsing; if parsing fails, the catch resets it to null.
			 loginTypes = new ArrayList<>();
			JSONArray jsonArray = new JSONArray(getSharedPreferences().getString("LOGIN_GATE",""));

			for (int i = 0; i < jsonArray.length(); i++) {
				// Each name is tested by separate checks, so a name repeated in the stored array
				// adds its code twice, e.g. ["guest","guest"] gives two entries.
				String gate = (String) jsonArray.get(i);

				if (gate.equals("guest")) {
					loginTypes.add(Constant.LoginType.QUICK_LOGIN);
				}

				if (gate.equals("facebook")) {
					loginTypes.add(Constant.LoginType.FACEBOOK);
				}

				if (gate.equals("miterex")) {
					loginTypes.add(Constant.LoginType.MYID);
				}

				if (gate.equals("mychat")) {
					loginTypes.add(Constant.LoginType.MYCHAT);
				}
			}
		}
		catch (JSONException exp )
		{
			MiteRexSDKDebug.logExeption(exp);
			loginTypes = null;
		}

		return loginTypes;
	}

	public static String getCurrency()
	{
		return getSharedPreferences().getString("CURRENCY","");
	}


	public static void setFont(String font) {
		getSharedPreferences().edit().putString("FONT", font).apply();
	}

	public static String getFont() {
		// Defaults to the Zawgyi-One font path under fonts/ when no font has been stored.
		return getSharedPreferences().getString("FONT", "fonts/Zawgyi-One.ttf");
	}

	public static void storeMyID(String myID) {
		getSharedPreferences().edit().putString("MYID", myID).apply();
	}

	public static String getMyID() {
		return getSharedPreferences().getString("MYID", "");
	}

	public static void storeMyToken(String myToken) {
		getSharedPreferences().edit().putString("MYTOKEN", myToken).apply();
	}

	public static String getMytoken() {
		return getSharedPreferences().getString("MYTOKEN", "");
	}


	public static void storeGuestToken(String guestToken) {
		getSharedPreferences().edit().putString("GUEST_TOKEN", guestToken).apply();
	}

	public static String getGuestToken() {
		return getSharedPreferences().getString("GUEST_TOKEN", "");
	}

	public static void storeUserInfo(String userInfoStr) {
		getSharedPreferences().edit().putString("USERINFO", userInfoStr).apply();
	}

	public static UserInfo getUserInfo() {
		// Builds a fresh UserInfo from the stored string on each call; changes to the returned
		// object persist only after storeUserInfo.
		return new UserInfo(getSharedPreferences().getString("USERINFO", ""));
	}

	/**
	 * Read-modify-write of USERINFO: loads the stored user, replaces the five profile fields and
	 * saves the whole object back. Any exception is logged and nothing is stored.
	 */
	public static void UpdateInfo(String name, String email, String phone, String addr, String dob) {
		try {
			UserInfo userInfo = getUserInfo();
			userInfo.setEmail(email);
			userInfo.setPhone(phone);
			userInfo.setAddr(addr);
            userInfo.setBirthDay(dob);
            userInfo.setName(name);
			storeUserInfo(userInfo.toString());
		} catch (Exception exp) {
			MiteRexSDKDebug.logExeption(exp);
		}

	}

	/**
	 * Marks the stored UserInfo active and saves it; the int USER_ACTIVE key is not touched.
	 */
	public static void setUserActive() {
		try {

			UserInfo userInfo = getUserInfo();
			userInfo.setActive();
			storeUserInfo(userInfo.toString());
		} catch (Exception exp) {
			MiteRexSDKDebug.logExeption(exp);
		}

	}

	/**
	 * Returns false when reading or parsing the stored user throws.
	 */
	public static boolean isUserActive() {
		boolean active = false;
		try {

			UserInfo userInfo = getUserInfo();
			active = userInfo.isActive();
		} catch (Exception exp) {
			MiteRexSDKDebug.logExeption(exp);
			active = false;
		}
		return active;
	}

	public static void storeRewardPromotion(JSONArray data)
	{
		// Null is stored as an empty string, which getRewardPromotionInfo then reads back as null.
		if (data == null)
		{
			getSharedPreferences().edit().putString("REWARD_USER_PROMOTION", "").apply();
		}
		else
		{
			getSharedPreferences().edit().putString("REWARD_USER_PROMOTION",data.toString()).apply();
		}

	}

	public static JSONArray 	getRewardPromotionInfo()
	{
		JSONArray array = null;
		try
		{
			// Empty or invalid stored text throws; the exception is logged and the result is null.
			array = new JSONArray(getSharedPreferences().getString("REWARD_USER_PROMOTION", ""));
		}
		catch (Exception exp)
		{
			MiteRexSDKDebug.logExeption(exp);
			array = null;
		}

		return array;
	}

	public static String getDeviceID()
	{
		return getSharedPreferences().getString("DEVICE_ID","");
	}

	public static void setDeviceId(String deviceID)
	{
		getSharedPreferences().edit().putString("DEVICE_ID",deviceID).apply();
	}

	public  static void setUUID(String uuid)
	{
		getSharedPreferences().edit().putString("UUID",uuid).apply();
	}

	public static String getUUID() {
		return getSharedPreferences().getString("UUID", "");
	}

	public static void setPhoneBillInfo(String jsonData)
	{
		// Empty input is ignored and the previous bill info is kept; only clearUserData resets it.
		if (Utils.isEmpty(jsonData) == false)
		{
			getSharedPreferences().edit().putString("PHONE_BILL",jsonData).apply();
		}
	}

	public static String getPhoneBillInfo()
	{
		return getSharedPreferences().getString("PHONE_BILL","");
	}


	public static void clearUserData()
	{
		// Resets the login and user keys in one editor. The last key is computed from
		// getUserInfo() while the chain is built, and USERINFO is cleared only when apply runs, so
		// it resets the login-update time of the user still stored.
		getSharedPreferences().edit().putBoolean("IS_LOGIN", false)
				.putInt("LOGIN_TYPE", Constant.LoginType.NONE)
				.putString("MYID", "")
				.putString("MYTOKEN", "")
				.putString("USERINFO", "")
				.putString("PHONE_BILL", "")
				.putString("FAN_PAGE_ID","")
				.putLong(getUserInfo().getUserID(),0).apply();
	}


	public static String getLogSessionID() {
		return getSharedPreferences().getString("LOG_SESSION_ID", "");
	}

	public  static void setLogSessionID(String sessionId)
	{
		getSharedPreferences().edit().putString("LOG_SESSION_ID",sessionId).apply();
	}

	public static void storeAppIntro(AppIntro appIntro)
	{
		// Null is stored as an empty string, which getAppIntro reads back as null.
		if (appIntro == null)
		{
			Log.e("CacheUtils","storeAppIntro: null");
			getSharedPreferences().edit().putString("APP_INTRO", "").apply();
		}
		else
		{
			Log.e("CacheUtils","storeAppIntro: not null");
			getSharedPreferences().edit().putString("APP_INTRO", appIntro.toString()).apply();
		}
	}
	public static AppIntro getAppIntro() {
		String json = getSharedPreferences().getString("APP_INTRO", "");
		// Returns null for an empty stored value instead of parsing it.
		if(!Utils.isEmpty(json)){
			return new AppIntro(json);
		}else
			return null;
	}

	public static void showAdvBanner(boolean isshow)
	{
		Log.e("CacheUtils","showAdvBanner: "+isshow);
		getSharedPreferences().edit().putBoolean("SHOW_ADV", isshow).apply();
	}

	public static boolean isShowAdvBaner()
	{
		return getSharedPreferences().getBoolean("SHOW_ADV",false);
	}

	public static void showBubble(boolean isshow)
	{
		Log.e("CacheUtils","showBubble: "+isshow);
		getSharedPreferences().edit().putBoolean("SHOW_BUBBLE", isshow).apply();
	}

	public static boolean isShowBubble()
	{
		return getSharedPreferences().getBoolean("SHOW_BUBBLE",false);
	}

	public static void activityStart(boolean isStart)
	{
		Log.e("CacheUtils","activityStart: "+isStart);
		getSharedPreferences().edit().putBoolean("START_ACTIVITY", isStart).apply();
	}

	public static boolean isStartActivity()
	{
		return getSharedPreferences().getBoolean("START_ACTIVITY",false);
	}


	public static  void setDateCheckPackage()
	{
		 long current = GregorianCalendar.getInstance().getTime().getTime();

		// The key is per user: the stored user ID plus CHECK_PACKAGE, holding epoch milliseconds.
		getSharedPreferences().edit().putLong(getUserInfo().getUserID() + "CHECK_PACKAGE", current).apply();
	}

	public static boolean isOneDateCheckPackage()
	{
		// A stored 0 means no check was recorded for this user, so a check is due; otherwise
		// Utils.isAffterOneDay decides from the stored time.
		long old_date = getSharedPreferences().getLong(getUserInfo().getUserID() + "CHECK_PACKAGE",0);

		if (old_date == 0)
		{
			return true;
		}
		else
		{
			return Utils.isAffterOneDay(old_date);
		}
	}

	/**
	 * Reads the same PREF file through the given Context instead of the cached handle and the SDK
	 * application context.
	 */
	public static String getSharedPreferenceString(Context context, String key, String defValue) {
		SharedPreferences settings = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
		return settings.getString(key, defValue);
	}

	/**
	 * Writes HIDDEN_BTNG, a different key from the BTNG_H flag used by sethiddenButtonG and
	 * isHiddenButtonG.
	 */
	public static void setIsShowingWebViews(boolean ishidebtnG) {
		getSharedPreferences().edit().putBoolean("HIDDEN_BTNG", ishidebtnG).apply();
	}

	public static boolean isShowingWebView() {
		return getSharedPreferences().getBoolean("HIDDEN_BTNG", false);
	}

}
