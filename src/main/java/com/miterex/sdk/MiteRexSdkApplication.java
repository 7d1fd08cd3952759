package com.miterex.sdk;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookSdk;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.miterex.sdk.internal.MiteRexSDKDebug;

/**
 * The application class named in the manifest. It gives the SDK an application-wide Context and
 * main-thread handler, and holds the analytics instance.
 */
public class MiteRexSdkApplication extends Application {
    private static MiteRexSdkApplication instance;
    /**
     * Created when the class loads and bound to the main looper, so it works even before onCreate.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private FirebaseAnalytics mFirebaseAnalytics;
    private String facebookAppId;

    /** The running application; null before onCreate. */
    public static MiteRexSdkApplication getMiteRexAppContext() {
        return instance;
    }

    /** A handler on the main thread. */
    public static Handler getHandler() {
        return handler;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the analytics instance is created, so code reached during the rest of
        // onCreate can already get the context.
        instance = this;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    /**
     * Sets the Facebook app id, which comes from the server, and initialises the Facebook SDK.
     * Called again on every config load: unless force is set, nothing is done when the SDK is
     * already initialised with the same id.
     */
    public void initFacebookSDK(String appId, boolean force) {
        // A null id always re-initialises, because it never counts as the same id.
        if (!force && FacebookSdk.isInitialized() && appId != null && appId.equals(facebookAppId)) {
            return;
        }
        MiteRexSDKDebug.log(this, "initFacebookSDK " + appId);
        // Stored before initialising, so the next call can compare against it.
        facebookAppId = appId;
        FacebookSdk.setApplicationId(appId);
        FacebookSdk.sdkInitialize(this);
    }

    public FirebaseAnalytics getmFirebaseAnalytics() {
        return mFirebaseAnalytics;
    }
}
