/*
 * Sends SDK analytics in two ways: business log records posted to the SDK server, and marketing
 * events sent to Firebase Analytics, Crashlytics Answers and, for some events, the Facebook app
 * events logger. Server logs go through logEvent on a background callback. A session ID kept in
 * CacheUtils is set by an app_start reply and cleared by app_close. Any request that is rejected
 * or whose reply cannot be parsed goes to SDKInfoManager so logFailEvent can send it again.
 * trackInstallSource sends a device and screen report until a reply sets the cached track flag.
 * Every marketing method catches its own exceptions and logs only the message.
 */
package com.miterex.sdk.internal;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.LoginEvent;
import com.crashlytics.android.answers.PurchaseEvent;
import com.crashlytics.android.answers.StartCheckoutEvent;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.miterex.sdk.MiteRexSDK;
import com.miterex.sdk.MiteRexSdkApplication;
import com.miterex.sdk.internal.constant.Constant;
import com.miterex.sdk.internal.storage.SDKInfoManager;
import com.miterex.sdk.model.req.BusinessReq;
import com.miterex.sdk.model.req.LogSubmitReq;
import com.miterex.sdk.model.req.TrackReq;
import com.miterex.sdk.model.res.TrackRes;
import com.miterex.sdk.utils.AppUtils;
import com.miterex.sdk.utils.CacheUtils;
import com.miterex.sdk.utils.Callback;
import com.miterex.sdk.utils.Utils;

import java.math.BigDecimal;
import java.util.Currency;

import org.json.JSONObject;

public class LogTrackManager {

    /**
     * Event and parameter keys shared by the Firebase bundles and the Answers custom attributes,
     * so both services receive the same names.
     */
    private static final String CUSTOM_EVENT_APP_OPEN = "app_open";
    private static final String CUSTOM_EVENT_TUTORIAL_BEGIN = "tutorial_begin";
    private static final String CUSTOM_EVENT_TUTORIAL_COMPLETE = "tutorial_complete";
    private static final String CUSTOM_PARAM_MEDIUM = "medium";
    private static final String CUSTOM_PARAM_SOURCE = "source";
    private static final String CUSTOM_PARAM_TERM = "term";
    private static final String CUSTOM_PARAM_CONTENT = "content";
    private static final String CUSTOM_PARAM_CHARACTER = "character";

    private static LogTrackManager logTrackManager = null;


    public static LogTrackManager getInstance() {
        return logTrackManager == null ? new LogTrackManager() : logTrackManager;
    }

    /**
     * Session ID used by the background callback in logEvent; it is read from CacheUtils before
     * the callback is queued, and the callback may replace it after an app_start reply.
     */
    private String sessionId = "";

    /**
     * Stamps a business log with the current session and posts it off the calling thread. A
     * returnCode of 1 counts as accepted. Any other code, or a reply that fails to parse, sends
     * the request to saveFailRequest. app_start works the other way round: it goes out without a
     * session ID, and the reply's result.sessionId becomes the new cached session. If that request
     * fails, a local time-based ID is made instead.
     */
    public void logEvent(final BusinessReq businessReq) {
        // Read on the calling thread so the value is captured before app_close clears the cache on
        // the next lines; the app_close event itself still carries the session it ends.
        sessionId = CacheUtils.getLogSessionID();
        if (businessReq.getLogType().equals("app_close")) {
            // After this, events logged before the next app_start are sent with an empty session
            // ID.
            CacheUtils.setLogSessionID("");
        }
        AppUtils.runCallbackInBackground(new Callback() {
            @Override
            public void call() {
                // app_start is the only type sent without the session, because its reply supplies
                // the new one; an empty log type still gets the session.
                if (Utils.isEmpty(businessReq.getLogType()) || !businessReq.getLogType().equals("app_start")) {
                    businessReq.setSessionID(sessionId);
                }
                LogSubmitReq logSubmitReq = new LogSubmitReq();
                logSubmitReq.setBusinessReq(businessReq);
                String json = NetworkManager.getInstance().syncReq(logSubmitReq);
                try {
                    final JSONObject jo = new JSONObject(json);
                    // 1 is the only returnCode treated as accepted; a missing key reads as 0 and
                    // counts as a failure.
                    if (jo.optInt("returnCode") == 1) {
                        if (!Utils.isEmpty(businessReq.getLogType()) && businessReq.getLogType().equals("app_start")) {
                            JSONObject result = jo.optJSONObject("result");
                            // If the reply has no result object, optJSONObject returns null and
                            // this line throws, so control moves to the catch block, which makes a
                            // local session ID and saves the request as failed.
                            sessionId = result.optString("sessionId");
                            CacheUtils.setLogSessionID(sessionId);
                        }
                    } else {
                        if (!Utils.isEmpty(businessReq.getLogType()) && businessReq.getLogType().equals("app_start")) {
                            // The request is stamped with the local ID before it is saved, so the
                            // stored copy carries the same session as the events that follow it.
                            sessionId = generateSessionID();
                            CacheUtils.setLogSessionID(sessionId);
                            businessReq.setSessionID(sessionId);
                        }
                        // Requests other than app_start are saved with the session they were
                        // stamped with before sending.
                        saveFailRequest(businessReq);
                    }
                } catch (Exception e) {
                    // Same fallback as the rejected case, reached on a parse error or on a throw
                    // from the accepted branch.
                    if (!Utils.isEmpty(businessReq.getLogType()) && businessReq.getLogType().equals("app_start")) {
                        sessionId = generateSessionID();
                        CacheUtils.setLogSessionID(sessionId);
                        businessReq.setSessionID(sessionId);
                    }
                    saveFailRequest(businessReq);
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * The local session ID is the current epoch time in milliseconds as a decimal string, for
     * example 1234567890123 ms gives "1234567890123"; two calls in the same millisecond give the
     * same ID.
     */
    private String generateSessionID() {
        return Long.toString(System.currentTimeMillis());
    }

    /**
     * Passes the request to SDKInfoManager.addNewLog, the one path that both send methods use for
     * requests that did not succeed.
     */
    private void saveFailRequest(BusinessReq businessReq) {
        SDKInfoManager.getInstance().addNewLog(businessReq);
    }

    /**
     * Sends a saved log again on the caller's thread, with none of logEvent's session handling.
     * Anything but returnCode 1, or a reply that fails to parse, passes it to saveFailRequest
     * again.
     */
    public void logFailEvent(BusinessReq businessReq) {
        Log.e("LogTrackManager", "Action: " + businessReq.getLogType());
        LogSubmitReq logSubmitReq = new LogSubmitReq();
        logSubmitReq.setBusinessReq(businessReq);
        String json = NetworkManager.getInstance().syncReq(logSubmitReq);
        try {
            final JSONObject jo = new JSONObject(json);
            if (jo.optInt("returnCode") != 1) {
                saveFailRequest(businessReq);
            }
        } catch (Exception e) {
            saveFailRequest(businessReq);
            e.printStackTrace();
        }
    }

    /**
     * Reports OS name, OS version, screen size and native language off the calling thread. Nothing
     * is sent on a fixed channel, when the cached install source is Google Play, deep link or
     * Facebook deferred, or once the track flag is set.
     */
    public void trackInstallSource() {
        if (!AppUtils.isFixedChannel()) {
            AppUtils.runCallbackInBackground(new Callback() {
                @Override
                public void call() {
                    try {
                        boolean isReqSend = (CacheUtils.getInstallSource() == Constant.CURRENT_UTM_SOURCE.GOOGLE_PLAY || CacheUtils.getInstallSource() == Constant.CURRENT_UTM_SOURCE.DEEP_LINK || CacheUtils.getInstallSource() == Constant.CURRENT_UTM_SOURCE.FACEBOOK_DEFERER);
                        boolean isTrack = CacheUtils.isTrackRequest();
                        if (!isReqSend && !isTrack) {
                            WindowManager wm = (WindowManager) MiteRexSdkApplication.getMiteRexAppContext().getSystemService(Context.WINDOW_SERVICE);
                            Display display = wm.getDefaultDisplay();

                            PixelFormat pixelFormat = new PixelFormat();

                            // Fills bitsPerPixel for the display's pixel format; it becomes the
                            // last part of screenInfo.
                            PixelFormat.getPixelFormatInfo(display.getPixelFormat(), pixelFormat);

                            String currentOS = "Android";
                            String osVersion = android.os.Build.VERSION.RELEASE;
                            int windowWidth;
                            int windowHeight;
                            DisplayMetrics displayMetrics = new DisplayMetrics();
                            // From API 17 getRealMetrics gives the full physical size of the
                            // display; older devices fall back to the deprecated getWidth and
                            // getHeight.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                display.getRealMetrics(displayMetrics);
                                windowWidth = displayMetrics.widthPixels;
                                windowHeight = displayMetrics.heightPixels;

                            } else {
                                windowWidth = display.getWidth();
                                windowHeight = display.getHeight();
                            }
                            // The int cast drops any fraction. For example, if the conversion
                            // yields 360 and 640, screenInfo becomes "360x640x32" at 32 bits per
                            // pixel, and a landscape reading of 640 by 360 gives the same string.
                            int dpWidth = (int) Utils.convertPixelsToDp(windowWidth, MiteRexSdkApplication.getMiteRexAppContext());
                            int dpHeight = (int) Utils.convertPixelsToDp(windowHeight, MiteRexSdkApplication.getMiteRexAppContext());
                            // smaller side first, then larger side, then bits per pixel
                            String screenInfo = (dpWidth > dpHeight ? (dpHeight + "x" + dpWidth) : (dpWidth + "x" + dpHeight)) + "x" + pixelFormat.bitsPerPixel;

                            TrackReq req = new TrackReq(currentOS, osVersion, screenInfo, MiteRexSDK.getInstance().getNativeLanguage());

                            String result = NetworkManager.getInstance().syncReq(req);
                            // setTrackRequest(true) runs whenever the TrackRes constructor
                            // returns, so any reply it accepts stops later calls from sending; an
                            // exception skips the flag and the next call tries again.
                            TrackRes res = new TrackRes(result);
                            if (res != null) {
                                MiteRexSDKDebug.logMessage(res.getReturnMessage());
                                CacheUtils.setTrackRequest(true);
                            }
                        }
                    } catch (Exception exp) {
                        MiteRexSDKDebug.logExeption(exp);
                    }
                }
            });
        }
    }

    /**
     * Maps the cached login type to the label sent to Firebase and Answers; quick login is
     * reported as "guest" and any unmatched value as "none".
     */
    private String getLoginMethod() {
        String loginMethod = "none";
        int loginType = CacheUtils.getLoginType();
        switch (loginType) {
            case Constant.LoginType.MYID:
                loginMethod = "myid";
                break;
            case Constant.LoginType.MYCHAT:
                loginMethod = "mychat";
                break;
            case Constant.LoginType.FACEBOOK:
                loginMethod = "facebook";
                break;
            case Constant.LoginType.QUICK_LOGIN:
                loginMethod = "guest";
                break;
            default:
                break;
        }
        return loginMethod;
    }

    /**
     * Logs app_open both to Firebase and as an Answers custom event with the same non-empty UTM
     * values; runs on the caller's thread.
     */
    public void logOpenApp() {
        try {
            String source = CacheUtils.getUtmSource();
            String medium = CacheUtils.getUTMMedium();
            String term = CacheUtils.getUTMTerm();
            String content = CacheUtils.getUTMContent();

            Bundle bundle = new Bundle();
            CustomEvent customEvent = new CustomEvent(CUSTOM_EVENT_APP_OPEN);

            if (!Utils.isEmpty(source)) {
                bundle.putString(CUSTOM_PARAM_SOURCE, source);
                customEvent.putCustomAttribute(CUSTOM_PARAM_SOURCE, source);
            }
            if (!Utils.isEmpty(medium)) {
                bundle.putString(CUSTOM_PARAM_MEDIUM, medium);
                customEvent.putCustomAttribute(CUSTOM_PARAM_MEDIUM, medium);
            }
            if (!Utils.isEmpty(term)) {
                bundle.putString(CUSTOM_PARAM_TERM, term);
                customEvent.putCustomAttribute(CUSTOM_PARAM_TERM, term);
            }
            if (!Utils.isEmpty(content)) {
                bundle.putString(CUSTOM_PARAM_CONTENT, content);
                customEvent.putCustomAttribute(CUSTOM_PARAM_CONTENT, content);
            }
            MiteRexSdkApplication.getMiteRexAppContext().getmFirebaseAnalytics()
                    .logEvent(CUSTOM_EVENT_APP_OPEN, bundle);
            Answers.getInstance().logCustom(customEvent);
        } catch (Exception e) {
            MiteRexSDKDebug.logMessage(e.getMessage());
        }
    }

    /**
     * Logs a login to Firebase with the non-empty UTM values and cached MyID, and a successful
     * login with the same method to Answers.
     */
    public void logLogin() {
        try {
            String source = CacheUtils.getUtmSource();
            String medium = CacheUtils.getUTMMedium();
            String term = CacheUtils.getUTMTerm();
            String content = CacheUtils.getUTMContent();
            String character = CacheUtils.getMyID();
            String loginMethod = getLoginMethod();
            Bundle bundle = new Bundle();
            if (!Utils.isEmpty(source)) {
                bundle.putString(CUSTOM_PARAM_SOURCE, source);
            }
            if (!Utils.isEmpty(medium)) {
                bundle.putString(CUSTOM_PARAM_MEDIUM, medium);
            }
            if (!Utils.isEmpty(term)) {
                bundle.putString(CUSTOM_PARAM_TERM, term);
            }
            if (!Utils.isEmpty(content)) {
                bundle.putString(CUSTOM_PARAM_CONTENT, content);
            }
            if (!Utils.isEmpty(character)) {
                bundle.putString(CUSTOM_PARAM_CHARACTER, character);
            }
            // The mapped method is stored under Firebase's sign-up-method key and is always added,
            // even when it is "none".
            bundle.putString(FirebaseAnalytics.Param.SIGN_UP_METHOD, loginMethod);
            MiteRexSdkApplication.getMiteRexAppContext().getmFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.LOGIN, bundle);

            Answers.getInstance().logLogin(new LoginEvent().putMethod(loginMethod)
                    .putSuccess(true));
        } catch (Exception e) {
            MiteRexSDKDebug.logMessage(e.getMessage());
        }

    }

    /**
     * Sends a sign-up to Firebase with the UTM values and MyID, a successful login with the given
     * method to Answers, and a completed registration to Facebook. The Facebook parameters carry
     * only the UTM source and the method. The activity serves only as the context for the Facebook
     * logger.
     */
    public void logSignup(String signUpMethod, Activity activity) {
        try {
            String source = CacheUtils.getUtmSource();
            String medium = CacheUtils.getUTMMedium();
            String term = CacheUtils.getUTMTerm();
            String content = CacheUtils.getUTMContent();
            String character = CacheUtils.getMyID();

            Bundle bundle = new Bundle();
            Bundle parameters = new Bundle();
            if (!Utils.isEmpty(source)) {
                bundle.putString(CUSTOM_PARAM_SOURCE, source);
                parameters.putString(AppEventsConstants.EVENT_PARAM_LAUNCH_SOURCE, source);
            }
            if (!Utils.isEmpty(medium)) {
                bundle.putString(CUSTOM_PARAM_MEDIUM, medium);
            }
            if (!Utils.isEmpty(term)) {
                bundle.putString(CUSTOM_PARAM_TERM, term);
            }
            if (!Utils.isEmpty(content)) {
                bundle.putString(CUSTOM_PARAM_CONTENT, content);
            }

            if (!Utils.isEmpty(character)) {
                bundle.putString(CUSTOM_PARAM_CHARACTER, character);
            }
            bundle.putString(FirebaseAnalytics.Param.SIGN_UP_METHOD, signUpMethod);
            parameters.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, signUpMethod);
            MiteRexSdkApplication.getMiteRexAppContext().getmFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.SIGN_UP, bundle);
            Answers.getInstance().logLogin(new LoginEvent().putMethod(signUpMethod)
                    .putSuccess(true));
            AppEventsLogger logger = AppEventsLogger.newLogger(activity);
            logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, parameters);
        } catch (Exception e) {
            MiteRexSDKDebug.logMessage(e.getMessage());
        }
    }

    /**
     * Static, unlike the instance event methods. MyID is added even when empty, because nothing
     * checks it here.
     */
    public static void logTutorialBegin() {
        try {
            Bundle bundle = new Bundle();
            bundle.putString(CUSTOM_PARAM_CHARACTER, CacheUtils.getMyID());
            MiteRexSdkApplication.getMiteRexAppContext().getmFirebaseAnalytics().logEvent(CUSTOM_EVENT_TUTORIAL_BEGIN, bundle);
            CustomEvent customEvent = new CustomEvent(CUSTOM_EVENT_TUTORIAL_BEGIN);
            customEvent.putCustomAttribute(CUSTOM_PARAM_CHARACTER, CacheUtils.getMyID());
            Answers.getInstance().logCustom(customEvent);
        } catch (Exception e) {
            MiteRexSDKDebug.logMessage(e.getMessage());
        }
    }

    /**
     * Same as logTutorialBegin but with the completion event name, plus a Facebook
     * tutorial-completion event that has no parameters.
     */
    public static void logTutorialEnd(Activity activity) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString(CUSTOM_PARAM_CHARACTER, CacheUtils.getMyID());
            MiteRexSdkApplication.getMiteRexAppContext().getmFirebaseAnalytics().logEvent(CUSTOM_EVENT_TUTORIAL_COMPLETE, bundle);
            CustomEvent customEvent = new CustomEvent(CUSTOM_EVENT_TUTORIAL_COMPLETE);
            customEvent.putCustomAttribute(CUSTOM_PARAM_CHARACTER, CacheUtils.getMyID());
            Answers.getInstance().logCustom(customEvent);
            AppEventsLogger logger = AppEventsLogger.newLogger(activity);
            logger.logEvent(AppEventsConstants.EVENT_NAME_TUTORIAL_COMPLETION);

        } catch (Exception e) {
            MiteRexSDKDebug.logMessage(e.getMessage());
        }
    }

    /**
     * A negative amount returns before anything is logged; zero still goes through. Firebase gets
     * the currency but no value, Answers gets the amount as the total price for one item, and
     * Facebook gets it as the value to sum. The currency is fixed to the ISO 4217 code MMK;
     * Currency.getInstance throws IllegalArgumentException for an unsupported code, and the catch
     * swallows it.
     */
    public void logBeginCheckOut(double money, Activity activity) {
        if (money < 0)
            return;
        try {
            String source = CacheUtils.getUtmSource();
            String medium = CacheUtils.getUTMMedium();
            String term = CacheUtils.getUTMTerm();
            String content = CacheUtils.getUTMContent();
            String character = CacheUtils.getMyID();
            Bundle parameters = new Bundle();
            Bundle bundle = new Bundle();
            if (!Utils.isEmpty(source)) {
                bundle.putString(CUSTOM_PARAM_SOURCE, source);
                parameters.putString(AppEventsConstants.EVENT_PARAM_LAUNCH_SOURCE, source);
            }
            if (!Utils.isEmpty(medium)) {
                bundle.putString(CUSTOM_PARAM_MEDIUM, medium);
            }
            if (!Utils.isEmpty(term)) {
                bundle.putString(CUSTOM_PARAM_TERM, term);
            }
            if (!Utils.isEmpty(content)) {
                bundle.putString(CUSTOM_PARAM_CONTENT, content);
            }

            if (!Utils.isEmpty(character)) {
                bundle.putString(CUSTOM_PARAM_CHARACTER, character);
            }
            bundle.putString(FirebaseAnalytics.Param.CURRENCY, "MMK");
            parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, "MMK");
            MiteRexSdkApplication.getMiteRexAppContext().getmFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.BEGIN_CHECKOUT, bundle);
            Answers.getInstance().logStartCheckout(new StartCheckoutEvent()
                    .putTotalPrice(BigDecimal.valueOf(money))
                    .putCurrency(Currency.getInstance("MMK"))
                    .putItemCount(1));

            AppEventsLogger logger = AppEventsLogger.newLogger(activity);
            logger.logEvent(AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT,
                    money, parameters);
        } catch (Exception e) {
            MiteRexSDKDebug.logMessage(e.getMessage());
        }
    }

    /**
     * Same guard and UTM handling as logBeginCheckOut, but Firebase also receives the amount as
     * its value parameter. BigDecimal.valueOf goes through Double.toString, so 1500.5 is sent as
     * 1500.5 and not as its binary expansion.
     */
    public void logPurchase(double money, Activity activity) {
        if (money < 0)
            return;
        try {
            // Writes every amount that passes the guard to logcat at error level.
            Log.e("logPurchase", "Money: " + money);
            String source = CacheUtils.getUtmSource();
            String medium = CacheUtils.getUTMMedium();
            String term = CacheUtils.getUTMTerm();
            String content = CacheUtils.getUTMContent();
            String character = CacheUtils.getMyID();
            Bundle parameters = new Bundle();
            Bundle bundle = new Bundle();
            if (!Utils.isEmpty(source)) {
                bundle.putString(CUSTOM_PARAM_SOURCE, source);
                parameters.putString(AppEventsConstants.EVENT_PARAM_LAUNCH_SOURCE, source);
            }
            if (!Utils.isEmpty(medium)) {
                bundle.putString(CUSTOM_PARAM_MEDIUM, medium);
            }
            if (!Utils.isEmpty(term)) {
                bundle.putString(CUSTOM_PARAM_TERM, term);
            }
            if (!Utils.isEmpty(content)) {
                bundle.putString(CUSTOM_PARAM_CONTENT, content);
            }

            if (!Utils.isEmpty(character)) {
                bundle.putString(CUSTOM_PARAM_CHARACTER, character);
            }
            bundle.putString(FirebaseAnalytics.Param.CURRENCY, "MMK");
            bundle.putDouble(FirebaseAnalytics.Param.VALUE, money);

            parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, "MMK");
            MiteRexSdkApplication.getMiteRexAppContext().getmFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.ECOMMERCE_PURCHASE, bundle);

            Answers.getInstance().logPurchase(new PurchaseEvent()
                    .putItemPrice(BigDecimal.valueOf(money))
                    .putCurrency(Currency.getInstance("MMK"))
                    .putSuccess(true));

            AppEventsLogger logger = AppEventsLogger.newLogger(activity);
            logger.logPurchase(
                    BigDecimal.valueOf(money),
                    Currency.getInstance("MMK"),
                    parameters);
        } catch (Exception e) {
            MiteRexSDKDebug.logMessage(e.getMessage());
        }
    }
}
