/*
 * Builds the unsigned "log.submit" tracking query, which is sent to its own domain rather than the
 * configured one. It carries the app id, an optional business query, a long run of DeviceInfoUtils
 * values and CacheUtils.getAdvID(). setBusinessReq must be called before getQuery for the business
 * parameters to appear.
 */
package com.miterex.sdk.model.req;

import com.miterex.sdk.internal.MiteRexSDKConfig;
import com.miterex.sdk.utils.CacheUtils;
import com.miterex.sdk.utils.DeviceInfoUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class LogSubmitReq extends MiteRexReq {
    private BusinessReq businessReq;

    public LogSubmitReq() {
        super("log", "submit");
    }


    /**
     * Optional; passing null leaves the business part of the query empty.
     */
    public void setBusinessReq(BusinessReq businessReq) {
        this.businessReq = businessReq;
    }

    @Override
    protected String getAuthCode() {
        return "";
    }

    /**
     * Returns "" when no business request is set; otherwise delegates to its getQuery, and any
     * UnsupportedEncodingException propagates.
     */
    private String getQueryBusinessModel() throws UnsupportedEncodingException {
        String query = "";
        if (businessReq != null) {
            query = businessReq.getQuery();
        }
        return query;
    }

    @Override
    public String getDomain() {
        return "https://tracking.example/tracking.php";
    }

    @Override
    public String getQuery() throws UnsupportedEncodingException {
        String query = String.format("do=%s&appId=%s",
                URLEncoder.encode(type + "." + method, "UTF-8"),
                URLEncoder.encode(MiteRexSDKConfig.APP_ID, "UTF-8"));
        // Device values are inserted verbatim and joined with "&", without encoding here. The
        // order of the getter calls fixes the order of the parameters. getExtendParam is
        // concatenated straight after the CacheUtils value.
        query = query + "&" + getQueryBusinessModel() +
                DeviceInfoUtils.getOSType() + "&" +
                DeviceInfoUtils.getOSVersion() + "&" +
                DeviceInfoUtils.getIMEI() + "&" +
                DeviceInfoUtils.getMac() + "&" +
                DeviceInfoUtils.getManufacturer() + "&" +
                DeviceInfoUtils.getModel() + "&" +
                DeviceInfoUtils.getHardware() + "&" +
                DeviceInfoUtils.getBoard() + "&" +
                DeviceInfoUtils.getDevice() + "&" +
                DeviceInfoUtils.getBrand() + "&" +
                DeviceInfoUtils.getRam() + "&" +
                DeviceInfoUtils.getNetworkProvider() + "&" +
                DeviceInfoUtils.getPhoneType() + "&" +
                DeviceInfoUtils.getKernel() + "&" +
                DeviceInfoUtils.getOpengl() + "&" +
                DeviceInfoUtils.getSoftwardVersion() + "&" +
                DeviceInfoUtils.getDeviceSize() + "&" +
                DeviceInfoUtils.getChannel() + "&"
                + DeviceInfoUtils.getPackageName() + "&" +
                DeviceInfoUtils.getAppVersion() + "&" +
                DeviceInfoUtils.getVersionSDK() + "&" +
                DeviceInfoUtils.getNetworkConnection() + "&" +
                DeviceInfoUtils.getCpu() + "&" +
                CacheUtils.getAdvID()
                + getExtendParam();
        return query;
    }
}
