/*
 * Holds process-wide SDK settings. A static initializer loads the secret key and app ID from
 * manifest meta-data and makes sure a device UUID is cached the first time the class is used.
 * setEnv picks the API base URL. A missing key only logs an error, so later code may see an empty
 * value.
 */
package com.miterex.sdk.internal;

import android.util.Log;

import com.miterex.sdk.utils.AppUtils;
import com.miterex.sdk.utils.CacheUtils;
import com.miterex.sdk.utils.Utils;

import java.util.UUID;

public class MiteRexSDKConfig {


    private static final String MITEREX_SDK_SECCRET_PROPERTY_NAME ="com.miterex.sdk.secretKey";
    private static final String MITEREX_SDK_APP_ID_PROPERTY_NAME= "com.miterex.sdk.appId";
    public static String SECRET_KEY="";
    public static String APP_ID="";
    public static String MITEREX_DOMAIN;
    private static final String TAG = "MiteRexSDK";

    static{
        SECRET_KEY = AppUtils.getMetaDataByKey(MITEREX_SDK_SECCRET_PROPERTY_NAME);
        APP_ID =AppUtils.getMetaDataByKey(MITEREX_SDK_APP_ID_PROPERTY_NAME);
        if(Utils.isEmpty(SECRET_KEY)){
            Log.e(TAG,"secret key can not empty");
        }

        if(Utils.isEmpty(APP_ID)){
            Log.e(TAG,"app id key can not empty");
        }

        MiteRexSDKConfig.initDeviceID();
    }

    /**
     * Creates a random UUID only when none is cached, then returns the cached one, so repeated
     * calls return the same ID.
     */
    public static String initDeviceID() {


        if (Utils.isEmpty(CacheUtils.getUUID())) {
            String id = UUID.randomUUID().toString();
            CacheUtils.setUUID(id);
        }
        return CacheUtils.getUUID();
    }


    /**
     * A null env selects production. MITEREX_DOMAIN stays null until this method is called.
     */
    public static void setEnv(ProductFlavors env) {

        if(env==null){
            MITEREX_DOMAIN = ProductFlavors.PRODUCTION.getUrl();
            return;
        }

        // Each non-null flavor maps to its own URL.
        if( env == ProductFlavors.PRODUCTION){
            MITEREX_DOMAIN = ProductFlavors.PRODUCTION.getUrl();
        }else  {
            if( env == ProductFlavors.STAGING){
                MITEREX_DOMAIN = ProductFlavors.STAGING.getUrl();
            }
        }

        if(env == ProductFlavors.DEVELOPMENT){
            MITEREX_DOMAIN = ProductFlavors.DEVELOPMENT.getUrl();
        }
    }

    /**
     * Reads a separate cache slot; when it is empty, it is filled with the UUID from initDeviceID,
     * so both slots then hold the same value.
     */
    public static String getDeviceID() {
        String deviceId = CacheUtils.getDeviceID();
        if(Utils.isEmpty(deviceId)){
            deviceId =  initDeviceID();
            CacheUtils.setDeviceId(deviceId);
        }
        return deviceId;
    }

}
