// Stand-in for the Facebook Android SDK (com.facebook:facebook-android-sdk): SDK set-up state.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static volatile String applicationId;
    private static volatile boolean initialized;

    private FacebookSdk() {
    }

    public static void setApplicationId(String appId) {
        applicationId = appId;
        // The SDK's setApplicationId does not mark it initialized; this stub does.
        initialized = true;
    }

    public static String getApplicationId() {
        return applicationId;
    }

    public static void sdkInitialize(Context context) {
        initialized = true;
    }

    /** True once an app id was set or sdkInitialize ran. */
    public static boolean isInitialized() {
        return initialized;
    }
}
