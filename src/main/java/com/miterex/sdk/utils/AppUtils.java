/*
 * Static helpers that schedule Callback and AsynCallback work on a Handler or the AsyncTask pool,
 * read device and package facts, and parse JSON cached through CacheUtils (payment gate, help
 * links, banner, phone bill info). Most lookups catch exceptions, log them and return a default
 * such as null, "unknown", "-1" or Integer.MIN_VALUE, so callers must test for those. getChannel
 * depends on isFixedChannel running first, because that call stores the asset-configured channel
 * in Constant.FIX_CHANNEL, which getFixedChannel then reads.
 */
package com.miterex.sdk.utils;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import com.miterex.sdk.MiteRexSdkApplication;
import com.miterex.sdk.R;
import com.miterex.sdk.internal.MiteRexSDKDebug;
import com.miterex.sdk.internal.constant.Constant;
import com.miterex.sdk.model.res.Banner;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {
	public static void runCallbackWithDelay(final Callback callback, int delayInMilli){
		// new Handler() binds to the calling thread's Looper, so this must be called from a thread
		// that has one, and the callback runs on that thread after the delay.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				callback.call();
				
			}
		}, delayInMilli);
	}
	public static void runCallbackInBackground(final Callback callback){
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>(){

			@Override
			protected Void doInBackground(Void... params) {
				callback.call();
				return null;
			}};
			
		// THREAD_POOL_EXECUTOR lets several of these tasks run in parallel instead of queueing on
		// AsyncTask's serial default.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);			
	}
	
	public static void runAsyncCallbackInBackground(final AsynCallback callback){
		if (callback == null) {
			return;
		}
		
		// onPreExecute runs on the thread calling execute before the work, doInBackground on a
		// pool thread, and onPostExecute on the main thread once the work finishes.
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>(){

			@Override
			protected void onPreExecute() {
				callback.onPreExecute();
				
			}
			@Override
			protected Void doInBackground(Void... params) {
				callback.doInBackground();
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				callback.onPostExecute();
				
			}};
			
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);						
	}
	
	
	public static String getTotalRAM() {
        RandomAccessFile reader = null;
        String firstLine = null;
        DecimalFormat twoDecimalForm = new DecimalFormat("#.##");
        double totRam = 0;
        String lastValue = "";
        try {
          reader = new RandomAccessFile("/proc/meminfo", "r");
          // The first line of /proc/meminfo holds total memory in kB, e.g. "MemTotal: 3891024 kB".
          firstLine = reader.readLine();

          // Get the Number value from the string
          Pattern p = Pattern.compile("(\\d+)");
          Matcher m = p.matcher(firstLine);
          String value = "";
          // Keeps the last run of digits on the line, so 3891024 in that example.
          while (m.find()) {
            value = m.group(1);
          }
          reader.close();
          totRam = Double.parseDouble(value);

          // Values are in kB and the largest unit above 1 is chosen, e.g. 3891024 gives gb = 3.71
          // and "3.71 GB".
          double mb = totRam / 1024.0;
          double gb = totRam / 1048576.0;
          double tb = totRam / 1073741824.0;

          if (tb > 1) {
                lastValue = twoDecimalForm.format(tb).concat(" TB");
          } else if (gb > 1) {
                lastValue = twoDecimalForm.format(gb).concat(" GB");
          } else if (mb > 1) {
                lastValue = twoDecimalForm.format(mb).concat(" MB");
          } else {
                lastValue = twoDecimalForm.format(totRam).concat(" KB");
          }

        } catch (IOException ex) {
          // A read failure leaves lastValue empty, so "" is returned.
          ex.printStackTrace();
        } 
        return lastValue;
  }
	
	public static double getWalletExchangeRateByPaymentTypePhoneBill(String key){
		// Integer.MIN_VALUE (-2147483648.0) is the not-found result, kept when no child's name
		// matches or when the cached gate lacks phoneBill or child; the first child whose name
		// equals key wins.
		double exRate = Integer.MIN_VALUE;
		try {
			JSONArray phoneBill = CacheUtils.getPaymentGate().getJSONObject("phoneBill").getJSONArray("child");
			
			for (int i = 0; i < phoneBill.length(); i++) {
				JSONObject pb = phoneBill.getJSONObject(i);
				
				if (pb.getString("name").equals(key)) {
					exRate = pb.getDouble("walletExchangeRate");
					break;
				}
				
			}
		} catch (Exception exp) {
			MiteRexSDKDebug.logExeption(exp);
		}
		
		return exRate;
	}
	
	public static double getgameExchangeRatePaymentTypePhoneBill(String key){
		// Same lookup as the wallet rate but reads gameExchangeRate; the same sentinel means no
		// match or an error.
		double exRate = Integer.MIN_VALUE;
		try {
			JSONArray phoneBill = CacheUtils.getPaymentGate().getJSONObject("phoneBill").getJSONArray("child");
			
			for (int i = 0; i < phoneBill.length(); i++) {
				JSONObject pb = phoneBill.getJSONObject(i);
				
				if (pb.getString("name").equals(key)) {
					exRate = pb.getDouble("gameExchangeRate");
					break;
				}
				
			}
		} catch (Exception exp) {
			MiteRexSDKDebug.logExeption(exp);
		}
		
		return exRate;
	}

	public static String getHelpLink(String keyName) {
		String link = null;
		try {
			String helpLink = CacheUtils.getSharedPreferenceString(MiteRexSdkApplication.getMiteRexAppContext(),
					"help_link", null);
			if (!Utils.isEmpty(helpLink)) {
				JSONObject jsonObject = new JSONObject(helpLink);
				if (jsonObject.has(keyName)) {
					JSONObject linkJsonObject = jsonObject.getJSONObject(keyName);
					// The stored JSON maps each key to an object with "my" and "en" strings;
					// language "my_MM" picks "my", any other picks "en", and a missing entry
					// throws and leaves link null.
					link = CacheUtils.getLanguage().equals("my_MM")? linkJsonObject.getString("my"):linkJsonObject.getString("en");
				}
			}
		}catch (Exception exp){
			MiteRexSDKDebug.logExeption(exp);
		}
		return link;
	}

	public static Banner getBanner() {
		Banner banner = null;
		try {
			String bannerInfo = CacheUtils.getSharedPreferenceString(MiteRexSdkApplication.getMiteRexAppContext(),
					"banner_info", null);
			if (!Utils.isEmpty(bannerInfo)) {
				JSONObject jsonObject = new JSONObject(bannerInfo);
				// A Banner is created whenever the cached JSON parses, with only the fields
				// present set; null comes back when nothing is cached or parsing fails.
				banner = new Banner();
				if (jsonObject.has("image")){
					banner.setImage(jsonObject.getString("image"));
				}
				if (jsonObject.has("link")){
					banner.setLink(jsonObject.getString("link"));
				}
				if (jsonObject.has("name")){
					banner.setName(jsonObject.getString("name"));
				}
				if (jsonObject.has("action")){
					banner.setAction(jsonObject.getString("action"));
				}
			}
		}catch (Exception exp){
			MiteRexSDKDebug.logExeption(exp);
			banner = null;
		}
		return banner;
	}

	public static String getPackageName(){
		return MiteRexSdkApplication.getMiteRexAppContext().getPackageName();
	}
	public static String getAppVersion(){
		String versionName = "unknown";
		PackageInfo pInfo;
		try {
			pInfo = MiteRexSdkApplication.getMiteRexAppContext().getApplicationContext().getPackageManager().getPackageInfo(
					getPackageName(), 0);
			versionName = pInfo.versionName;
		}  catch (Exception e) {
			MiteRexSDKDebug.logExeption(e);
		}
		return versionName;
	}

	public static String getAppCodeVersion(){
		// Falls back to "-1" as text when the lookup fails, as getAppVersion falls back to
		// "unknown".
		String versionCode = String.valueOf(-1);
		PackageInfo pInfo;
		try {
			pInfo = MiteRexSdkApplication.getMiteRexAppContext().getApplicationContext().getPackageManager().getPackageInfo(
					getPackageName(), 0);
			versionCode = String.valueOf(pInfo.versionCode);
		}  catch (Exception e) {
			MiteRexSDKDebug.logExeption(e);
		}
		return versionCode;
	}

	public static String getPhoneNumberByPBName(String phoneBillName){
		String phoneNumber = null;
		try {
			JSONObject jsonObject = new JSONObject(CacheUtils.getPhoneBillInfo());
			// getString throws when the name is absent, which is caught and yields null.
			phoneNumber = jsonObject.getString(phoneBillName);
		} catch (JSONException e) {
			MiteRexSDKDebug.logExeption(e);
		}
		return phoneNumber;
	}

	public static String getChannel(){
		String channel;
		// Asset-config channel wins; otherwise the cached utm source, then "in_app" when that is
		// empty.
		if (!isFixedChannel()){
			channel = CacheUtils.getUtmSource();
			if (Utils.isEmpty(channel)){
				channel = "in_app";
			}
		}else
			channel = getFixedChannel();
		return channel;
	}

	public static boolean isFixedChannel(){
		boolean fixed = false;
		try {
			String configContent = Utils.readAsset(MiteRexSdkApplication.getMiteRexAppContext().getAssets(),
					"config_mysquarsdk/miterex_sdk_config.json");
			if (!Utils.isEmpty(configContent)){
				JSONObject configJsonData = new JSONObject(configContent);
				if (configJsonData.has("channel")){
					String channel = configJsonData.getString("channel");
					if (!Utils.isEmpty(channel)){
						// Returning true only after setFixedChannel keeps Constant.FIX_CHANNEL in
						// step with the result; a missing or empty "channel" leaves it untouched.
						fixed = true;
						MiteRexSDKDebug.logMessage("channel fixed = " + fixed);
						setFixedChannel(channel);
						return fixed;
					}

				}
				MiteRexSDKDebug.logMessage("channel fixed = " + fixed);
			}
		}catch (Exception exp){
			MiteRexSDKDebug.logExeption(exp);
		}
		return fixed;
	}

	public static String getMetaDataByKey(String key){
		String value = "";
		try {
			Context context= MiteRexSdkApplication.getMiteRexAppContext();
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;
			// Bundle.getString gives null for an absent key, while "" comes back only when the
			// lookup throws, e.g. when the app declares no meta-data and the bundle is null.
			value = bundle.getString(key);
		}catch (Exception exp){
			MiteRexSDKDebug.logExeption(exp);
		}
		return value;
	}

	private static void setFixedChannel(String channel){
		MiteRexSDKDebug.logMessage(channel);
		Constant.FIX_CHANNEL = channel;
	}
	private static String getFixedChannel(){
		MiteRexSDKDebug.logMessage(Constant.FIX_CHANNEL);
		return Constant.FIX_CHANNEL;
	}

	public static boolean checkCHPlayInstalled(Context context){
		PackageManager pm = context.getPackageManager();
		boolean installed = false;
		try {
			// Installed means the store app package is known to the package manager.
			PackageInfo info = pm.getPackageInfo("com.android.vending",
					PackageManager.GET_ACTIVITIES);
			if (info != null) {
				installed = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

	public static void installApp(Context context, String pkg, String apkLink){
		if (checkCHPlayInstalled(context)) {
			try {
				// The market: scheme opens the store app; if no activity handles it, the web store
				// page opens instead, and when the store is absent only apkLink is logged.
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
			} catch (ActivityNotFoundException ignored) {
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));

			}
		}else {
			MiteRexSDKDebug.logMessage("open : " + apkLink);

		}
	}

	public static boolean isPackageExisted(Context context, String targetPackage){
		PackageManager packageManager = context.getPackageManager();
		try {
			// Only whether this lookup throws NameNotFoundException decides the answer.
			packageManager.getPackageInfo(targetPackage, PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		return true;
	}

	public static String getApplicationName(Context context) {
		String applicationName = null;
		try {
			ApplicationInfo applicationInfo = context.getApplicationInfo();
			int stringId = applicationInfo.labelRes;
			// A labelRes of 0 means the label is stored as literal text in nonLocalizedLabel;
			// otherwise the string resource is resolved for the current locale.
			applicationName = stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
		}catch (Exception exp){
			MiteRexSDKDebug.logExeption(exp);
		}
		return applicationName;
	}

	@SuppressLint("PrivateResource")
	public static int getAppIcon(Context context) {
		// Default icon used only if reading applicationInfo throws.
		int icon = R.drawable.notification_template_icon_bg;
		try {
			ApplicationInfo applicationInfo = context.getApplicationInfo();
			icon = applicationInfo.icon;
		}catch (Exception exp){
			MiteRexSDKDebug.logExeption(exp);
		}
		return icon;
	}
}
