/*
 * Acts as the entry point a host app calls into: a lazily created singleton that starts the SDK
 * services, tracks lifecycle and gameplay events, and opens the SDK's screens. Screens open by
 * launching LoginActivity for result with a boolean extra naming the screen, so the host must
 * forward its onActivityResult for login and payment results to reach the registered
 * MiteRexSDKListener. Internal UI requests arrive as EventBus events through onEvent, registered
 * in initialize and unregistered in onDestroy. The host activity is held in a SoftReference set by
 * initialize, so initialize must run before any method that reads it, and launches quietly do
 * nothing once that activity has been collected. Tracking calls build a BusinessReq and hand it to
 * LogTrackService, while logout, enter-game and promotion checks send requests through
 * NetworkManager off the calling thread.
 */
package com.miterex.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.notifications.NotificationsManager;
import com.miterex.sdk.activity.LoginActivity;
import com.miterex.sdk.internal.EventBus;
import com.miterex.sdk.internal.LogTrackManager;
import com.miterex.sdk.internal.MiteRexSDKDebug;
import com.miterex.sdk.internal.NetworkManager;
import com.miterex.sdk.internal.SocketConnection;
import com.miterex.sdk.internal.constant.Constant;
import com.miterex.sdk.internal.eventbus.Subscribe;
import com.miterex.sdk.internal.storage.MessageStorage;
import com.miterex.sdk.internal.storage.SDKInfoManager;
import com.miterex.sdk.model.local.event.AppIntroEvent;
import com.miterex.sdk.model.local.event.BaseEvent;
import com.miterex.sdk.model.local.event.NotifyPromotionEvent;
import com.miterex.sdk.model.local.event.OpenMailNotificationEvent;
import com.miterex.sdk.model.local.event.RefreshMailBoxEvent;
import com.miterex.sdk.model.local.event.ResetMailBoxEvent;
import com.miterex.sdk.model.req.BusinessReq;
import com.miterex.sdk.model.req.EnterGameReq;
import com.miterex.sdk.model.req.LogoutReq;
import com.miterex.sdk.model.req.PromotionConditionReq;
import com.miterex.sdk.model.res.AppIntro;
import com.miterex.sdk.model.res.Banner;
import com.miterex.sdk.model.res.PromotionConditionRes;
import com.miterex.sdk.model.res.UserInfo;
import com.miterex.sdk.uisdk.base.BaseActivity;
import com.miterex.sdk.uisdk.chat_bot.ChatBot;
import com.miterex.sdk.uisdk.dialog.BannerDialog;
import com.miterex.sdk.uisdk.dialog.DialogGuideShake;
import com.miterex.sdk.uisdk.dialog.RewradDialog;
import com.miterex.sdk.utils.AppUtils;
import com.miterex.sdk.utils.AsynCallback;
import com.miterex.sdk.utils.CacheUtils;
import com.miterex.sdk.utils.Callback;
import com.miterex.sdk.utils.Utils;

import java.lang.ref.SoftReference;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class MiteRexSDK {
	public static final String TAG = "MiteRexSDK";

	private static MiteRexSDK instance = null;

	/**
	 * Set on every initialize call and held softly, so the SDK does not keep the activity alive.
	 * Its get() returns null after collection, which each launch method checks; before the first
	 * initialize the reference itself is null and dereferencing it throws NullPointerException.
	 */
	private SoftReference activityReference;
	private String nativeLanguage;
	/**
	 * Last role set by trackEnterGame or trackCreateCharacter and mirrored into Constant.ROLE_ID;
	 * trackEvent resets both to an empty string on the sdk_login event.
	 */
	private String roleID;

	/**
	 * Becomes true after the first initialize and is not reset by onDestroy, so initSDK runs once
	 * for this instance.
	 */
	private boolean isInitialized;

	private boolean enableDebug;

	private boolean enableChangeFont;

	private boolean enableRealTime;

	private boolean enableTestRealTime;

	private boolean enablePayment;
	private boolean enablePromotion;
	private boolean enableNews;
	private boolean enableSetting;
	private MiteRexSDKListener listener;

	/**
	 * Guards EventBus registration so repeated initialize calls register only once; onDestroy
	 * clears it so the next initialize registers again.
	 */
	private boolean checkEventBusRegistered;

	/**
	 * Kept so onDestroy can dismiss the banner that welcomeUser shows.
	 */
	private BannerDialog bannerDialog;

	public MiteRexSDK() {
		isInitialized = false;
		enableDebug = false;
		enableChangeFont = false;
		enableRealTime = true;
		enableTestRealTime = false;
		enablePayment = true;
		enablePromotion = true;
		enableNews = true;
		enableSetting = true;
		checkEventBusRegistered = false;
		bannerDialog = null;
	}

	/**
	 * Builds the instance on the first call and returns that same instance on every later call.
	 */
	public static MiteRexSDK getInstance() {
		if (instance == null) {
			instance = new MiteRexSDK();
		}
		return instance;
	}

	/**
	 * Call from the host activity. Open-app tracking, starting KillAppService, updating the
	 * activity reference and the service manager start run on every call, while storage and
	 * language setup run only the first time. Whenever it returns normally the result is true,
	 * since isInitialized is set before the return.
	 */
	public boolean initialize(Activity activity) {
		// Runs before activityReference is assigned; the tracking it triggers takes its context
		// from MiteRexSdkApplication, not from the activity.
		sdkTrackOpenApp();
		activity.startService(new Intent(activity.getApplicationContext(), KillAppService.class));
		Log.e(TAG, "Version Code: " + SDKVersion.BUILD_VERSION_CODE);
		activityReference = new SoftReference(activity);
		if (!checkEventBusRegistered) {
			EventBus.getInstance().register(this);
			checkEventBusRegistered = true;
		}

		if (activity != null) {
			// Failures while presenting a notification card are swallowed so they cannot stop
			// initialization.
			try {
				NotificationsManager.presentCardFromNotification(activity);
			} catch (Exception e) {
			}
		}
		MiteRexServiceManager.getInstance().initialize();

		if (!isInitialized) {
			initSDK(activity);
			isInitialized = true;
		}
		return isInitialized;
	}

	public Activity getActivity() {
		return (Activity) activityReference.get();
	}

	/**
	 * Storage managers get the application context rather than the activity. nativeLanguage joins
	 * language and country, so English in the United States gives "en-US"; a locale with no
	 * country gives a trailing dash, as "en-".
	 */
	private void initSDK(Activity activity) {
		MessageStorage.getInstance().initialize(activity.getApplicationContext());
		SDKInfoManager.getInstance().initialize(activity.getApplicationContext());
		nativeLanguage = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
		LogTrackManager.getInstance().trackInstallSource();
	}

	public Activity getInitActivity() {
		return (Activity) activityReference.get();
	}

	/**
	 * Receives each BaseEvent posted on the EventBus while this instance is registered; types not
	 * listed fall through and are ignored. The casts assume the type matches the subclass, so an
	 * EVENT_APP_INTRO event that is not an AppIntroEvent throws ClassCastException.
	 */
	@Subscribe
	public void onEvent(BaseEvent event) {
		switch (event.getEventType()) {
			case Constant.EVENT.EVENT_PROMOTION:
				showPromotion();
				break;
			case Constant.EVENT.EVENT_NEWS:
				showNews();
				break;
			case Constant.EVENT.EVENT_SETTINGS:
				showSettings();
				break;
			case Constant.EVENT.EVENT_MAIL_BOX:
				showMailBox();
				break;
			case Constant.EVENT.EVENT_FREE_GIFT:
				showFreeGift();
				break;
			case Constant.EVENT.EVENT_COIN:
				showPaymentPage();
				break;
			case Constant.EVENT.EVENT_OPEN_PROMOTION_NOTIFICATION:
				NotifyPromotionEvent promotionEvent = (NotifyPromotionEvent) event;
				String pId = promotionEvent.getPromotionId();
				openPromotionNotification(pId);
				break;
			case Constant.EVENT.EVENT_OPEN_MAIL_NOTIFICATION:
				OpenMailNotificationEvent notificationEvent = (OpenMailNotificationEvent) event;
				// The data must hold at least three parts separated by "/", and the first is
				// dropped: for "mail/7/42" cateId is "7" and messageId is "42". Fewer parts throw
				// ArrayIndexOutOfBoundsException.
				String[] arr = notificationEvent.getData().split("/");
				openMailNotification(arr[1], arr[2]);
				break;
			case Constant.EVENT.EVENT_APP_INTRO:
				MiteRexSDKDebug.log(this, "step_1: onEvenAppIntro");
				// The current banner is hidden first, then the new intro is cached and its banner
				// shown.
				MiteRexServiceManager.getInstance().hideAdvBanner();
				AppIntroEvent appIntroEvent = (AppIntroEvent) event;
				AppIntro appIntro = appIntroEvent.getAppIntro();
				CacheUtils.storeAppIntro(appIntro);
				MiteRexServiceManager.getInstance().showAdvBanner(appIntro);
				break;
			case Constant.EVENT.EVENT_DIALOG_GUIDE:
				new DialogGuideShake().show(getActivity());
				break;
			case Constant.EVENT.EVENT_SUPPORT:
				showSupport();
				break;
			case Constant.EVENT.SECURITY:
				showSecurity();
				break;
			case Constant.EVENT.SHOW_ACTIVE_ACCOUNT:
				showActiveAccount();
				break;
			case Constant.EVENT.EVENT_INFORMATION:
				showInformation();
				break;
			case Constant.EVENT.EVENT_ACTIVE_ACCOUNT:
				showUpdateAccount();
				break;
			case Constant.EVENT.EVENT_UPDATE_SECRET_QUESTION:
				showUpdateSecretQuestion();
				break;
			case Constant.EVENT.EVENT_UPDATE_USER_INFO:
				showUpdateUserInfo();
				break;
		}
	}

	/**
	 * An empty promotion id or a collected activity makes this a no-op; otherwise LoginActivity
	 * opens carrying the promotion id.
	 */
	private void openPromotionNotification(String promotionId) {
		Log.i(TAG, "openPromotionNotification");
		if (Utils.isEmpty(promotionId)) {
			return;
		}

		Activity activity = (Activity) activityReference.get();
		if (activity == null) {
			return;
		}

		Intent intent = new Intent(activity, LoginActivity.class);
		intent.putExtra("ARG_OPEN_PROMOTION_NOTIFICATION", true);
		intent.putExtra("PROMOTION_ID", promotionId);
		activity.startActivityForResult(intent, Constant.ActionType.PROMOTION_NOTIFICATION);
	}

	/**
	 * Both ids must be non-empty, else nothing is launched.
	 */
	private void openMailNotification(String cateId, String messageId) {
		Log.i(TAG, "openMailNotification");
		if ((Utils.isEmpty(cateId)) || (Utils.isEmpty(messageId))) {
			return;
		}

		Activity activity = (Activity) activityReference.get();
		if (activity == null) {
			return;
		}

		Intent intent = new Intent(activity, LoginActivity.class);
		intent.putExtra("ARG_OPEN_MAIL_NOTIFICATION", true);
		intent.putExtra("CATE_ID", cateId);
		intent.putExtra("MESSAGE_ID", messageId);
		activity.startActivityForResult(intent, Constant.ActionType.MAIL_NOTIFICATION);
	}

	/**
	 * Same shape as the other show methods below: read the soft-held activity, return if it is
	 * gone, then launch LoginActivity with one boolean extra naming the screen and a request code
	 * that comes back through onActivityResult.
	 */
	private void showUpdateAccount() {
		Log.i(TAG, "showUpdateAccount");

		Activity activity = (Activity) activityReference.get();
		if (activity == null) {
			return;
		}

		Intent intent = new Intent(activity, LoginActivity.class);
		intent.putExtra("ARG_UPDATE_ACCOUNT", true);
		activity.startActivityForResult(intent, Constant.ActionType.UPDATE_ACCOUNT);
	}

	private void showUpdateUserInfo() {
		Log.i(TAG, "showUpdateUserInfo");

		Activity activity = (Activity) activityReference.get();
		if (activity == null) {
			return;
		}

		Intent intent = new Intent(activity, LoginActivity.class);
		intent.putExtra("ARG_USER_INFO", true);
		activity.startActivityForResult(intent, Constant.ActionType.UPDATE_USER_INFO);
	}

	private void showUpdateSecretQuestion() {
		Log.i(TAG, "showUpdateSecretQuestion");

		Activity activity = (Activity) activityReference.get();
		if (activity == null) {
			return;
		}

		Intent intent = new Intent(activity, LoginActivity.class);
		intent.putExtra("ARG_SECRET_QUESTION", true);
		activity.startActivityForResult(intent, Constant.ActionType.UPDATE_SECRET_QUESTION);
	}

	private void showInformation() {
		Log.i(TAG, "showInformation");

		Activity activity = (Activity) activityReference.get();
		if (activity == null) {
			return;
		}

		Intent intent = new Intent(activity, LoginActivity.class);
		intent.putExtra("ARG_SHOW_INFORMATION", true);
		activity.startActivityForResult(intent, Constant.ActionType.INFORMATION);
	}

	private void showMailBox() {
		Log.i(TAG, "showPromotion");

		Activity activity = (Activity) activityReference.get();
		if (activity == null) {
			return;
		}

		Intent intent = new Intent(activity, LoginActivity.class);
		intent.putExtra("ARG_SHOW_MAIL_BOX", true);
		activity.startActivityForResult(intent, Constant.ActionType.MAIL_BOX);
	}

	private void showPromotion() {
		Log.i(TAG, "showPromotion");

		Activity activity = (Activity) activityReference.get();
		if (activity == null) {
			return;
		}

		Intent intent = new Intent(activity, LoginActivity.class);
		intent.putExtra("ARG_SHOW_PROMOTION", true);
		activity.startActivityForResult(intent, Constant.ActionType.PROMOTION);
	}

	private void showFreeGift() {
		Log.i(TAG, "showFreeGift");

		Activity activity = (Activity) activityReference.get();
		if (activity == null) {
			return;
		}

		Intent intent = new Intent(activity, LoginActivity.class);
		intent.putExtra("ARG_SHOW_FREE_GIFT", true);
		activity.startActivityForResult(intent, Constant.ActionType.FREE_GIFT);
	}

	private void showActiveAccount() {
		Log.i(TAG, "showActiveAccount");

		Activity activity = (Activity) activityReference.get();
		if (activity == null) {
			return;
		}

		Intent intent = new Intent(activity, LoginActivity.class);
		// The extra key comes from a LoginActivity constant rather than a string literal, so
		// LoginActivity reads it under that same name.
		intent.putExtra(LoginActivity.ARG_SHOW_ACTIVE_ACCOUNT, true);
		activity.startActivityForResult(intent, Constant.ActionType.ACTIVE_ACCOUNT);
	}

	/**
	 * Support skips LoginActivity and opens the chat bot directly, so no activity result comes
	 * back for it.
	 */
	private void showSupport() {
		Log.i(TAG, "showSupport");

		Activity activity = (Activity) activityReference.get();
		if (activity == null) {
			return;
		}

		ChatBot chatbot = new ChatBot();
		chatbot.Open(activity);
	}

	private void showSecurity() {
		Log.i(TAG, "showSecurity");

		Activity activity = (Activity) activityReference.get();
		if (activity == null) {
			return;
		}

		Intent intent = new Intent(activity, LoginActivity.class);
		intent.putExtra(LoginActivity.ARG_SHOW_SECURITY, true);
		activity.startActivityForResult(intent, Constant.ActionType.SECURITY);
	}

	/**
	 * Public, so the host can open the coin page itself; unlike showPaymentWithPackageID it does
	 * not consult enablePayment. Its result goes to handlePaymentResult under COIN.
	 */
	public void showPaymentPage() {
		Log.i(TAG, "showPaymentPage");

		Activity activity = (Activity) activityReference.get();
		if (activity == null) {
			return;
		}

		Intent intent = new Intent(activity, LoginActivity.class);
		intent.putExtra("ARG_SHOW_COIN", true);
		activity.startActivityForResult(intent, Constant.ActionType.COIN);
	}

	private void showNews() {
		Log.i(TAG, "showNews");

		Activity activity = (Activity) activityReference.get();
		if (activity == null) {
			return;
		}

		Intent intent = new Intent(activity, LoginActivity.class);
		intent.putExtra("ARG_SHOW_NEWS", true);
		activity.startActivityForResult(intent, Constant.ActionType.NEWS);
	}

	private void showSettings() {
		Log.i(TAG, "showSettings");

		Activity activity = (Activity) activityReference.get();
		if (activity == null) {
			return;
		}

		Intent intent = new Intent(activity, LoginActivity.class);
		intent.putExtra("ARG_SHOW_SETTINGS", true);
		activity.startActivityForResult(intent, Constant.ActionType.SETTING);
	}

	/**
	 * Held until replaced; the result handlers and logout skip their callbacks when it is null.
	 */
	public void setMiteRexSDKListener(MiteRexSDKListener listener) {
		this.listener = listener;
	}

	/**
	 * Starts a login check; the result returns under LOGIN and, on success, reaches welcomeUser
	 * via handleLoginResult.
	 */
	public void login(Activity current) {
		Log.i(TAG, "login");

		Intent intent = new Intent(current, LoginActivity.class);
		intent.putExtra("ARG_CHECK_LOGIN", true);
		current.startActivityForResult(intent, Constant.ActionType.LOGIN);
	}

	/**
	 * Clears local session state, optionally relaunches login, notifies the server in the
	 * background, closes the socket and calls onLoggedOut last.
	 */
	public void logout(final Activity activity, boolean enableShowLoginBack) {
		Log.i(TAG, "logout (enableShowLoginBack = " + enableShowLoginBack + ")");

		CacheUtils.sethiddenButtonG(false);
		CacheUtils.setDontShowDialogGuide(false);
		MiteRexServiceManager.getInstance().hideBubble();
		MiteRexServiceManager.getInstance().hideAdvBanner();
		// Captured before clearUserData so the background logout request carries the token as it
		// was before the cache was cleared.
		final String myToken = CacheUtils.getMytoken();

		CacheUtils.clearUserData();
		// The relaunch starts before the current activity may be finished below.
		if (enableShowLoginBack) {
			login(activity);
		}

      if (CacheUtils.getLoginType() == Constant.LoginType.FACEBOOK) {
        LoginManager.getInstance().logOut();
      }

		EventBus.getInstance().post(new ResetMailBoxEvent());

		// Sent with syncReq on a background thread so logout does not block the caller; the
		// response is not read.
		AppUtils.runCallbackInBackground(new Callback() {
			public void call() {
				LogoutReq req = new LogoutReq(myToken);
				NetworkManager.getInstance().syncReq(req);
			}
		});

		// Only SDK screens derived from BaseActivity are finished; a host activity passed here
		// stays open.
		if ((activity instanceof BaseActivity)) {
			activity.finish();
		}

		SocketConnection.getInstance().closeConnection();

		if (listener != null) {
			listener.onLoggedOut();
		}
	}

	/**
	 * Only codes 101, 104 and 105 act on the result, and the result is ignored when data is null.
	 * The other launch codes (102, 106-118; settings has 118) reach only the default log line.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		MiteRexSDKDebug.log(this, "onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode);
		if (data != null) {
			switch (requestCode) {
				case Constant.ActionType.LOGIN:
					handleLoginResult(data);
					break;
				// Account results are only logged. Payment and coin screens share
				// handlePaymentResult, so a successful purchase from either reports
				// onPaymentResult(true).
				case Constant.ActionType.ACCOUNT:
					MiteRexSDKDebug.log(this, "Handle Account Result");
					break;
				case Constant.ActionType.PAYMENT:
				case Constant.ActionType.COIN:
					handlePaymentResult(data);
					break;
				default:
					MiteRexSDKDebug.logMessage("Could not found this action type in SDK:" + requestCode);
					break;
			}
		}
	}

	/**
	 * Call from the host activity's onDestroy. The steps run under this instance's lock, and an
	 * exception in one step skips the remaining steps and is logged rather than thrown.
	 */
	public void onDestroy() {
		Log.i(TAG, "onDestroy");
		try {
			synchronized (this) {
				CacheUtils.setBubbleClickable(true);
				if (bannerDialog != null) {
					bannerDialog.dismiss();
					bannerDialog = null;
				}

				// Clearing the flag before unregistering lets a later initialize register this
				// instance again.
				if (checkEventBusRegistered) {
					checkEventBusRegistered = false;
					EventBus.getInstance().unregister(this);
				}
				MiteRexServiceManager.getInstance().recycle();
			}
		} catch (Exception exp) {
			MiteRexSDKDebug.logExeption(exp);
		}
	}

	public void onPause() {
		Log.i(TAG, "onPause");
		MiteRexServiceManager.getInstance().pauseGameActivity();
	}

	/**
	 * Facebook app activation runs only once that SDK is initialized. If the activity was started
	 * from a push, its "push" bundle is logged as a notification open together with the intent
	 * action; onNewIntent keeps getIntent current for this check. Any exception is printed and
	 * swallowed.
	 */
	public void onResume(Activity activity) {
		try {
			Log.i(TAG, "onResume");
			if (FacebookSdk.isInitialized()) {
				AppEventsLogger.activateApp(MiteRexSdkApplication.getMiteRexAppContext());
			}
			MiteRexServiceManager.getInstance().resumeGameActivity();
			Intent startingIntent = activity.getIntent();
			if (startingIntent != null) {
				Bundle pushData = startingIntent.getBundleExtra("push");
				if (pushData != null) {
					AppEventsLogger logger = AppEventsLogger.newLogger(activity);
					logger.logPushNotificationOpen(pushData, startingIntent.getAction());
				}
			}
		} catch (Exception exp) {
			exp.printStackTrace();
		}
	}

	/**
	 * Reached from handleLoginResult after a successful login, and callable directly. Button state
	 * is reset, the mailbox is asked to refresh, service views are cleared and the welcome message
	 * shown before the listener hears onLoggedIn with the cached user and token.
	 */
	public void welcomeUser() {
		Log.i(TAG, "welcomeUser");

		CacheUtils.sethiddenButtonG(false);
		EventBus.getInstance().post(new RefreshMailBoxEvent());
		MiteRexServiceManager.getInstance().removeAllView();
		MiteRexServiceManager.getInstance().showWelcomeMessage();
		// listener is not null-checked here, unlike in the result handlers. If welcomeUser is
		// called directly before setMiteRexSDKListener, it throws NullPointerException.
		listener.onLoggedIn(CacheUtils.getUserInfo(), CacheUtils.getMytoken());
		// Runs after onLoggedIn; a reward dialog may appear later, once the background check
		// returns.
		checkReardPromotion();

		// A banner is shown only when it exists and its image is non-empty.
		Banner banner = AppUtils.getBanner();
		if ((banner != null) && (!Utils.isEmpty(banner.getImage()))) {
			bannerDialog = new BannerDialog(getInitActivity(), banner);
			bannerDialog.show();
		}
	}

	private Context getContext() {
		return MiteRexSdkApplication.getMiteRexAppContext();
	}

	/**
	 * A missing RETURN_CODE extra reads as -1. Only Constant.Result.OK produces a callback, so
	 * failed or cancelled payments report nothing to the listener.
	 */
	private void handlePaymentResult(Intent data) {
		if (listener == null) {
			MiteRexSDKDebug.error(this, "Not found listener");
			return;
		}
		int returnCode = data.getIntExtra("RETURN_CODE", -1);
		if (returnCode == Constant.Result.OK) {
			listener.onPaymentResult(true);
		}
	}

	/**
	 * Same RETURN_CODE check as payments; success leads to welcomeUser and any other code is
	 * dropped without notice.
	 */
	private void handleLoginResult(Intent data) {
		if (listener == null) {
			MiteRexSDKDebug.error(this, "Not found listener");
			return;
		}
		int returnCode = data.getIntExtra("RETURN_CODE", -1);
		if (returnCode == Constant.Result.OK) {
			welcomeUser();
		}
	}

	/**
	 * Does nothing when payment is turned off through setEnablePayment(false) or the package id is
	 * empty; the result returns under PAYMENT to handlePaymentResult.
	 */
	public void showPaymentWithPackageID(Activity current, String packageId) {
		if ((!enablePayment) || (Utils.isEmpty(packageId))) {
			return;
		}

		Log.i(TAG, "showPaymentActivityWithPackageID (packageId = " + packageId + ")");

		Intent intent = new Intent(current, LoginActivity.class);
		intent.putExtra("ARG_PACKAGE_NAME", packageId);
		intent.putExtra("ARG_SHOW_PAYMENT", true);
		current.startActivityForResult(intent, Constant.ActionType.PAYMENT);
	}

	/**
	 * Empty ids are ignored, so the previously stored server id stays in place.
	 */
	public void setServerID(String serverID) {
		Log.i(TAG, "setServerID (serverID = " + serverID + ")");
		if (Utils.isEmpty(serverID)) {
			return;
		}

		CacheUtils.setServerID(serverID);
	}

	public String getServerID() {
		return CacheUtils.getServerID();
	}

	/**
	 * Overload taking only a character name: it sends EnterGameReq via syncReq on a background
	 * thread, whereas the three-argument overload goes through trackEvent and LogTrackService.
	 */
	public void trackEnterGame(String character) {
		AppUtils.runCallbackInBackground(new Callback() {
			public void call() {
				EnterGameReq req = new EnterGameReq(character);
				NetworkManager.getInstance().syncReq(req);
			}
		});
	}

	/**
	 * Builds a BusinessReq and passes it to LogTrackService as an intent extra, so the service
	 * does the sending. eventName must be non-null because equals is called on it; the other
	 * fields may be null, as the shortcut methods below pass null for server and role.
	 */
	public void trackEvent(String userName, String serverID, String roleName, String roleID, String eventName) {
		BusinessReq businessReq = new BusinessReq();
		businessReq.setLogType(eventName);
		businessReq.setServerID(serverID);
		businessReq.setRoleName(roleName);
		businessReq.setRoleID(roleID);
		businessReq.setUserName(userName);
		Intent msgIntent = new Intent(MiteRexSdkApplication.getMiteRexAppContext(), LogTrackService.class);
		msgIntent.putExtra("businessReq", businessReq);
		// On sdk_login the role id is cleared in both the instance and Constant.ROLE_ID, so later
		// reads see an empty string until a role is set again.
		if (eventName.equals("sdk_login")) {
			this.roleID = "";
			Constant.ROLE_ID = "";
		}
		MiteRexSdkApplication.getMiteRexAppContext().startService(msgIntent);
	}

	public void trackStartUpdateGame() {
		trackEvent(CacheUtils.getMyID(), null, null, null, "start_update");
	}

	public void trackUpdateGameSuccess() {
		trackEvent(CacheUtils.getMyID(), null, null, null, "update_success");
	}

	/**
	 * The role id is stored before tracking so getRoleID and Constant.ROLE_ID match the event just
	 * sent.
	 */
	public void trackEnterGame(String serverID, String roleName, String roleID) {
		this.roleID = roleID;
		Constant.ROLE_ID = roleID;
		trackEvent(CacheUtils.getMyID(), serverID, roleName, roleID, "enter_game");
	}

	/**
	 * Also records tutorial completion straight after the create_character event.
	 */
	public void trackCreateCharacter(String serverID, String roleName, String roleID) {
		this.roleID = roleID;
		Constant.ROLE_ID = roleID;
		trackEvent(CacheUtils.getMyID(), serverID, roleName, roleID, "create_character");
		trackTutorialComplete();
	}

	public String getRoleID() {
		return roleID;
	}

	public void trackTutorialBegin() {
		LogTrackManager.getInstance().logTutorialBegin();
	}

	public void trackTutorialComplete() {
		LogTrackManager.getInstance().logTutorialEnd(getActivity());
	}

	/**
	 * Called from initialize, so app_start is sent on every initialize call, each time with the
	 * cached user id.
	 */
	public void sdkTrackOpenApp() {
		LogTrackManager.getInstance().logOpenApp();
		trackEvent(CacheUtils.getMyID(), null, null, null, "app_start");
	}

	public void sdkTrackShowLogin() {
		trackEvent(CacheUtils.getMyID(), null, null, null, "sdk_login");
	}

	public void sdkTrackLogin() {
		LogTrackManager.getInstance().logLogin();
		trackEvent(CacheUtils.getMyID(), null, null, null, "login_success");
	}

	public void sdkTrackSignup(String signupMethod) {
		LogTrackManager.getInstance().logSignup(signupMethod, getActivity());
	}

	public void sdkTrackShowButtonG() {
		trackEvent(CacheUtils.getMyID(), null, null, null, "button_g");
	}

	public void sdkTrackBeginCheckOut(double money) {
		LogTrackManager.getInstance().logBeginCheckOut(money, getActivity());
	}

	public void sdkTrackPerchase(double money) {
		LogTrackManager.getInstance().logPurchase(money, getActivity());
	}

	public void sdkTrackCloseApp() {
		trackEvent(CacheUtils.getMyID(), null, null, null, "app_close");
	}

	/**
	 * Checks the first cached reward promotion against the server and shows a RewradDialog only
	 * when the response's user status equals 2; a null cached array skips the check entirely.
	 */
	private void checkReardPromotion() {
		try {
			JSONArray jsonArray = CacheUtils.getRewardPromotionInfo();
			if (jsonArray == null) {
				return;
			}

			AppUtils.runAsyncCallbackInBackground(new AsynCallback() {
				PromotionConditionRes promotionConditionRes;

				public void onPreExecute() {

				}

				public void doInBackground() {
					try {
						JSONObject extraJson = new JSONObject();
						extraJson.put("channel", AppUtils.getChannel());
						// Only the first promotion and its first condition are checked: for
						// [{"id":"p1","condition":[{"id":"c1"}]}] the request uses promotionId p1
						// and conditionId c1. An empty array or a missing condition throws
						// JSONException, which is logged and leaves the response null.
						JSONObject promotionItem = jsonArray.getJSONObject(0);
						String promotionId = promotionItem.optString("id");
						String conditionId = promotionItem.getJSONArray("condition").getJSONObject(0).optString("id");
						PromotionConditionReq req = new PromotionConditionReq(promotionId, conditionId, CacheUtils.getMytoken(), extraJson.toString());
						String result = NetworkManager.getInstance().syncReq(req);
						// The response is built by reflection through the single-String
						// constructor of PromotionConditionRes; any failure there also leaves
						// promotionConditionRes null.
						promotionConditionRes = PromotionConditionRes.class.getConstructor(new Class[]{String.class}).newInstance(result);
					} catch (Exception exp) {
						MiteRexSDKDebug.logExeption(exp);
					}
				}

				// Runs after doInBackground; a null response or any other status shows nothing,
				// and the dialog is skipped when the activity has been collected.
				public void onPostExecute() {
					if ((promotionConditionRes != null) && (promotionConditionRes.getUserStatus() == 2)) {
						if (getInitActivity() != null) {
							RewradDialog dialog = new RewradDialog(getInitActivity(), promotionConditionRes);
							dialog.show();
						}
					}
				}

			});
		} catch (Exception exp) {
			MiteRexSDKDebug.logExeption(exp);
		}
	}

	public void setDebug(boolean enableDebug) {
		Log.i(TAG, "setDebug (enableDebug = " + enableDebug + ")");
		this.enableDebug = enableDebug;
	}

	/**
	 * Storing the new intent lets the push check in onResume read it through getIntent; errors
	 * while presenting a notification card are swallowed.
	 */
	public void onNewIntent(Activity activity, Intent intent) {
		activity.setIntent(intent);
		try {
			com.facebook.notifications.NotificationsManager.presentCardFromNotification(activity);
		} catch (Exception ex) {

		}
	}

	public UserInfo getUserInfo() {
		return CacheUtils.getUserInfo();
	}

	public String getLang() {
		return CacheUtils.getLanguage();
	}

	/**
	 * True only when the cached status is exactly 1; any other value counts as inactive.
	 */
	public boolean isActiveUser() {
		int status = CacheUtils.getUserActive();
		return status == 1;
	}

	public boolean isEnableDebug() {
		return enableDebug;
	}

	/**
	 * Read by showPaymentWithPackageID and reported through allowPayment.
	 */
	public void setEnablePayment(boolean enable) {
		enablePayment = enable;
	}

	public boolean allowPayment() {
		return enablePayment;
	}

	public void setEnablePromotion(boolean enable) {
		enablePromotion = enable;
	}

	public boolean allowShowPromotion() {
		return enablePromotion;
	}

	public void setEnableNews(boolean enable) {
		enableNews = enable;
	}

	public boolean allowShowNews() {
		return enableNews;
	}

	public void setEnableSetting(boolean enable) {
		enableSetting = enable;
	}

	public boolean allowShowSettings() {
		return enableSetting;
	}

	/**
	 * Repeats the service manager start that initialize performs, without touching tracking or the
	 * activity reference.
	 */
	public void startMiteRexSDKService() {
		MiteRexServiceManager.getInstance().initialize();
	}

	/**
	 * Same recycle step onDestroy performs, but it leaves the EventBus registration and banner
	 * dialog untouched.
	 */
	public void stopMiteRexSDKService() {
		MiteRexServiceManager.getInstance().recycle();
	}

	public String getNativeLanguage() {
		return nativeLanguage;
	}

	public String getUtmSource() {
		return AppUtils.getChannel();
	}

	public boolean isChangeFont() {
		return enableChangeFont;
	}

	public boolean isRealTime() {
		return enableRealTime;
	}

	public boolean isTestRealTime() {
		return enableTestRealTime;
	}

	public MiteRexSDKListener getMiteRexSDKListener() {
		return listener;
	}

}
