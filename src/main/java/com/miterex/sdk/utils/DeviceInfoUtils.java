/*
 * Builds URL query fragments of the form key=value that describe the device, OS, network, app and
 * SDK, with each value passed through URLEncoder as UTF-8. Values come from android.os.Build, from
 * system services reached through the SDK's application context, or from AppUtils. Most getters
 * log any exception through MiteRexSDKDebug and return an empty string, so a caller joining the
 * fragments must allow for empty entries. No state is kept, and each call reads its source again.
 * getDeviceSize is the one getter that returns several pairs, already joined with '&'.
 */
package com.miterex.sdk.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.miterex.sdk.MiteRexSdkApplication;
import com.miterex.sdk.SDKVersion;
import com.miterex.sdk.internal.MiteRexSDKDebug;
import com.miterex.sdk.uisdk.helper.DeviceInfoHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class DeviceInfoUtils {

    /**
     * This fragment is a constant, "osType=Android", and needs no encoding.
     */
    public static String getOSType() {
        return String.format("osType=%s", "Android");
    }

    public static String getOSVersion() throws UnsupportedEncodingException {
        String result;
        try {
            // Example: a release of "9" becomes "Android 9", which encodes to "Android+9" because
            // URLEncoder turns spaces into '+'.
            result = String.format("osVersion=%s", URLEncoder.encode("Android " + Build.VERSION.RELEASE, "UTF-8"));
        } catch (Exception exp) {
            MiteRexSDKDebug.logMessage(exp.getMessage());
            result = "";
        }
        return result;
    }

    public static String getIMEI() throws UnsupportedEncodingException {
        String result;
        try {
            TelephonyManager telephonyManager = ((TelephonyManager) MiteRexSdkApplication.getMiteRexAppContext().getSystemService(Context.TELEPHONY_SERVICE));
            // A missing phone-state permission raises SecurityException, and a null id makes
            // URLEncoder.encode throw; the catch turns both into "".
            result = String.format("IMEI=%s", URLEncoder.encode(telephonyManager.getDeviceId(), "UTF-8"));
        } catch (Exception exp) {
            MiteRexSDKDebug.logMessage(exp.getMessage());
            result = "";
        }
        return result;
    }

    public static String getMac() throws UnsupportedEncodingException {
        String result;
        try {
            WifiManager wifiManager = (WifiManager) MiteRexSdkApplication.getMiteRexAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wInfo = wifiManager.getConnectionInfo();
            String macAddress = wInfo.getMacAddress();
            // A null address returns "" without logging, unlike the exception path.
            if (macAddress == null) {
                result = "";
            } else {
                // Colons are removed before encoding, so "aa:bb:cc:11:22:33" is sent as
                // "aabbcc112233".
                macAddress = macAddress.replace(":", "");
                result = String.format("MACAddress=%s", URLEncoder.encode(macAddress, "UTF-8"));
            }
        } catch (Exception exp) {
            MiteRexSDKDebug.logMessage(exp.getMessage());
            result = "";
        }
        return result;
    }

    public static String getManufacturer() throws UnsupportedEncodingException {
        String result;
        try {
            result = String.format("manufacturer=%s", URLEncoder.encode(android.os.Build.MANUFACTURER, "UTF-8"));
        } catch (Exception exp) {
            MiteRexSDKDebug.logMessage(exp.getMessage());
            result = "";
        }
        return result;
    }

    public static String getModel() throws UnsupportedEncodingException {
        String result;
        try {
            result = String.format("model=%s", URLEncoder.encode(android.os.Build.MODEL, "UTF-8"));
        } catch (Exception exp) {
            MiteRexSDKDebug.logMessage(exp.getMessage());
            result = "";
        }
        return result;
    }

    public static String getHardware() throws UnsupportedEncodingException {
        String result;
        try {
            result = String.format("hardware=%s", URLEncoder.encode(android.os.Build.HARDWARE, "UTF-8"));
        } catch (Exception exp) {
            MiteRexSDKDebug.logMessage(exp.getMessage());
            result = "";
        }
        return result;
    }

    public static String getBoard() throws UnsupportedEncodingException {
        String result;
        try {
            result = String.format("board=%s", URLEncoder.encode(android.os.Build.BOARD, "UTF-8"));
        } catch (Exception exp) {
            MiteRexSDKDebug.logMessage(exp.getMessage());
            result = "";
        }
        return result;
    }

    public static String getDevice() throws UnsupportedEncodingException {
        String result;
        try {
            // The "device" value is not Build.DEVICE but the id from
            // DeviceInfoHelper.getUniqueDeviceId().
            result = String.format("device=%s", URLEncoder.encode(DeviceInfoHelper.getUniqueDeviceId(), "UTF-8"));
        } catch (Exception exp) {
            MiteRexSDKDebug.logMessage(exp.getMessage());
            result = "";
        }
        return result;
    }

    public static String getBrand() throws UnsupportedEncodingException {
        String result;
        try {
            result = String.format("brand=%s", URLEncoder.encode(android.os.Build.BRAND, "UTF-8"));
        } catch (Exception exp) {
            MiteRexSDKDebug.logMessage(exp.getMessage());
            result = "";
        }
        return result;
    }

    /**
     * Only a non-empty total is sent, under the key "ram"; "" is returned when the value is empty
     * or reading it fails.
     */
    public static String getRam() throws UnsupportedEncodingException {
        try {
            String totalRAM = AppUtils.getTotalRAM();
            if (!Utils.isEmpty(totalRAM)) {
                return String.format("ram=%s", URLEncoder.encode(totalRAM, "UTF-8"));
            }

        } catch (Exception e) {
            MiteRexSDKDebug.logMessage(e.getMessage());
        }
        return "";
    }

    public static String getNetworkProvider() throws UnsupportedEncodingException {
        String result;
        try {
            TelephonyManager telephonyManager = ((TelephonyManager) MiteRexSdkApplication.getMiteRexAppContext().getSystemService(Context.TELEPHONY_SERVICE));
            // There is no emptiness check here, so an empty operator name, as when no SIM is
            // present, still gives "networkProvider=" rather than "".
            result = String.format("networkProvider=%s", URLEncoder.encode(telephonyManager.getNetworkOperatorName(), "UTF-8"));
        } catch (Exception exp) {
            MiteRexSDKDebug.logMessage(exp.getMessage());
            result = "";
        }
        return result;
    }

    public static String getPhoneType() throws UnsupportedEncodingException {
        String result;
        try {
            TelephonyManager telephonyManager = ((TelephonyManager) MiteRexSdkApplication.getMiteRexAppContext().getSystemService(Context.TELEPHONY_SERVICE));
            // The type is sent as its int constant in decimal; for example,
            // TelephonyManager.PHONE_TYPE_GSM is 1, which gives "phoneType=1".
            result = String.format("phoneType=%s", URLEncoder.encode(String.valueOf(telephonyManager.getPhoneType()), "UTF-8"));
        } catch (Exception exp) {
            MiteRexSDKDebug.logMessage(exp.getMessage());
            result = "";
        }
        return result;
    }

    public static String getKernel() throws UnsupportedEncodingException {
        String result;
        try {
            // The JVM property "os.version" carries the kernel version string; if it were absent,
            // encode would get null and the method would return "".
            result = String.format("kernel=%s", URLEncoder.encode(System.getProperty("os.version"), "UTF-8"));
        } catch (Exception exp) {
            MiteRexSDKDebug.logMessage(exp.getMessage());
            result = "";
        }
        return result;
    }

    public static String getAdvID(final Context context) {
        // The id is queried but not returned; callers always get an empty string.
        try {
            // getAdvertisingIdInfo blocks on a call to Google Play services, so this method should
            // run off the main thread; the caught exceptions are printed to the stack trace, not
            // sent to MiteRexSDKDebug.
            AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getOpengl() throws UnsupportedEncodingException {
        String result;
        try {
            ActivityManager am = (ActivityManager) MiteRexSdkApplication.getMiteRexAppContext().getSystemService(Context.ACTIVITY_SERVICE);
            ConfigurationInfo info = am.getDeviceConfigurationInfo();
            // getGlEsVersion returns text such as "3.0", which gives "openGL=3.0".
            result = String.format("openGL=%s", URLEncoder.encode(info.getGlEsVersion(), "UTF-8"));
        } catch (Exception exp) {
            MiteRexSDKDebug.logMessage(exp.getMessage());
            result = "";
        }
        return result;
    }

    public static String getSoftwardVersion() throws UnsupportedEncodingException {
        String result;
        try {
            TelephonyManager telephonyManager = ((TelephonyManager) MiteRexSdkApplication.getMiteRexAppContext().getSystemService(Context.TELEPHONY_SERVICE));
            // getDeviceSoftwareVersion can return null, and encode then throws, so the method
            // returns "".
            result = String.format("softwareVersion=%s", URLEncoder.encode(telephonyManager.getDeviceSoftwareVersion(), "UTF-8"));
        } catch (Exception exp) {
            MiteRexSDKDebug.logMessage(exp.getMessage());
            result = "";
        }
        return result;
    }

    public static String getDeviceSize() throws UnsupportedEncodingException {
        String result;
        try {
            DisplayMetrics dm = MiteRexSdkApplication.getMiteRexAppContext().getResources().getDisplayMetrics();

            // The int pixel count is divided by the float dpi, giving inches. Example: 1080 px at
            // 420 dpi is 2.571 in, and 1920 px at 420 dpi is 4.571 in, so the diagonal is
            // sqrt(6.61 + 20.90), about 5.245 in.
            double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
            double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
            double screenInches = Math.sqrt(x + y);

            // The five pairs are joined with '&', so the result can be appended to a query as one
            // unit. The diagonal keeps the full double text, for example "5.2449...".
            result = String.format("diagonal=%s&width=%s&height=%s&density=%s&dpi=%s",
                    URLEncoder.encode(String.valueOf(screenInches), "UTF-8"),
                    URLEncoder.encode(String.valueOf(dm.widthPixels), "UTF-8"),
                    URLEncoder.encode(String.valueOf(dm.heightPixels), "UTF-8"),
                    URLEncoder.encode(String.valueOf(dm.density), "UTF-8"),
                    URLEncoder.encode(String.valueOf(dm.densityDpi), "UTF-8"));

        } catch (Exception exp) {
            MiteRexSDKDebug.logMessage(exp.getMessage());
            result = "";
        }
        return result;
    }

    public static String getCpu() throws UnsupportedEncodingException {
        String result;
        try {
            // Build.CPU_ABI is the primary ABI name, for example "arm64-v8a".
            result = String.format("cpu=%s", URLEncoder.encode(Build.CPU_ABI, "UTF-8"));
        } catch (Exception exp) {
            MiteRexSDKDebug.logMessage(exp.getMessage());
            result = "";
        }
        return result;
    }

    public static String getChannel() throws UnsupportedEncodingException {
        // Unlike most getters here, this one has no catch, so any exception from
        // AppUtils.getChannel, or from encoding a null channel, reaches the caller.
        return String.format("channel=%s", URLEncoder.encode(AppUtils.getChannel(), "UTF-8"));
    }

    public static String getPackageName() throws UnsupportedEncodingException {
        String packageName = AppUtils.getPackageName();
        // An empty package name gives "" rather than "gamePackageName=".
        return !Utils.isEmpty(packageName) ?
                String.format("gamePackageName=%s", URLEncoder.encode(packageName, "UTF-8")) : "";
    }

    public static String getAppVersion() throws UnsupportedEncodingException {
        String appVersionName = AppUtils.getAppVersion();
        // The key is spelled "GameVersion", with a capital G; any reader of this query has to use
        // the same spelling.
        return !Utils.isEmpty(appVersionName) ?
                String.format("GameVersion=%s", URLEncoder.encode(appVersionName, "UTF-8")) : "";
    }

    public static String getVersionSDK() throws UnsupportedEncodingException {
        return String.format("SDKVersion=%s", URLEncoder.encode(SDKVersion.BUILD_VERSION_CODE, "UTF-8"));
    }

    public static String getNetworkConnection() throws UnsupportedEncodingException {
        // "unknow" stays in place if any step throws, for example when getNetworkInfo returns null
        // on a device that lacks that radio, and the pair is still returned.
        String connection = "unknow";
        try {
            ConnectivityManager connManager = (ConnectivityManager) MiteRexSdkApplication.getMiteRexAppContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mMobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            // isConnected() reports the network that carries traffic now, not one that could be used.
            if (mWifi.isConnected()) {
                connection = "Wifi";
            } else if (mMobile.isConnected()) {
                connection = "Mobile";
            } else {
                connection = "NoInternet";
            }
        } catch (Exception e) {

        }

        // On every path that reaches this line the method returns a non-empty pair, unlike most
        // getters in this class.
        return String.format("networkConnection=%s", URLEncoder.encode(connection, "UTF-8"));
    }

}
