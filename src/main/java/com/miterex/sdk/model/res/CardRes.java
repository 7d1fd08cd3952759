/*
 * Parses a card top-up response into coin balances and a money amount. Values are set only on
 * success and only for keys that are present, so a failed response leaves them all at 0.
 */
package com.miterex.sdk.model.res;

import org.json.JSONException;

public class CardRes extends MiteRexRes {
	private int walletCoin;
	private int gameCoin;
	private int totalWalletCoin;
	private double money;

	/**
	 * money is read as a double, but the coin counts go through optInt, which truncates a
	 * fractional value: 12.7 becomes 12.
	 */
	public CardRes(String jsonString) throws JSONException {
		super(jsonString);
		if (isSuccess()) {
			if (result.has("walletCoin")){
				walletCoin =result.optInt("walletCoin");
			}
			if (result.has("gameCoin")){
				gameCoin = result.optInt("gameCoin");
			}
			if (result.has("totalWalletCoin")){
				totalWalletCoin = result.optInt("totalWalletCoin");
			}
			if (result.has("money")){
				money = result.optDouble("money");
			}
		}
	}

	public int getWalletCoin() {
		return walletCoin;
	}

	public void setWalletCoin(int walletCoin) {
		this.walletCoin = walletCoin;
	}

	public int getGameCoin() {
		return gameCoin;
	}

	public void setGameCoin(int gameCoin) {
		this.gameCoin = gameCoin;
	}

	public int getTotalWalletCoin() {
		return totalWalletCoin;
	}

	public void setTotalWalletCoin(int totalWalletCoin) {
		this.totalWalletCoin = totalWalletCoin;
	}

	public double getMoney() {
		return money;
	}
}
