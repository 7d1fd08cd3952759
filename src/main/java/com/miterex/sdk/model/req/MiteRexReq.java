/*
 * Shared base for the SDK's API requests. Each subclass fixes the API type and method in its
 * constructor, supplies getAuthCode (here always by passing an underscore-joined string to
 * getMd5), and builds its own query in getQuery. The base joins the pair into the do=type.method
 * action and hashes strings to lowercase hex MD5. It also assembles the language and JSON
 * device-log suffix that most subclasses append, and getDomain picks the server URL.
 */
package com.miterex.sdk.model.req;

import android.os.Build;

import com.miterex.sdk.MiteRexSDK;
import com.miterex.sdk.internal.MiteRexSDKConfig;
import com.miterex.sdk.internal.MiteRexSDKDebug;
import com.miterex.sdk.internal.ProductFlavors;
import com.miterex.sdk.uisdk.helper.DeviceInfoHelper;
import com.miterex.sdk.utils.AppUtils;
import com.miterex.sdk.utils.CacheUtils;
import com.miterex.sdk.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MiteRexReq {
    /**
     * This is the encoding passed to every URLEncoder.encode call in the subclasses.
     */
    public static final String CHARSET = "UTF-8";
    protected String type;
    protected String method;
    public MiteRexReq(String type, String method){
        this.type = type;
        this.method = method;
    }

    /**
     * getMd5 use when request auth code
     * @return MD5 code hash of string params
     * @param s
     */
    protected String getMd5(String s){
        MiteRexSDKDebug.log(this,"getMD5");
        return md5(s);
    }
    private String md5(final String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance("MD5");
            digest.reset();
            digest.update(s.getBytes());
            byte[] hash = digest.digest();
            int len = hash.length;
            // The digest is written as two hex digits per byte, so the 16 MD5 bytes give a
            // 32-character string.
            StringBuilder sb = new StringBuilder(len << 1);
            for (int i = 0; i < len; i++) {
                // Masking before the shift keeps the sign bit out: byte 0xFF masks to 0xF0, which
                // shifts to 15 and gives 'f'. Byte 0x3A gives '3' then 'a'.
                sb.append(Character.forDigit((hash[i] & 0xf0) >> 4, 16));
                sb.append(Character.forDigit(hash[i] & 0x0f, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // This is reached only when MD5 is unavailable, and callers then get null instead of a
        // hash.
        return null;
    }

    /**
     * getLogParam build the device and app info param sent with requests.
     * @return {@link String} json log param
     */
    protected String getLogParam(){
        try {
            JSONObject log = new JSONObject();
            log.put("OSType", "Android");
            log.put("OSVersion", Build.VERSION.RELEASE);
            log.put("channel", AppUtils.getChannel());
            log.put("packageName", AppUtils.getPackageName());
            log.put("advertisingIdClient", CacheUtils.getAdvID_MREQ());
            log.put("GameVersion", AppUtils.getAppCodeVersion());

            // UTM fields are added only when the cache holds a non-empty value, so absent ones are
            // left out of the JSON rather than sent empty.
            if (!Utils.isEmpty(CacheUtils.getUTMMedium())) {
                log.put("utmMedium", CacheUtils.getUTMMedium());
            }
            if (!Utils.isEmpty(CacheUtils.getUTMCampaign())) {
                log.put("utmCampaign", CacheUtils.getUTMCampaign());
            }
            if (!Utils.isEmpty(CacheUtils.getUTMContent())) {
                log.put("utmContent", CacheUtils.getUTMContent());
            }
            if (!Utils.isEmpty(CacheUtils.getUTMTerm())) {
                log.put("utmTerm", CacheUtils.getUTMTerm());
            }
            // The channel is reported twice: always as channel, and also as utmSource when it is
            // non-empty.
            if (!Utils.isEmpty(AppUtils.getChannel())) {
                log.put("utmSource", AppUtils.getChannel());
            }
            log.put("uniqueDevice", DeviceInfoHelper.getUniqueDeviceId());
            return log.toString();
        } catch (JSONException e) {
            MiteRexSDKDebug.error(this, "Could not log param error:" + e.getMessage());
            MiteRexSDKDebug.logExeption(e);
        }
        // A JSON failure yields an empty string, so the log parameter is then sent with an empty
        // value.
        return "";
    }

    /**
     * getExtendParam build request language & request log then add this to request query
     * @return request string query
     */
    protected String getExtendParam(){
        try {
            String language = CacheUtils.getLanguage();
            // my_MM is shortened to my; every other code passes through unchanged.
            if (language.equals("my_MM")) {
                language = "my";
            } else if (language.equals("en")) {
                language = "en";
            }
            // Debug mode overrides whatever language was cached and forces en.
            if (MiteRexSDK.getInstance().isEnableDebug()) {
                language = "en";
            }
            // The result begins with '&' so that subclasses can append it right after their own
            // parameters, giving &language=my&log= followed by the percent-encoded JSON.
            return String.format("&language=%s&log=%s",
                    URLEncoder.encode(language, CHARSET),
                    URLEncoder.encode(getLogParam(), CHARSET));
        } catch (UnsupportedEncodingException e) {
            MiteRexSDKDebug.error(this,"Could not encode log param with exception:"+e.getMessage());
            MiteRexSDKDebug.logExeption(e);
            e.printStackTrace();
        }
        return "";
    }

    /**
     * getAuthCode auth code from MiteRex
     * @return MD5 code of request params
     */
    protected abstract String getAuthCode();

    /**
     * getDomain get domain for request
     * @return current domain
     */
    public String getDomain(){
        // An empty configured domain falls back to the production URL. Subclass toString methods
        // instead prefix MITEREX_DOMAIN as it stands, without this fallback.
        if(Utils.isEmpty(MiteRexSDKConfig.MITEREX_DOMAIN)){
             return ProductFlavors.PRODUCTION.getUrl();
        }else {
            return MiteRexSDKConfig.MITEREX_DOMAIN;
        }
    }
    /**
     * getQuery Build query request
     * @return request query
     */
    public abstract String getQuery() throws UnsupportedEncodingException;
}
