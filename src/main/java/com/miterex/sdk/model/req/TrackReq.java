/*
 * Builds the unsigned log.track query describing the device: OS type, OS version, screen size and
 * language. A fixed type=get field ends the query, and no getExtendParam output is added.
 */
package com.miterex.sdk.model.req;

import com.miterex.sdk.internal.MiteRexSDKConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class TrackReq extends MiteRexReq {

    private String osType;
    private String osVersion;
    private String screenSize;
    private String language;

    public TrackReq(String osType, String osVersion, String screenSize, String language) {
        super("log", "track");
        this.osType = osType;
        this.osVersion = osVersion;
        this.screenSize = screenSize;
        this.language = language;
    }

    @Override
    protected String getAuthCode() {
        // getQuery never calls this method, so no authCode field is sent for this call.
        return "";
    }

    @Override
    public String getQuery() throws UnsupportedEncodingException {
        // Each of the four device fields is URL-encoded, so a screen size such as "1080 x 1920"
        // becomes 1080+x+1920. The trailing type=get is literal text, not a placeholder.
        return String.format(
                "do=%s&appId=%s&osType=%s&osVersion=%s&screenSize=%s&language=%s&type=get",
                URLEncoder.encode(type + "." + method, "UTF-8"),
                URLEncoder.encode(MiteRexSDKConfig.APP_ID, "UTF-8"),
                URLEncoder.encode(osType, "UTF-8"),
                URLEncoder.encode(osVersion, "UTF-8"),
                URLEncoder.encode(screenSize, "UTF-8"),
                URLEncoder.encode(language, "UTF-8"));
    }
}
