/*
 * Parses a wallet top-up response into money, wallet coins and package coins. Values are read
 * whenever a result object exists, without checking returnCode; missing keys leave them at 0.
 */
package com.miterex.sdk.model.res;

import org.json.JSONException;

public class PaymentChargeWalletRes extends MiteRexRes {
	private double money;
	private int walletCoin;
	private int packageCoin;

	public PaymentChargeWalletRes(String jsonString) throws JSONException {
		super(jsonString);
		if (result != null) {
			if (result.has("walletCoin")) {
				walletCoin =result.optInt("walletCoin");
			}
			if (result.has("packageCoin")) {
				packageCoin =result.optInt("packageCoin");
			}
			
			if (result.has("money")) {
				money =result.optDouble("money");
			}
			
		}
	}

	public double getMoney() {
		return money;
	}

	public int getWalletCoin() {
		return walletCoin;
	}

	public int getPackageCoin() {
		return packageCoin;
	}

}
