/*
 * Renders payment transactions as rows with a state label, a coin amount, a date and a source
 * summary, using the same outgoing icon on every row. The state comes from parsing result as an
 * integer. The summary format depends on whether the source is card or phoneBill.
 */
package com.miterex.sdk.uisdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.miterex.sdk.R;
import com.miterex.sdk.model.local.payment.PaymentTransaction;
import com.miterex.sdk.uisdk.widget.MMTextView;

import java.util.List;

public class GameTransactionAdapter extends ArrayAdapter<PaymentTransaction> {
	private LayoutInflater layoutInflater;

	public GameTransactionAdapter(Context context,
			List<PaymentTransaction> paymentTransactionList) {
		super(context, 0, paymentTransactionList);
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderItem viewHolder = null;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_payment_transaction,
					parent, false);
			viewHolder = new ViewHolderItem();
			viewHolder.ivPaymentIcon = (ImageView) convertView
					.findViewById(R.id.transactionIcon);
			viewHolder.statePayment = (MMTextView) convertView
					.findViewById(R.id.state);
			viewHolder.tvDate = (MMTextView) convertView.findViewById(R.id.date);
			viewHolder.money = (MMTextView) convertView.findViewById(R.id.money);
			viewHolder.value = (MMTextView) convertView.findViewById(R.id.value);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolderItem) convertView.getTag();
		}
		PaymentTransaction paymentTransaction = getItem(position);
		viewHolder.ivPaymentIcon.setBackgroundResource(R.drawable.ic_out);
		// A non-numeric or null result throws from parseInt. Values other than -1, 0 and 1 leave
		// both the state and value text as the recycled row had them.
		switch (Integer.parseInt(paymentTransaction.result)) {
		case -1:
			viewHolder.statePayment.setText(getContext().getResources().getString(R.string.fail));
			viewHolder.value.setText("");
			break;
		case 0:
			viewHolder.statePayment.setText(getContext().getResources().getString(R.string.processing));
			viewHolder.value.setText("");
			break;
		case 1:
			// Example: coin 50 with paymentType "wallet" in any case shows "50 coin"; any other
			// type shows "50 game coin".
			viewHolder.value.setText(paymentTransaction.coin+" "+(paymentTransaction.paymentType.equalsIgnoreCase("wallet")?"coin":"game coin"));
			viewHolder.statePayment.setText(getContext().getResources().getString(R.string.success));
			break;
		default:
			break;
		}
		viewHolder.tvDate.setMyanmarText(paymentTransaction.date);
		// For card or phoneBill, paymentType "top_up", sourceValue 1000, source "card" and name
		// "X" give "[top up] 1000 kyat card X". Other sources drop the underscores instead, giving
		// "[topup]Getting 1000 coin ...".
		if(paymentTransaction.source.equalsIgnoreCase("card") || paymentTransaction.source.equalsIgnoreCase("phoneBill")) {// card and phoneBill
			viewHolder.money
			.setText("["+paymentTransaction.paymentType.replace("_", " ")+"] "+paymentTransaction.sourceValue+" kyat "+paymentTransaction.source+" "+paymentTransaction.sourceName);
		} else { // other
			viewHolder.money
			.setText("["+paymentTransaction.paymentType.replace("_", "")+"]Getting "+paymentTransaction.sourceValue+" coin "+paymentTransaction.source+" "+paymentTransaction.sourceName);
		}
		
		return convertView;
	}

	/**
	 * Row views cached in the tag at inflation so recycled rows skip the lookups.
	 */
	static class ViewHolderItem {
		public ImageView ivPaymentIcon;
		public MMTextView statePayment;
		public MMTextView tvDate;
		public MMTextView money;
		public MMTextView value;
	}
}
