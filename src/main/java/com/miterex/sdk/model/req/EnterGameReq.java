/*
 * Builds an unsigned "log.enterGame" query reporting a character entering the game, along with
 * server, channel, device, app and OS details. Server id, channel and device id are captured in
 * the constructor. User name, app version and package name are read each time getQuery runs.
 */
package com.miterex.sdk.model.req;

import android.os.Build;

import com.miterex.sdk.MiteRexSDK;
import com.miterex.sdk.SDKVersion;
import com.miterex.sdk.internal.MiteRexSDKConfig;
import com.miterex.sdk.uisdk.helper.DeviceInfoHelper;
import com.miterex.sdk.utils.AppUtils;
import com.miterex.sdk.utils.CacheUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class EnterGameReq extends MiteRexReq {
    private String character;
    private String serverId;
    private String channel;
    private String deviceId;

    public EnterGameReq(String character) {
        super("log", "enterGame");
        this.character = character;
        // Reads the server id from the SDK singleton at construction time, so a later server
        // change does not reach this request.
        this.serverId = MiteRexSDK.getInstance().getServerID();
        this.channel = AppUtils.getChannel();
        this.deviceId = DeviceInfoHelper.getUniqueDeviceId();
    }

    @Override
    protected String getAuthCode() {
        return null;
    }

    @Override
    public String getQuery() throws UnsupportedEncodingException {
        return String.format("do=%s&appId=%s&userName=%s&character=%s&serverId=%s&channel=%s&deviceId=%s&SDKVersion=%s&GameVersion=%s&gamePackageName=%s&osType=%s&osVersion=%s",
                URLEncoder.encode(type + "." + method, "UTF-8"),
                URLEncoder.encode(MiteRexSDKConfig.APP_ID, "UTF-8"),
                URLEncoder.encode(CacheUtils.getMyID(), "UTF-8"),
                URLEncoder.encode(character, "UTF-8"),
                URLEncoder.encode(serverId, "UTF-8"),
                URLEncoder.encode(channel, "UTF-8"),
                URLEncoder.encode(deviceId, "UTF-8"),
                URLEncoder.encode(SDKVersion.BUILD_VERSION_CODE, "UTF-8"),
                URLEncoder.encode(AppUtils.getAppVersion(), "UTF-8"),
                URLEncoder.encode(AppUtils.getPackageName(), "UTF-8"),
                URLEncoder.encode("Android", "UTF-8"),
                URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8"));
    }

}
