/*
 * Reads the phone and type from the result object of a phone-verify response, after the parent
 * constructor has parsed the text.
 */
package com.miterex.sdk.model.res;

import org.json.JSONException;

/**
 * explain : json when verify phone
 *
 */
public class VerifyPhoneRes extends MiteRexRes {

    private String phone;
    private String type;
    /**
     *  json:{err_id, err_msg, result:{
     *             "phone",
     *             "type"
     *                  }}
     */
    public VerifyPhoneRes(String jsonString) throws JSONException {
        super(jsonString);
        // Both fields stay null when the call failed or a key is missing, and the getters then
        // return null, not an empty string.
        if(isSuccess())
        {
            if (result.has("phone")) {
                phone = result.optString("phone");
            }

            if (result.has("type")) {
                type = result.optString("type");
            }
        }
    }

    /**
     * return phone
     * */
    public String getPhone() {
        return phone;
    }

    /**
     * return type
     * */
    public String getType() {
        return type;
    }

}
