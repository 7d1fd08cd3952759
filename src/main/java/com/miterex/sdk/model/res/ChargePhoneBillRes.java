/*
 * Parses the result of a phone-bill charge into wallet and game coin balances, the charged amount
 * and the package price. All four are ints, set only on success for keys that are present, and
 * otherwise left at 0.
 */
package com.miterex.sdk.model.res;

import org.json.JSONException;

public class ChargePhoneBillRes extends MiteRexRes {
	private int walletCoin;
	private int gameCoin;
	private int amount;
	private int packagePrice;

	public ChargePhoneBillRes(String jsonString) throws JSONException {
		super(jsonString);
		if (isSuccess()) {
			if (result.has("walletCoin")) {
				walletCoin =result.optInt("walletCoin");
			}
			if (result.has("gameCoin")) {
				gameCoin =result.optInt("gameCoin");
			}
			if (result.has("amount")) {
				amount =result.optInt("amount");
			}
			if (result.has("packagePrice")) {
				packagePrice =result.optInt("packagePrice");
			}

		}
	}

	public int getWalletCoin() {
		return walletCoin;
	}

	public int getGameCoin() {
		return gameCoin;
	}

	public int getAmount() {
		return amount;
	}

	public int getPackagePrice() {
		return packagePrice;
	}
}
