/*
 * Builds the unsigned log.record query for one event, described by a record type, an action name
 * and a data string. The device id comes from DeviceInfoHelper.getUniqueDeviceId rather than from
 * MiteRexSDKConfig. The query has no authCode field and no getExtendParam output.
 */
package com.miterex.sdk.model.req;

import com.miterex.sdk.internal.MiteRexSDKConfig;
import com.miterex.sdk.uisdk.helper.DeviceInfoHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class TrackRecordReq extends MiteRexReq {

    private String typeRecord;
    private String actionName;
    private String data;

    public TrackRecordReq(String typeRecord, String actionName, String data) {
        super("log", "record");
        this.typeRecord = typeRecord;
        this.actionName = actionName;
        this.data = data;
    }

    @Override
    protected String getAuthCode() {
        // getQuery never calls this method, so its result does not reach the request.
        return "";
    }

    @Override
    public String getQuery() throws UnsupportedEncodingException {
        // The query field named type carries typeRecord. The inherited type, log, appears only
        // inside do as log.record. Every value is URL-encoded, and a null argument makes
        // URLEncoder.encode throw NullPointerException.
        return String.format(
                "do=%s&type=%s&action=%s&appId=%s&deviceId=%s&data=%s",
                URLEncoder.encode(type + "." + method, "UTF-8"),
                URLEncoder.encode(typeRecord, "UTF-8"),
                URLEncoder.encode(actionName, "UTF-8"),
                URLEncoder.encode(MiteRexSDKConfig.APP_ID, "UTF-8"),
                URLEncoder.encode(DeviceInfoHelper.getUniqueDeviceId(), "UTF-8"),
                URLEncoder.encode(data, "UTF-8"));
    }
}
