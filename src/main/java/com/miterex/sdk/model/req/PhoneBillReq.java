/*
 * Builds the phoneBill.register request, which carries a phone number and a registration type for
 * a session token, with an optional role id. The auth code covers the phone number and the
 * registration type.
 */
package com.miterex.sdk.model.req;

import com.miterex.sdk.internal.MiteRexSDKConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PhoneBillReq extends MiteRexReq {
    private String token;
    private String phone;
    /**
     * This holds the constructor's type argument, because the inherited type field already holds
     * the API type phoneBill.
     */
    private String typeReg;
    private String roleID;
    public PhoneBillReq(String token, String phone, String type,String roleID) {
        super("phoneBill", "register");
        this.token = token;
        this.phone = phone;
        this.typeReg = type;
        this.roleID = roleID;
    }

    @Override
    protected String getAuthCode() {
        return super.getMd5(type + "_" + method + "_" + MiteRexSDKConfig.SECRET_KEY + "_" + MiteRexSDKConfig.APP_ID
                + "_" + phone + "_" + typeReg);
    }

    @Override
    public String getQuery() throws UnsupportedEncodingException {
        // The type parameter carries typeReg, not the API type, which goes into do instead. A null
        // roleID is sent empty.
        return String.format("do=%s&authCode=%s&appId=%s&token=%s&phone=%s&type=%s&roleID=%s%s",
                URLEncoder.encode( type + "." + method, CHARSET),
                URLEncoder.encode(getAuthCode(), CHARSET),
                URLEncoder.encode(MiteRexSDKConfig.APP_ID, CHARSET),
                URLEncoder.encode(token, CHARSET),
                URLEncoder.encode(phone, CHARSET),
                URLEncoder.encode(typeReg, CHARSET),
                URLEncoder.encode((roleID == null? "" : roleID), CHARSET),
                getExtendParam());
    }
}
