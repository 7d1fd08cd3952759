package com.miterex.sdk.uisdk.helper;

import android.provider.Settings;

import com.miterex.sdk.MiteRexSdkApplication;
import com.miterex.sdk.internal.MiteRexSDKDebug;

/**
 * Static helpers for reading device identifiers through the SDK's application context.
 */
public class DeviceInfoHelper {

    /**
     * Get unique device ID
     * @return the device's ANDROID_ID, or an empty string on failure
     */
    public static String getUniqueDeviceId() {
        // Stays empty if the lookup throws, so callers must handle an empty string as well as a
        // null from the settings provider.
        String deviceUuid = "";
        try {
            deviceUuid = Settings.Secure.getString(MiteRexSdkApplication.getMiteRexAppContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception exp) {
            MiteRexSDKDebug.logExeption(exp);
        }

        return deviceUuid;
    }
}
