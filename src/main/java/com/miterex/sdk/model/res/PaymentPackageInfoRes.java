/*
 * Parses a payment package description into id, name, price, required wallet coins and
 * description. Fields start as empty strings or 0 and are overwritten only on success for keys
 * that are present, so the getters never return null.
 */
package com.miterex.sdk.model.res;

import java.io.Serializable;

import org.json.JSONException;

public class PaymentPackageInfoRes extends MiteRexRes implements Serializable {


    String packageId = "";
    String packageName= "";
    int packagePrice=0;
    int walletCoin=0;
    String descriptTion="";

    public PaymentPackageInfoRes(String jsonString) throws JSONException {
        super(jsonString);
        if (isSuccess()) {
            if (result.has("id")) {
                packageId =result.optString("id");
            }
            if (result.has("name")) {
                packageName =result.optString("name");
            }
            if (result.has("price")) {
                packagePrice =result.optInt("price");
            }

            // walletCoin holds the response's requireWalletCoin, the coins the package needs, not
            // a wallet balance.
            if (result.has("requireWalletCoin")) {
                walletCoin =result.optInt("requireWalletCoin");
            }

            if (result.has("description")) {
                descriptTion =result.optString("description");
            }
        }

    }

    public String getPackageId() {
        return packageId;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getPackagePrice() {
        return packagePrice;
    }

    public int getWalletCoin() {
        return walletCoin;
    }

    public String getDescriptTion() {
        return descriptTion;
    }
}
