package com.miterex.sdk.model.res;

import com.miterex.sdk.internal.MiteRexSDKDebug;
import com.miterex.sdk.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * explain : this class has info of user after log in
 *  use : parser user info json to User info class
 */
public class UserInfo {


    /**
     * Stays an empty object when the constructor gets an empty string or the text fails to parse,
     * so toString gives "{}" and setters start from nothing.
     */
    private JSONObject jsonData = new JSONObject();

    private String userName = "";
    private String email = "";
    private String birthDay = "";
    private String realName = "";
    private int gender;
    private String type = "";
    private String phone = "";
    private String addr = "";
    private String phoneBill = "";
    private int active;


    /**
     * Each field keeps its default ("" or 0) when its key is absent; a parse failure is logged and
     * leaves the object holding those defaults.
     */
    public UserInfo(String jsonString) {
        if (!Utils.isEmpty(jsonString)) {
            try {
                jsonData = new JSONObject(jsonString);
                //check and parse user name
                if (jsonData.has("userName")) {
                    userName = jsonData.optString("userName");
                }

                //check and parse email;
                if (jsonData.has("email")) {
                    email = jsonData.optString("email");
                }

                //check and parse birth day
                if (jsonData.has("birthday")) {
                    birthDay = jsonData.optString("birthday");
                }

                //check real name
                if (jsonData.has("name")) {
                    realName = jsonData.optString("name");
                }
                //check gender
                if (jsonData.has("gender")) {
                    // A non-numeric "gender" value gives 0 through optInt rather than an error.
                    gender = jsonData.optInt("gender");
                }

                //check is active
                if (jsonData.has("active")) {
                    // Only the value 1 counts as active in isActive; a missing or non-numeric
                    // "active" gives 0.
                    active = jsonData.optInt("active");
                }

                /*
                    == == Phone Bill == ==
                 */
                //check type phone bill
                if (jsonData.has("type")) {
                    type = jsonData.optString("type");
                }

                //check phone
                if (jsonData.has("phone")) {
                    phone = jsonData.optString("phone");
                }

                //check address
                if (jsonData.has("address")) {
                    addr = jsonData.optString("address");
                }

                //check phone bill
                if (jsonData.has("phoneBill")) {
                    phoneBill = jsonData.optString("phoneBill");
                }


            } catch (Exception exp) {
                MiteRexSDKDebug.logExeption(exp);
            }
        }
    }


    @Override
    public String toString() {
        // Returns the JSON as first parsed plus any later setter writes, not a rebuild from the
        // fields.
        return jsonData.toString();
    }


    /**
     * return userID
     */
    public String getUserID() {
        // The user ID is the "userName" value; no separate id key is read.
        return userName;
    }

    /**
     * return status of user
     */
    public boolean isActive() {
        return active == 1;
    }

    /**
     * set user to active
     */
    public void setActive() throws JSONException {
        this.active = 1;
        // Written back as the string "1" while the parser reads it with optInt, which still turns
        // that string into 1 on a re-parse.
        jsonData.put("active",Integer.toString(active));
    }

    /**
     * set user address
     */
    public void setAddr(String addr ) throws JSONException {
        this.addr = addr;
        // Putting null removes the "address" key from the JSON, while the field holds null and
        // getAddr then returns "".
        jsonData.put("address",addr);
    }

    /**
     * return address of user
     */
    public String getAddr() {
        // The field can be null only through setAddr, since parsing always leaves a string.
        return addr != null?addr:"";
    }

    /**
     * set user phone
     */
    public void setPhone(String phone ) throws JSONException {
        this.phone = phone;
        jsonData.put("phone",phone);

    }

    /**
     * return phone
     */
    public String getPhone() {
        return phone != null?phone:"";
    }

    /**
     * set user Email
     */
    public void setEmail(String email ) throws JSONException {
        this.email = email;
        jsonData.put("email",email);
    }

    /**
     * return email
     */
    public String getEmail() {
        return email != null?email:"";
    }

    /**
     * set user birthday
     */
    public void setBirthDay(String birthDay ) throws JSONException {
        this.birthDay = birthDay;
        jsonData.put("birthday",birthDay);
    }

    /**
     * set Real name
     */
    public void setName(String name) throws JSONException
    {
        this.realName = name;
        jsonData.put("name",name);
    }

    /**
     * return name of user
     */
    public String getName() {
        return realName != null?realName:"";
    }

    /**
     * return birthday of user
     */
    public String getBirthDay() {
        return birthDay != null?birthDay:"";
    }


    /**
     *  return phone bill info of user
     */
    public String getPhoneBillInfo() {
        // Empty and null both come back as "".
        return !Utils.isEmpty(phoneBill) ? phoneBill  : "";
    }

}
