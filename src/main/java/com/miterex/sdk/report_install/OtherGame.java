/*
 * Holds one package's install status and turns it into a JSON object. Callers set the flag and
 * date through the setters before toJsonObject reads them; until then it reports not installed
 * with an empty date.
 */
package com.miterex.sdk.report_install;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A game package the server asks about, with whether it is installed and since when (dd-MM-yyyy).
 */
public class OtherGame {
    private String packageName;
    private boolean install = false;
    private String date_install = "";

    public OtherGame(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setInstall(boolean install) {
        this.install = install;
    }

    public void setDate_install(String date_install) {
        this.date_install = date_install;
    }

    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("package", packageName);
            // The flag goes out as 1 or 0, not as a JSON boolean.
            jsonObject.put("install", install ? 1 : 0);
            jsonObject.put("date_install", date_install);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
