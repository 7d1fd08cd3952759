/*
 * Plain record of one payment transaction; every field is a public String, so coin and totalCoin
 * are kept as text.
 */
package com.miterex.sdk.model.local.payment;

public class PaymentTransaction {
	public String transactionId;

	public String paymentType;

	public String date;

	public String type;

	public String source;

	public String sourceName;

	public String sourceValue;

	public String result;

	public String coin;

	public String totalCoin;

	public String userName;

}
