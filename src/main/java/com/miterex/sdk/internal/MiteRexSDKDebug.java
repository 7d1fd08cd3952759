package com.miterex.sdk.internal;

import android.util.Log;

import com.miterex.sdk.MiteRexSDK;

/**
 * Logging for the SDK. log and logMessage print only when debug is enabled through
 * MiteRexSDK.setDebug; errors and exceptions are always printed.
 */
public class MiteRexSDKDebug {
    private static final String TAG = "MiteRexSDK";

    public static void log(Object tag, String msg) {
        // Every debug log goes through the MiteRexSDK singleton to check the flag.
        if (MiteRexSDK.getInstance().isEnableDebug()) {
            // String.valueOf turns a null message into "null", because Log would throw on null.
            Log.d(getTag(tag), String.valueOf(msg));
        }
    }

    public static void error(Object tag, String msg) {
        Log.e(getTag(tag), String.valueOf(msg));
    }

    public static void logMessage(String msg) {
        if (MiteRexSDK.getInstance().isEnableDebug()) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void logExeption(Throwable throwable) {
        if (throwable != null) {
            // getMessage may be null; the stack trace is printed regardless.
            Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
        }
    }

    // tag is usually the caller's this, sometimes a String
    private static String getTag(Object tag) {
        if (tag == null) {
            return TAG;
        }
        if (tag instanceof String) {
            return (String) tag;
        }
        // anonymous classes have no simple name
        String name = tag.getClass().getSimpleName();
        return name.length() > 0 ? name : tag.getClass().getName();
    }
}
