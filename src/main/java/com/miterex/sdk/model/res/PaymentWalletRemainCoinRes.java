/*
 * Parses the remaining wallet coin balance without a key check, so a missing walletCoin gives 0,
 * as does a failed response.
 */
package com.miterex.sdk.model.res;

import java.io.Serializable;

import org.json.JSONException;

public class PaymentWalletRemainCoinRes extends MiteRexRes implements Serializable{

    private int walletCoin;


    public PaymentWalletRemainCoinRes(String jsonString) throws JSONException {
        super(jsonString);

        if (isSuccess()){
           walletCoin = result.optInt("walletCoin");
        }
    }

    public int getWalletCoin() {
        return walletCoin;
    }
}
