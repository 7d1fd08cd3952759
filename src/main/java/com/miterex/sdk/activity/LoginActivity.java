/*
 * Runs the SDK's login screen, which on each start decides whether the player is already signed in
 * or must log in. onStart first checks the storage and phone-state permissions and then the
 * draw-over-other-apps permission; only when both pass does init re-check a cached token, load the
 * app config and show LoginFragment, or hand the launch intent to IntentHandler. Cached, server
 * and Facebook logins all end in finishWithLoginedInformation, which may show an
 * update-information screen first and otherwise returns a RESULT_OK intent. Progress flags are
 * saved across recreation so requests are not repeated, and a successful login also starts a
 * package check and a periodic server ping.
 */
package com.miterex.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.notifications.NotificationsManager;
import com.miterex.sdk.MiteRexSDK;
import com.miterex.sdk.MiteRexSdkApplication;
import com.miterex.sdk.MiteRexServiceManager;
import com.miterex.sdk.R;
import com.miterex.sdk.internal.IntentHandler;
import com.miterex.sdk.internal.NetworkManager;
import com.miterex.sdk.internal.RequestAsyncTask;
import com.miterex.sdk.internal.SocketConnection;
import com.miterex.sdk.internal.constant.Constant;
import com.miterex.sdk.internal.storage.ExternalStorageHelper;
import com.miterex.sdk.internal.storage.MessageStorage;
import com.miterex.sdk.internal.storage.SDKInfoManager;
import com.miterex.sdk.model.req.AppConfigReq;
import com.miterex.sdk.model.req.LoginCheckReq;
import com.miterex.sdk.model.req.LoginSocialReq;
import com.miterex.sdk.model.req.PackageCheckReq;
import com.miterex.sdk.model.req.RealtimeRegisterReq;
import com.miterex.sdk.model.req.ServerPingReq;
import com.miterex.sdk.model.req.TrackRecordReq;
import com.miterex.sdk.model.res.AppConfigRes;
import com.miterex.sdk.model.res.ErrorRes;
import com.miterex.sdk.model.res.LoginCheckRes;
import com.miterex.sdk.model.res.LoginRes;
import com.miterex.sdk.model.res.MiteRexRes;
import com.miterex.sdk.model.res.PackageCheckRes;
import com.miterex.sdk.model.res.PaymentPackageInfoRes;
import com.miterex.sdk.model.res.RealtimeRegisterRes;
import com.miterex.sdk.model.res.ServerPingRes;
import com.miterex.sdk.model.res.TrackRecordRes;
import com.miterex.sdk.report_install.CheckInstallOtherGame;
import com.miterex.sdk.report_install.OtherGame;
import com.miterex.sdk.report_network.AsynPing;
import com.miterex.sdk.uisdk.account.UpdateInformationFragment;
import com.miterex.sdk.uisdk.base.BaseActivity;
import com.miterex.sdk.uisdk.dialog.MessageDialog;
import com.miterex.sdk.uisdk.dialog.SelectFontDialog;
import com.miterex.sdk.uisdk.login.LoginFragment;
import com.miterex.sdk.utils.AppUtils;
import com.miterex.sdk.utils.CacheUtils;
import com.miterex.sdk.utils.Callback;
import com.miterex.sdk.utils.UIUtils;
import com.miterex.sdk.utils.Utils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static com.miterex.sdk.internal.MiteRexSDKDebug.log;
import static com.miterex.sdk.internal.MiteRexSDKDebug.logExeption;
import static com.miterex.sdk.internal.MiteRexSDKDebug.logMessage;
import static com.miterex.sdk.utils.Utils.isEmpty;

/**
 * Also acts as the Facebook login callback: LoginManager results reach onSuccess, onCancel and
 * onError through the CallbackManager that initFacebookSDK registers and onActivityResult feeds.
 */
public class LoginActivity extends BaseActivity implements FacebookCallback<LoginResult> {

    /**
     * onActivityResult matches OVERLAY_PERMISSION_REQ_CODE to tell a return from a settings screen
     * apart from Facebook results; REQUEST_PERMISSION_REQ_CODE is passed to requestPermissions,
     * but onRequestPermissionsResult treats every code the same way.
     */
    public final static int OVERLAY_PERMISSION_REQ_CODE = 5469;
    public final static int REQUEST_PERMISSION_REQ_CODE = 5470;

    /**
     * Keys for intent extras and arguments. ARG_CHECK_LOGIN is read by init: true runs the token
     * check or config load, while false or absent hands the intent to IntentHandler.
     */
    public final static String ARG_SHOW_ACCOUNT = "ARG_SHOW_ACCOUNT";
    public final static String ARG_SHOW_INFORMATION = "ARG_SHOW_INFORMATION";
    public final static String ARG_SHOW_PAYMENT = "ARG_SHOW_PAYMENT";
    public final static String ARG_SHOW_MAIL_BOX = "ARG_SHOW_MAIL_BOX";
    public final static String ARG_SHOW_PROMOTION = "ARG_SHOW_PROMOTION";
    public final static String ARG_SHOW_NEWS = "ARG_SHOW_NEWS";
    public final static String ARG_SHOW_SETTINGS = "ARG_SHOW_SETTINGS";
    public final static String ARG_SECRET_QUESTION = "ARG_SECRET_QUESTION";
    public final static String ARG_SHOW_FREE_GIFT = "ARG_SHOW_FREE_GIFT";
    public final static String ARG_SHOW_COIN = "ARG_SHOW_COIN";
    public final static String ARG_OPEN_MAIL_NOTIFICATION = "ARG_OPEN_MAIL_NOTIFICATION";
    public final static String ARG_OPEN_PROMOTION_NOTIFICATION = "ARG_OPEN_PROMOTION_NOTIFICATION";
    public static String ARG_SHOW_SUPPORT = "ARG_SHOW_SUPPORT";
    public static String ARG_SHOW_SECURITY = "ARG_SHOW_SECURITY";
    public static String ARG_SHOW_ACTIVE_ACCOUNT = "ARG_SHOW_ACTIVE_ACCOUNT";
    public final static String ARG_SHOW_LOGIN = "ARG_SHOW_LOGIN";
    public final static String ARG_CHECK_LOGIN = "ARG_CHECK_LOGIN";
    public final static String ARG_UPDATE_ACCOUNT = "ARG_UPDATE_ACCOUNT";

    public final static String ARG_USER_INFO = "ARG_USER_INFO";
    public final static String ARG_PACKAGE_NAME = "ARG_PACKAGE_NAME";

    /**
     * Static, so every instance shares one handler; getHandler exposes it, and the deferred
     * app-link callback posts the UTM listener call through it.
     */
    private static Handler handler = new Handler();
    /** Runs the server-ping loop; its posts are removed in onDestroy. */
    private final Handler mHandler = new Handler();
    private CallbackManager callbackManager;
    /**
     * Progress flags that stop init from repeating work when onStart runs again or the activity is
     * recreated. onSaveInstanceState saves them and onCreate restores them. screenOrientation
     * holds the orientation of the first creation, and permission checks and init are held back
     * while the device is in any other orientation.
     */
    boolean isHaveUTMSource;
    public boolean isCheckLogin;
    boolean isLoadAppConfig;
    boolean isProccessIntent;
    int screenOrientation;
    private View btnBack;
    private View btnClose;
    private View llToolbar;
    /**
     * Set from the app config by loadAppConfig or storeAppConfigWhenCheckLogin;
     * saveDataAfterLoginSuccess opens the realtime socket only when this flag and the SDK's
     * realtime switch are both on.
     */
    private boolean isEnableRealtime;

    /**
     * Called after each toolbar back press, once the superclass back handling has run.
     */
    private BackPressListener backPressListener;

    public interface BackPressListener {
        void onBackPress();
    }

    /**
     * Receives the Facebook like-dialog result as JSON, and only when the returned arguments say
     * the object is liked.
     */
    private FbLikeListener likeListener;

    public void setLikeListener(FbLikeListener likeListener) {
        this.likeListener = likeListener;
    }

    public interface FbLikeListener {
        void onLikeActionResponse(String objectWithLike);
    }

    public void setBackPressListener(BackPressListener backPressListener) {
        this.backPressListener = backPressListener;
    }

    /**
     * Builds the views and the no-close dialog before anything else, because the permission flow
     * that onStart starts uses both. screenOrientation is first taken from the current
     * configuration and then overwritten by the saved value, so after a rotation it still holds
     * the original orientation. setupToolbar must run before setupToolbarView, which applies the
     * restored toggle flags to the views setupToolbar looked up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sdk);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        MiteRexServiceManager.getInstance().pauseGameActivity();
        MessageStorage.getInstance().initialize(getApplicationContext());
        SDKInfoManager.getInstance().initialize(getApplicationContext());
        if (screenOrientation == 0) {
            screenOrientation = getResources().getConfiguration().orientation;
        }
        setupContainerDimention();
        setupToolbar();
        initFacebookSDK(CacheUtils.getFacebookAppID());
        noCloseMessageDialog = new MessageDialog(this, false, false);
        if (savedInstanceState != null) {
            isHaveUTMSource = savedInstanceState.getBoolean("isHaveUTMSource");
            isCheckLogin = savedInstanceState.getBoolean("isCheckLogin");
            isLoadAppConfig = savedInstanceState.getBoolean("isLoadAppConfig");
            isProccessIntent = savedInstanceState.getBoolean("isProccessIntent");
            isCallOverlayActivity = savedInstanceState.getBoolean("isCallOverlayActivity");
            screenOrientation = savedInstanceState.getInt("screenOrientation");
            isEnableToolbar = savedInstanceState.getBoolean("isEnableToolbar");
            isEnableButtonBack = savedInstanceState.getBoolean("isEnableButtonBack");
            isEnableButtonClose = savedInstanceState.getBoolean("isEnableButtonClose");
            isEnableRealtime = savedInstanceState.getBoolean("isEnableRealtime");
        }
        setupToolbarView();
    }

    /**
     * Returns true only when storage (read or write) and phone-state permissions are already held.
     * Otherwise it requests the missing ones and returns false, and the answer arrives in
     * onRequestPermissionsResult. Example: storage granted but phone state not, so only
     * READ_PHONE_STATE is requested and false is returned. When storage is missing, storage and
     * phone state are requested together.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public boolean requestPermission(Activity activity) {
        boolean isGranted = false;
        if (!checkPermissionStorage(activity)) {
            if (!checkPermissionStorage(activity)) {
                ActivityCompat.requestPermissions(activity, new String[]{WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE,
                        READ_PHONE_STATE}, REQUEST_PERMISSION_REQ_CODE);
            } else {
                ActivityCompat.requestPermissions(activity, new String[]{WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE},
                        REQUEST_PERMISSION_REQ_CODE);
            }
        } else {
            if (!checkPermissionPhoneState(activity)) {
                ActivityCompat.requestPermissions(activity, new String[]{READ_PHONE_STATE}, REQUEST_PERMISSION_REQ_CODE);
            } else {
                isGranted = true;
            }
        }
        return isGranted;
    }

    /**
     * Before API 23 permissions are granted at install, so this returns true. From API 23 on,
     * either the write or the read permission is enough.
     */
    public static boolean checkPermissionStorage(Activity activity) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ActivityCompat.checkSelfPermission(activity, WRITE_EXTERNAL_STORAGE) == PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(activity, READ_EXTERNAL_STORAGE) == PERMISSION_GRANTED;
    }

    /**
     * Same rule as the storage check, applied to READ_PHONE_STATE alone.
     */
    public static boolean checkPermissionPhoneState(Activity activity) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ActivityCompat.checkSelfPermission(activity, READ_PHONE_STATE) == PERMISSION_GRANTED;
    }

    /**
     * Runs the permission chain on every start, so returning from a settings screen or from the
     * background checks again. The flags inside init keep these repeated runs from sending
     * requests twice.
     */
    @Override
    protected void onStart() {
        super.onStart();
        checkPermission();
    }

    /**
     * Does nothing while the device is in a different orientation from screenOrientation. For
     * example, an activity first created in landscape and recreated in portrait waits until it
     * starts again in landscape. Below API 23 it goes straight to the overlay check; from 23 on it
     * continues only when requestPermission reports everything granted.
     */
    private void checkPermission() {
        if (screenOrientation == getResources().getConfiguration().orientation) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (requestPermission(this)) {
                    checkDrawOverlay();
                }
            } else {
                checkDrawOverlay();
            }
        }
    }

    /**
     * Dismisses the blocking alert and runs init once the overlay permission is present; otherwise
     * it opens the matching settings screen.
     */
    private void checkDrawOverlay() {
        if (!canDrawOverlayViews(this)) {
            requestDrawOverlayPermission();
        } else {
            noCloseMessageDialog.dismiss();
            init();
        }
    }

    /**
     * Moves on to the overlay check whatever the user answered. A denied permission is requested
     * again on the next onStart, through checkPermission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        checkDrawOverlay();
    }

    /**
     * True from onPause until the next onResume, and also set in onDestroy. onResume therefore
     * sends onShouldResumeGame only when it follows a pause, never on the first resume after
     * creation.
     */
    private boolean activityPaused = false;

    /**
     * Tells the SDK listener the game may resume, and skips the call when no listener is set.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (activityPaused) {
            if (MiteRexSDK.getInstance().getMiteRexSDKListener() != null) {
                MiteRexSDK.getInstance().getMiteRexSDKListener().onShouldResumeGame();
            }
            activityPaused = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        activityPaused = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * The shared alert is dismissed so its window does not outlive the activity. Only mHandler's
     * callbacks are cleared here; the static handler keeps anything already posted to it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        noCloseMessageDialog.dismiss();
        activityPaused = true;
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * These keys must match the reads in onCreate; a key that is missing there reads back as false
     * or 0.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isHaveUTMSource", isHaveUTMSource);
        outState.putBoolean("isCheckLogin", isCheckLogin);
        outState.putBoolean("isLoadAppConfig", isLoadAppConfig);
        outState.putBoolean("isProccessIntent", isProccessIntent);
        outState.putBoolean("isCallOverlayActivity", isCallOverlayActivity);
        outState.putInt("screenOrientation", screenOrientation);
        outState.putBoolean("isEnableToolbar", isEnableToolbar);
        outState.putBoolean("isEnableButtonBack", isEnableButtonBack);
        outState.putBoolean("isEnableButtonClose", isEnableButtonClose);
        outState.putBoolean("isEnableRealtime", isEnableRealtime);
    }

    /**
     * Works in three tiers. Below API 21 it reports true without checking.
     * Settings.canDrawOverlays exists only from API 23, so on 21 and 22 the call throws
     * NoSuchMethodError and the reflection path is used instead.
     */
    @SuppressLint("NewApi")
    private boolean canDrawOverlayViews(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return true;
        }
        try {
            return Settings.canDrawOverlays(context);
        } catch (NoSuchMethodError e) {
            return canDrawOverlaysUsingReflection(context);
        }
    }

    /**
     * Calls AppOpsManager.checkOp through reflection with the calling uid and the app's package.
     * Only MODE_ALLOWED counts as granted; any reflection failure is logged and treated as not
     * granted.
     */
    @SuppressLint("NewApi")
    private boolean canDrawOverlaysUsingReflection(Context context) {
        try {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            Class clazz = AppOpsManager.class;
            Method dispatchMethod = clazz.getMethod("checkOp", int.class, int.class, String.class);
            // 24 is the app-op code for drawing over other apps
            int mode = (Integer) dispatchMethod.invoke(manager, 24, Binder.getCallingUid(), context
                    .getApplicationContext().getPackageName());
            return (mode == AppOpsManager.MODE_ALLOWED);
        } catch (Exception e) {
            logExeption(e);
        }
        return false;
    }

    /**
     * True while a settings screen opened by requestDrawOverlayPermission is expected to return.
     * On the way back Android runs onStart before onActivityResult, so this flag makes that
     * onStart skip a second launch and leaves the decision to onActivityResult, which clears it. A
     * failed launch clears it too.
     */
    boolean isCallOverlayActivity;

    /**
     * From API 23 the standard overlay settings page opens. Below that, OPPO devices get their
     * floating-window list screen and other brands get the app details page. Each result returns
     * through onActivityResult with OVERLAY_PERMISSION_REQ_CODE; if the launch throws, the flag is
     * cleared and the blocking alert is shown instead.
     */
    private void requestDrawOverlayPermission() {
        log(this, "Device Brand: " + Build.BRAND + "| Android Version: " + Build.VERSION.SDK_INT);
        try {
            if (isCallOverlayActivity) {
                return;
            }
            isCallOverlayActivity = true;
        } catch (Exception e) {
            logExeption(e);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            log(this, "Build.VERSION_CODES.M");
            Intent intentTarget = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse(
                    "package:" + getPackageName()));
            startActivityForResult(intentTarget, OVERLAY_PERMISSION_REQ_CODE);
            UIUtils.showToast("You should turn on Draw Over Other Apps permission to play this game");
        } else {
            try {
                // Exact, case-sensitive match on the brand string; any other spelling takes the
                // app-details branch.
                if (Build.BRAND.equals("OPPO")) {
                    log(this, "OPPO Device");
                    Intent launchIntent = new Intent();
                    ComponentName component = new ComponentName("com.coloros.safecenter",
                            "com.coloros.safecenter.permission.floatwindow.FloatWindowListActivity");
                    launchIntent.setComponent(component);
                    startActivityForResult(launchIntent, OVERLAY_PERMISSION_REQ_CODE);
                    UIUtils.showToast("You should turn on Floating Window permission to play this game");
                } else {
                    log(this, "Other Device");
                    Intent launchIntent = new Intent();
                    launchIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    launchIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    launchIntent.setData(Uri.parse("package:" + getPackageName()));
                    startActivityForResult(launchIntent, OVERLAY_PERMISSION_REQ_CODE);
                    UIUtils.showToast("You should turn on Draw Over Other Apps permission to play this game");
                }
            } catch (Exception e) {
                isCallOverlayActivity = false;
                showNotGrantDrawOverlayPermission();
                logExeption(e);
            }
        }
    }

    /**
     * Reuses the dialog built in onCreate, and outside touches can no longer dismiss it. It stays
     * up until checkDrawOverlay finds the permission granted or the activity is destroyed.
     */
    private void showNotGrantDrawOverlayPermission() {
        noCloseMessageDialog.setTitle("ALERT");
        noCloseMessageDialog.setMessage("You should turn on Draw Over Other Apps permission to play game");
        noCloseMessageDialog.show();
        noCloseMessageDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Created once on first need and reused, so repeated init calls never stack two font dialogs.
     */
    private SelectFontDialog selectFontDialog;
    private MessageDialog noCloseMessageDialog;

    /**
     * Runs only in the original orientation. When the SDK asks for a font change, the font dialog
     * appears and its callback calls init again, so the rest waits for that choice. Otherwise the
     * language is configured, the UTM lookup starts once, and ARG_CHECK_LOGIN picks the path. A
     * cached login that has not been checked yet gets its token checked. With no check running and
     * no config load yet, the config is loaded. Without the extra, the launch intent is processed
     * once.
     */
    private void init() {
        if (screenOrientation == getResources().getConfiguration().orientation) {
            log(this, "init");
            if (MiteRexSDK.getInstance().isChangeFont()) {
                if (selectFontDialog == null) {
                    selectFontDialog = new SelectFontDialog(this);
                    selectFontDialog.setCallBack(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            init();
                        }
                    });
                }
                if (!selectFontDialog.isShowing()) selectFontDialog.show();
            } else {
                configLang();
                if (!isHaveUTMSource) getUtmSource();
                boolean shouldCheckLogin = getIntent().getBooleanExtra(LoginActivity.ARG_CHECK_LOGIN, false);
                if (shouldCheckLogin) {
                    if (CacheUtils.isLogin() && !isCheckLogin) {
                        checkLogin();
                    } else if (!isCheckLogin && !isLoadAppConfig) {
                        loadAppConfig();
                    }
                } else {
                    if (!isProccessIntent) {
                        new IntentHandler(this).processIntent(getIntent());
                        isProccessIntent = true;
                    }
                }
            }
        }
    }

    /**
     * Landscape gets a fixed width from sdk_width_container and full height; portrait gets full
     * width and a height that wraps the content. Any other orientation value leaves the layout
     * params as they are.
     */
    private void setupContainerDimention() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getViewContainer().getLayoutParams().width = (int) getResources().getDimension(R.dimen.sdk_width_container);
            getViewContainer().getLayoutParams().height = WindowManager.LayoutParams.MATCH_PARENT;
        }
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            getViewContainer().getLayoutParams().height = WindowManager.LayoutParams.WRAP_CONTENT;
            getViewContainer().getLayoutParams().width = WindowManager.LayoutParams.MATCH_PARENT;
        }
    }

    /**
     * Applies the three restored toggles after recreation. With the default false values, the
     * toolbar and both buttons are hidden.
     */
    private void setupToolbarView() {
        log(this, "isEnableToolbar " + isEnableToolbar);
        log(this, "isEnableButtonBack " + isEnableButtonBack);
        log(this, "isEnableButtonClose " + isEnableButtonClose);
        enableToolbar(isEnableToolbar);
        enableBack(isEnableButtonBack);
        enableClose(isEnableButtonClose);
    }

    /**
     * The flag is set before the background work starts, so an init call in the meantime starts no
     * second lookup; any exception clears it so the next init tries again. The action id stored on
     * external storage under the app's package name is sent as a "get" track record, and a
     * non-empty UTM source from a successful reply is cached.
     */
    private void getUtmSource() {
        isHaveUTMSource = true;
        AppUtils.runCallbackInBackground(new Callback() {
            @Override
            public void call() {
                try {
                    String actionId = ExternalStorageHelper.getInstance().init().getData(AppUtils.getPackageName()).getString("action");
                    TrackRecordReq req = new TrackRecordReq("get", actionId, "");
                    TrackRecordRes response = new TrackRecordRes(NetworkManager.getInstance().syncReq(req));
                    if (response != null && response.isSuccess() && !isEmpty(response.getUtmSource())) {
                        log(this, "getUtmSource Referrer : " + response.getUtmSource());
                        CacheUtils.setUtmSource(response.getUtmSource());
                    }
                } catch (Exception exp) {
                    logMessage(exp.getMessage());
                    isHaveUTMSource = false;
                }
            }
        });
    }

    /**
     * Accepts either response type. A LoginCheckRes has its app-info JSON wrapped in an
     * AppConfigRes, an AppConfigRes is used directly, and any other type counts as not in
     * maintenance. Example: {"status":1,"message":""} returns true with no alert, {"status":0}
     * returns false, and a missing status makes getInt throw, which is logged and also gives
     * false.
     */
    private boolean checkServerMaintenance(MiteRexRes miteRexRes) {
        boolean isMaintenance = false;
        if (miteRexRes != null) {
            try {
                AppConfigRes appConfigRes = null;
                if (miteRexRes instanceof LoginCheckRes) {
                    String appInfo = ((LoginCheckRes) miteRexRes).getAppInfo().toString();
                    if (!isEmpty(appInfo)) appConfigRes = new AppConfigRes(appInfo, true);
                } else if (miteRexRes instanceof AppConfigRes) {
                    appConfigRes = (AppConfigRes) miteRexRes;
                }
                if (appConfigRes != null) {
                    if (!isEmpty(appConfigRes.getMaintenance())) {
                        JSONObject maintenance = new JSONObject(appConfigRes.getMaintenance());
                        int status = maintenance.getInt("status");
                        if (status == 1) {
                            String message = maintenance.optString("message");
                            if (!isEmpty(message)) {
                                UIUtils.showAlertServerMaintenance(this, getString(R.string.notice), message);
                            }
                            isMaintenance = true;
                        }
                    }
                }
            } catch (Exception exp) {
                logExeption(exp);
            }
        }
        return isMaintenance;
    }

    /**
     * Reads the cached token, so callers must store it first; with no token nothing is sent. A
     * successful reply sets up the socket from its protocol, host, port, socket token and
     * interval; errors are only logged.
     */
    private void createSocketConnection() {
        log(this, "createSocketConnection");
        String token = CacheUtils.getMytoken();
        if (!isEmpty(token)) {
            RealtimeRegisterReq req = new RealtimeRegisterReq(token);
            new RequestAsyncTask<>(this, RealtimeRegisterRes.class, new RequestAsyncTask.OnRequestResponse<RealtimeRegisterRes>() {
                @Override
                public void onSuccess(RealtimeRegisterRes response) {
                    SocketConnection.getInstance().initialize(response.getProtocol(), response.getHost(),
                            response.getPort(), response.getsToken(), response.getInterval());
                }

                @Override
                public void onError(ErrorRes errorRes) {
                    logMessage("CreateSocketConnection" + errorRes.getErrMsg());
                }
            }).execute(req);
        }
    }

    /**
     * Sent with the cached token even when that token is empty. Only a successful reply is acted
     * on.
     */
    private void getPackageCheck() {
        String token = CacheUtils.getMytoken();
        log(this, "getPackageCheck");
        PackageCheckReq req = new PackageCheckReq(token);
        new RequestAsyncTask<>(this, PackageCheckRes.class, new RequestAsyncTask.OnRequestResponse<PackageCheckRes>() {
            @Override
            public void onSuccess(PackageCheckRes response) {
                handlePackageCheck(response);
            }

            @Override
            public void onError(ErrorRes errorRes) {
                logMessage("getPackageCheck" + errorRes.getErrMsg());
            }
        }).execute(req);
    }


    /**
     * The reply goes to handleServerIP, which decides whether the periodic ping loop starts.
     * Errors are only logged.
     */
    private void getServerPing() {
        log(this, "getServerPing");
        String token = CacheUtils.getMytoken();
        ServerPingReq req = new ServerPingReq(token);
        new RequestAsyncTask<>(this, ServerPingRes.class, new RequestAsyncTask.OnRequestResponse<ServerPingRes>() {
            @Override
            public void onSuccess(ServerPingRes response) {
                handleServerIP(response);
            }

            @Override
            public void onError(ErrorRes errorRes) {
                logMessage("getServerPing_Res " + errorRes.getErrMsg());
            }
        }).execute(req);
    }

    /**
     * Runs only when the server enables it and CacheUtils allows the daily check. Each package
     * name in the reply becomes an OtherGame, and the whole list goes to CheckInstallOtherGame in
     * one call.
     */
    private void handlePackageCheck(PackageCheckRes res) {
        if (res.getEnable() == 1 && CacheUtils.isOneDateCheckPackage()) {
            CheckInstallOtherGame checkInstallOtherGame = new CheckInstallOtherGame(this);
            ArrayList<OtherGame> otherGames = new ArrayList<>();
            for (String packageNames : res.getPackage_list()) {
                OtherGame otherGame = new OtherGame(packageNames);
                otherGames.add(otherGame);
            }
            checkInstallOtherGame.checkGame(otherGames);
        }
    }

    /**
     * The reply's interval is in seconds and is turned into milliseconds. The loop starts only
     * when it is enabled, CacheUtils reports that this long has passed since the last ping, and
     * the interval is over one minute. Example: 120 s gives 120000 ms and pings every two minutes;
     * 60 s gives exactly 60000 ms and starts nothing.
     */
    private void handleServerIP(final ServerPingRes res) {
        final long interval = (res.getInterval() * 1000);
        if (CacheUtils.isAffterPingTime(interval) && res.getEnable() == 1) {
            if (interval > (1000 * 60)) {
                CacheUtils.getUserInfo().getUserID();
                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ping(res);
                            CacheUtils.setTimePingCurrent();
                        } finally {
                            // The finally block reschedules even when ping throws, so once started
                            // the loop repeats every interval until the activity finishes; onDestroy
                            // removes a ping still waiting.
                            if (!isFinishing()) mHandler.postDelayed(this, interval);
                        }
                    }
                };
                // The first ping runs synchronously on the calling thread. Every later ping is
                // posted to mHandler.
                runnable.run();
            }
        }
    }

    /**
     * Builds a new AsynPing for each run of the loop.
     */
    private void ping(ServerPingRes serverPingRes) {
        AsynPing asynPing = new AsynPing(this);
        asynPing.ping(serverPingRes);
    }

    /**
     * isLoadAppConfig is set before the request, so init and checkLogin send no second one, and an
     * error clears it so the retry dialog can send again. During maintenance nothing else happens
     * and the flag stays set. Otherwise the Facebook app id is applied and cached, the realtime
     * switch is recorded, the config is stored, and LoginFragment is shown unless one is already
     * registered under its class-name tag.
     */
    private void loadAppConfig() {
        AppConfigReq req = new AppConfigReq();
        isLoadAppConfig = true;
        new RequestAsyncTask<>(this, AppConfigRes.class, new RequestAsyncTask.OnRequestResponse<AppConfigRes>() {
            @Override
            public void onSuccess(AppConfigRes appConfigRes) {
                if (!checkServerMaintenance(appConfigRes)) {
                    initFacebookSDK(appConfigRes.getFacebookAppID());
                    isEnableRealtime = appConfigRes.isEnableRealtime();
                    CacheUtils.setFacebookAppID(appConfigRes.getFacebookAppID());
                    CacheUtils.storeAppConfig(appConfigRes);
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag(LoginFragment.class.getName());
                    if (!(fragment instanceof LoginFragment)) setView(LoginFragment.newInstance(), true, null);
                }
            }

            @Override
            public void onError(ErrorRes errorRes) {
                isLoadAppConfig = false;
                handleErrorAfterLoadAppConfig(errorRes);
            }
        }).execute(req);
    }

    /**
     * A null error does nothing; otherwise the message opens the retry dialog.
     */
    private void handleErrorAfterLoadAppConfig(ErrorRes errorRes) {
        if (errorRes != null) {
            String message = errorRes.getErrMsg();
            showErrorInitAPI(message);
            log(this, errorRes.getErrMsg());
        }
    }

    /**
     * Marks the check as started before any network call. With a token, a success outside
     * maintenance re-initializes Facebook, stores the login state and config, tracks the login and
     * returns the result. Because finishWithLoginedInformation only posts the finish, the package
     * check and ping after it are still sent. An error clears the flag and goes to
     * handleErrorAfterCheckLogin. Without a token it falls back to loadAppConfig, unless a load is
     * already running; in that case isCheckLogin stays set.
     */
    private void checkLogin() {
        isCheckLogin = true;
        String token = CacheUtils.getMytoken();
        if (!isEmpty(token)) {
            LoginCheckReq req = new LoginCheckReq(token, 1);
            new RequestAsyncTask<>(this, LoginCheckRes.class, new RequestAsyncTask.OnRequestResponse<LoginCheckRes>() {
                @Override
                public void onSuccess(LoginCheckRes loginCheckRes) {
                    if (!checkServerMaintenance(loginCheckRes)) {
                        initFacebookSDK(loginCheckRes.getFacebookAppId());
                        CacheUtils.setLogin(true);
                        CacheUtils.setFacebookAppID(loginCheckRes.getFacebookAppId());
                        storeAppConfigWhenCheckLogin(loginCheckRes);
                        MiteRexSDK.getInstance().sdkTrackLogin();
                        finishWithLoginedInformation(loginCheckRes);
                        getPackageCheck();
                        getServerPing();
                    }
                }

                @Override
                public void onError(ErrorRes errorRes) {
                    isCheckLogin = false;
                    handleErrorAfterCheckLogin(errorRes);
                }
            }).execute(req);
        } else {
            if (!isLoadAppConfig) {
                isCheckLogin = false;
                loadAppConfig();
            }
        }
    }

    /**
     * Copies phone-bill info, reward promotions and the app config out of a check-login response;
     * a null response does nothing. Realtime is switched on, and the socket opened, when both the
     * SDK and the config enable it, or whenever the SDK's test switch is on. Any exception along
     * the way falls back to loading the config from the server.
     */
    private void storeAppConfigWhenCheckLogin(LoginCheckRes loginCheckRes) {
        if (loginCheckRes != null) {
            try {
                if (loginCheckRes.getPhoneBill() != null) {
                    String phoneBillInfo = loginCheckRes.getPhoneBill().toString();
                    if (!isEmpty(phoneBillInfo)) CacheUtils.setPhoneBillInfo(phoneBillInfo);
                }
                JSONArray rewardPromotion = loginCheckRes.getPromotionInfo();
                if (rewardPromotion != null) CacheUtils.storeRewardPromotion(rewardPromotion);
                String appInfo = loginCheckRes.getAppInfo().toString();
                if (!isEmpty(appInfo)) {
                    AppConfigRes appConfigRes = new AppConfigRes(appInfo, true);
                    if ((MiteRexSDK.getInstance().isRealTime() && appConfigRes.isEnableRealtime())
                            || MiteRexSDK.getInstance().isTestRealTime()) {
                        isEnableRealtime = true;
                        createSocketConnection();
                    }
                    CacheUtils.storeAppConfig(appConfigRes);
                }
            } catch (Exception exp) {
                loadAppConfig();
                logExeption(exp);
            }
        }
    }

    /**
     * When the code is -1504 or -1506, or a body comes with any code other than -1503, the cached
     * user data is cleared, the body's config is stored and the login screen is shown. In every
     * other case, meaning no body or code -1503, the retry dialog appears with the server message.
     */
    private void handleErrorAfterCheckLogin(ErrorRes errorRes) {
        if (errorRes.getCode() != -1504 && errorRes.getCode() != -1506
                && (errorRes.getBody() == null || errorRes.getCode() == -1503)) {
            if (errorRes.getBody() != null && errorRes.getCode() != -1503) {
                storeAppConfigWhenCheckLogin((LoginCheckRes) errorRes.getBody());
            } else {
                showErrorInitAPI(errorRes == null ? getString(R.string.check_your_network) : errorRes.getErrMsg());
            }
        } else {
            // Clearing happens before the config is stored; storeAppConfigWhenCheckLogin ignores a
            // null body, so for -1504 or -1506 with no body only the clear and the login screen
            // take effect.
            CacheUtils.clearUserData();
            storeAppConfigWhenCheckLogin((LoginCheckRes) errorRes.getBody());
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(LoginFragment.class.getName());
            if (!(fragment instanceof LoginFragment)) setView(LoginFragment.newInstance(), true, null);
        }
    }

    /**
     * The token is cached before createSocketConnection, which reads it back from the cache. The
     * socket opens only if an earlier config load set isEnableRealtime. After that the same
     * result, package-check and ping steps run as for a cached login.
     */
    public void saveDataAfterLoginSuccess(LoginRes loginRes, int loginType) {
        CacheUtils.setLogin(true);
        CacheUtils.storeMyID(loginRes.getUserInfo().getUserID());
        CacheUtils.storeMyToken(loginRes.getToken());
        CacheUtils.storeUserInfo(loginRes.getUserInfo().toString());
        CacheUtils.setLoginType(loginType);
        if (loginRes.getUserInfo().getPhoneBillInfo() != null) {
            String phoneBillInfo = loginRes.getUserInfo().getPhoneBillInfo();
            if (!isEmpty(phoneBillInfo)) CacheUtils.setPhoneBillInfo(phoneBillInfo);
        }
        // The guest token is stored unless the server sent the text "null".
        if (!loginRes.getGuestToken().equals("null") || isEmpty(loginRes.getGuestToken()))
            CacheUtils.storeGuestToken(loginRes.getGuestToken());
        if ((MiteRexSDK.getInstance().isRealTime() && isEnableRealtime)) {
            createSocketConnection();
        }
        finishWithLoginedInformation(loginRes);
        getPackageCheck();
        getServerPing();
    }


    /**
     * Stacks the fragment over the current one instead of replacing it, and sets the toolbar to
     * match. LoginFragment hides the toolbar and both buttons; every other fragment shows the
     * toolbar. Failures are logged and the screen stays as it was.
     */
    public void setView(Fragment fragment, boolean addBackStack, Bundle data) {
        log(this, "setView: " + fragment.getClass().getSimpleName());
        try {
            if (fragment != null) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // Animations are skipped while the back stack is empty, so the first fragment
                // appears without sliding.
                if (getSupportFragmentManager().getBackStackEntryCount() != 0)
                    transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
                if (fragment instanceof LoginFragment) {
                    llToolbar.setVisibility(View.GONE);
                } else {
                    llToolbar.setVisibility(View.VISIBLE);
                }
                String fragmentName = fragment.getClass().getName();
                // The class name serves as both the back-stack entry name and the fragment tag;
                // getLastFragmentBackStack relies on this pairing to find the top fragment.
                transaction.addToBackStack(fragmentName);
                fragment.setArguments(data);
                // The previous top is hidden, not removed, so popping the back stack shows it
                // again with its state.
                removePreviousFragment(transaction);
                transaction.add(R.id.frame_container, fragment, fragmentName);
                transaction.commit();
                // commit runs later, so this count does not yet include the new entry. The first
                // fragment sees 0 and hides back; the second sees 1 and shows it.
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    enableBack(false);
                } else {
                    enableBack(true);
                }
                if (fragment instanceof LoginFragment) {
                    enableBack(false);
                    enableClose(false);
                }
                // Runs last, so the login state decides the close button even on LoginFragment: a
                // logged-in user sees close there too.
                if (!CacheUtils.isLogin()) {
                    enableClose(false);
                } else {
                    enableClose(true);
                }
            }
        } catch (Exception exp) {
            logExeption(exp);
        }
    }

    /**
     * Returns null on an empty back stack; otherwise it looks up the top entry's name as a
     * fragment tag.
     */
    private Fragment getLastFragmentBackStack() {
        int index = getSupportFragmentManager().getBackStackEntryCount() - 1;
        if (index < 0) return null;
        FragmentManager.BackStackEntry backEntry = getSupportFragmentManager().getBackStackEntryAt(index);
        String tag = backEntry.getName();
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Hides the current top fragment in the same transaction that adds the new one.
     */
    private void removePreviousFragment(FragmentTransaction transaction) {
        Fragment fragment = getLastFragmentBackStack();
        if (fragment != null) transaction.hide(fragment);
    }

    /**
     * Back goes through handleBackPress. Close ends the activity with a RESULT_OK login result
     * made from the cached login type and id, with no server response.
     */
    private void setupToolbar() {
        btnBack = findViewById(R.id.btnBack);
        btnClose = findViewById(R.id.btnClose);
        llToolbar = findViewById(R.id.toolbar);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBackPress(null);
            }
        });
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithLoginedInformation(null);
            }
        });
    }

    /**
     * Saved and restored across recreation. enableBack and enableClose also set isEnableToolbar
     * when they turn a button on, but they do not make the toolbar itself visible.
     */
    boolean isEnableToolbar = false;
    boolean isEnableButtonBack = false;
    boolean isEnableButtonClose = false;

    /**
     * The flag is recorded only when the view exists, so calls made before setupToolbar change
     * nothing.
     */
    public void enableToolbar(boolean enable) {
        log(this, "enableToolbar: " + enable);
        if (llToolbar != null) {
            isEnableToolbar = enable;
            if (enable) llToolbar.setVisibility(View.VISIBLE);
            else llToolbar.setVisibility(View.GONE);
        }
    }

    /**
     * Like enableToolbar, this does nothing before setupToolbar has found the button.
     */
    public void enableBack(boolean enable) {
        log(this, "enableBack: " + enable);
        if (btnBack != null) {
            isEnableButtonBack = enable;
            if (enable) {
                btnBack.setVisibility(View.VISIBLE);
                isEnableToolbar = true;
            } else {
                btnBack.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Does nothing until setupToolbar has found the button; setView drives it from the login
     * state.
     */
    public void enableClose(boolean enable) {
        log(this, "enableClose: " + enable);
        if (btnClose != null) {
            isEnableButtonClose = enable;
            if (enable) {
                btnClose.setVisibility(View.VISIBLE);
                isEnableToolbar = true;
            } else {
                btnClose.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Looked up on each call, and cast to LinearLayout, which the layout must provide under this
     * id.
     */
    public LinearLayout getViewContainer() {
        return (LinearLayout) findViewById(R.id.sdk_frame_container);
    }

    /**
     * Acts only for a null bundle; any other bundle is ignored. After the superclass back
     * handling, the back button stays only while more than one entry remains, and then the
     * listener is notified.
     */
    public void handleBackPress(Bundle bundle) {
        try {
            if (bundle == null) {
                super.onBackPressed();
                if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    enableBack(true);
                } else {
                    enableBack(false);
                }
                if (backPressListener != null) backPressListener.onBackPress();
            }
        } catch (Exception exp) {
            logExeption(exp);
        }
    }

    /**
     * Left empty, so the hardware back key does nothing here. Navigation goes only through the
     * toolbar, whose handler calls the superclass back method directly.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Returns the static handler that all instances share.
     */
    public Handler getHandler() {
        return handler;
    }

    /**
     * Skipped for an empty id. It can run several times (onCreate, config load, login check,
     * activity result). Each run creates a new CallbackManager and registers this activity on it,
     * and the field keeps only the newest one, which onActivityResult feeds. The FCM id goes to
     * Facebook's event logger on a background thread, and then the deferred app link is fetched to
     * find an install UTM source.
     */
    private void initFacebookSDK(String facebookAppId) {
        if (!isEmpty(facebookAppId)) {
            MiteRexSdkApplication.getMiteRexAppContext().initFacebookSDK(facebookAppId, true);
            try {
                // Errors while showing a notification card are ignored so login setup goes on.
                NotificationsManager.presentCardFromNotification(this);
            } catch (Exception e) {
            }
            callbackManager = CallbackManager.Factory.create();
            LoginManager.getInstance().registerCallback(callbackManager, this);
            AppUtils.runCallbackInBackground(new Callback() {
                @Override
                public void call() {
                    String currentFCMID = CacheUtils.getGCMID();
                    if (!isEmpty(currentFCMID)) {
                        AppEventsLogger.setPushNotificationsRegistrationId(currentFCMID);
                    }
                }
            });

            AppLinkData.fetchDeferredAppLinkData(this, new AppLinkData.CompletionHandler() {
                @Override
                public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                    try {
                        // A fixed channel, or an install source already set to Google Play, keeps
                        // the current attribution. Otherwise a non-empty utm_source query value in
                        // the link's target URI marks the install as a Facebook deferred one and
                        // is cached, and the listener is told through the shared handler. Example:
                        // a target URI whose query holds utm_source=abc caches "abc".
                        if (AppUtils.isFixedChannel()) {
                            logMessage("channel fixed = true");
                        } else {
                            if (CacheUtils.getInstallSource() == Constant.CURRENT_UTM_SOURCE.GOOGLE_PLAY)
                                return;
                            if (appLinkData != null) {
                                if (appLinkData.getTargetUri() != null) {
                                    String targetUrl = appLinkData.getTargetUri().toString();
                                    if (!isEmpty(targetUrl)) {
                                        Uri uri = Uri.parse(targetUrl);
                                        String utmSource = uri.getQueryParameter("utm_source");
                                        log(this, "Facebook Referrer : " + uri);
                                        if (!isEmpty(utmSource)) {
                                            logMessage("fb : " + utmSource);
                                            CacheUtils.setInstallSource(Constant.CURRENT_UTM_SOURCE.FACEBOOK_DEFERER);
                                            CacheUtils.setUtmSource(utmSource);
                                            if (MiteRexSDK.getInstance().getMiteRexSDKListener() != null) {
                                                handler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        MiteRexSDK.getInstance().getMiteRexSDKListener().onDetectUtmSource(AppUtils.getChannel());
                                                    }
                                                });
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception exp) {
                        logExeption(exp);
                    }
                }
            });
        }
    }

    /**
     * setIntent makes later getIntent calls, such as init's ARG_CHECK_LOGIN read, see the new
     * extras.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        try {

            NotificationsManager.presentCardFromNotification(this);
        } catch (Exception e) {
        }
    }

    /**
     * The result comes back through onActivityResult to the CallbackManager that initFacebookSDK
     * registered, and from there to onSuccess, onCancel or onError below.
     */
    public void requestLoginFB() {
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
    }

    /**
     * Swaps the Facebook access token for a server login. Success saves it as a FACEBOOK login and
     * returns the result; failure shows the server message in a popup.
     */
    @Override
    public void onSuccess(LoginResult loginResult) {
        log(this, "Facebook onSuccess: " + loginResult.getAccessToken().getUserId());
        log(this, "Facebook onSuccess: " + loginResult.getAccessToken().getApplicationId());

        final String facebookToken = loginResult.getAccessToken().getToken();
        LoginSocialReq req = new LoginSocialReq(facebookToken);
        new RequestAsyncTask<>(this, LoginRes.class, new RequestAsyncTask.OnRequestResponse<LoginRes>() {
            @Override
            public void onSuccess(LoginRes res) {
                try {
                    saveDataAfterLoginSuccess(res, Constant.LoginType.FACEBOOK);
                    MiteRexSDK.getInstance().sdkTrackLogin();
                } catch (Exception exp) {
                    logExeption(exp);
                }
            }

            @Override
            public void onError(ErrorRes errorRes) {
                UIUtils.ShowPopupNotice(LoginActivity.this, errorRes.getErrMsg());
            }
        }).execute(req);
    }

    /**
     * Given a response, it parses the need-update JSON and caches the status. With status 1, the
     * update-information screen is shown instead of finishing when no prompt time is stored for
     * the user, or when Utils.isAffterOneDay holds for the stored time; the prompt time is then
     * reset to now. A null response, any other status or a parse error leads on to returning the
     * result.
     */
    public void finishWithLoginedInformation(MiteRexRes miteRexRes) {
        if (miteRexRes != null) {
            try {
                JSONObject userNeedUpdateInfo = new JSONObject(miteRexRes.getNeedUpdateInfo());
                int status = userNeedUpdateInfo.optInt("status");
                CacheUtils.setUserActive(status);
                if (status == 1) {
                    if (CacheUtils.getTimeLoginUpdateUserInformation(CacheUtils.getUserInfo().getUserID()) <= 0) {
                        enableBack(false);
                        setupContainerDimention();
                        Bundle bundle = new Bundle();
                        bundle.putString("REQUIRE_UPTATE_INFO", miteRexRes.getNeedUpdateInfo());
                        setView(UpdateInformationFragment.newInstance("AFTER_LOGIN"), true, bundle);
                        CacheUtils.setTimeLoginUpdateUserInformation(CacheUtils.getUserInfo().getUserID(),
                                GregorianCalendar.getInstance().getTimeInMillis());
                        return;
                    } else if (Utils.isAffterOneDay(CacheUtils.getTimeLoginUpdateUserInformation(
                            CacheUtils.getUserInfo().getUserID()))) {
                        enableBack(false);
                        setupContainerDimention();
                        Bundle bundle = new Bundle();
                        bundle.putString("REQUIRE_UPTATE_INFO", miteRexRes.getNeedUpdateInfo());
                        setView(UpdateInformationFragment.newInstance("AFTER_LOGIN"), true, bundle);
                        CacheUtils.setTimeLoginUpdateUserInformation(CacheUtils.getUserInfo().getUserID(),
                                GregorianCalendar.getInstance().getTimeInMillis());
                        return;
                    } else finishWithLoginedInformation(null);
                }
            } catch (Exception exp) {
                logExeption(exp);
            }
        }

        // Posting to the main looper lets this be called from any thread. It also means code after
        // the call in the caller runs before finish. The intent carries the cached login type and
        // id with an OK return code.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.putExtra("ACTION_TYPE", Constant.ActionType.LOGIN);
                intent.putExtra("LOGIN_TYPE", CacheUtils.getLoginType());
                intent.putExtra("RETURN_CODE", Constant.Result.OK);
                intent.putExtra("MESSAGE", MessageStorage.getInstance().getString(R.string.login_success));
                intent.putExtra("MYID", CacheUtils.getMyID());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Logging out of Facebook drops the cancelled session, so the next attempt starts clean.
     */
    @Override
    public void onCancel() {
        log(this, "Facebook onCancel");
        UIUtils.ShowPopupNotice(this, MessageStorage.getInstance().getString(R.string.login_fail));
        LoginManager.getInstance().logOut();
    }

    /**
     * Shows the Facebook error text in a popup and logs out, as onCancel does.
     */
    @Override
    public void onError(FacebookException error) {
        logExeption(error);
        UIUtils.ShowPopupNotice(this, error.getMessage() + ". Try again!");
        LoginManager.getInstance().logOut();
    }

    /**
     * From API 23, overlay results check the permission again: if it is still missing the settings
     * open again, if it is granted init runs when not logged in, and the method returns. Every
     * other code goes to the Facebook CallbackManager, which is created from the cached app id if
     * needed. Any remaining data is scanned for Facebook like-dialog results.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        log(this, "onActivityResult requestCode:" + requestCode + " resultCode:" + resultCode);
        if (requestCode == OVERLAY_PERMISSION_REQ_CODE) {
            // Cleared first so the re-request below is not blocked by the launch guard.
            isCallOverlayActivity = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this)) {
                    requestDrawOverlayPermission();
                } else if (!CacheUtils.isLogin()) {
                    init();
                }
                return;
            }
        } else {
            if (callbackManager != null) {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            } else {
                initFacebookSDK(CacheUtils.getFacebookAppID());
                if (callbackManager != null) {
                    callbackManager.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
        if (requestCode == 64206)
            log(this, "Activity Login Facebook.");
        else if (requestCode == 64210)
            log(this, "ctivity Invite Facebook.");
        else if (requestCode == 64207)
            log(this, "Activity Share Facebook.");
        // The result arguments are copied key by key into a JSON object, with every value turned
        // into a string. The like listener gets it only when "object_is_liked" is true.
        try {
            if (data != null) {
                if (data.getExtras() != null) {
                    Bundle bundle = data.getExtras().getBundle("com.facebook.platform.protocol.RESULT_ARGS");
                    if (bundle != null) {
                        JSONObject jsonLikeData = new JSONObject();
                        boolean objectIsLiked = false;
                        for (String key : bundle.keySet()) {
                            Object value = bundle.get(key);
                            if (key.equals("object_is_liked")) {
                                objectIsLiked = (boolean) value;
                            }
                            jsonLikeData.put(key, String.valueOf(value));
                        }
                        if (likeListener != null && objectIsLiked)
                            likeListener.onLikeActionResponse(jsonLikeData.toString());
                    }
                }
            }
        } catch (JSONException e) {
            logExeption(e);
        }
    }

    /**
     * Builds a new dialog each time. Its try-again button always calls checkLogin, which without a
     * token falls back to loadAppConfig, so with no token the retry reloads the config.
     */
    private void showErrorInitAPI(String message) {
        MessageDialog dialog = new MessageDialog(this, false, true);
        dialog.setTitle(getString(R.string.notice));
        dialog.setMessage(message);
        dialog.setBtnText(getString(R.string.try_again));
        dialog.setCallBack(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                checkLogin();
            }
        });
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
    }

    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    /**
     * Empty by default, so isPaymentWithPackage stays false until setPackageName gets a non-empty
     * name.
     */
    private String packageName = "";

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getCurrentPackageName() {
        return packageName;
    }

    /**
     * True for any non-empty name given to setPackageName.
     */
    public boolean isPaymentWithPackage() {
        return !isEmpty(packageName);
    }

    /**
     * Null until setPackageInfo is called.
     */
    private PaymentPackageInfoRes packageInfo;

    public PaymentPackageInfoRes getPackageInfo() {
        return packageInfo;
    }

    public void setPackageInfo(PaymentPackageInfoRes packageInfo) {
        this.packageInfo = packageInfo;
    }
}
