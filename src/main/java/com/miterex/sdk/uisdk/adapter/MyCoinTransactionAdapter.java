/*
 * Renders coin ledger entries as rows with a direction label and icon, the date and the coin
 * amount, reusing the item_payment_transaction layout. Only the views it fills are looked up, and
 * the layout's value view is left as inflated.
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

public class MyCoinTransactionAdapter extends ArrayAdapter<PaymentTransaction> {
	private LayoutInflater layoutInflater;

	public MyCoinTransactionAdapter(Context context,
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
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolderItem) convertView.getTag();
		}
		PaymentTransaction paymentTransaction = getItem(position);
		// Type "increase" shows In with ic_in and "decrease" shows Out with ic_out, matched
		// case-sensitively. Any other type keeps the label and icon a recycled row had, and a null
		// type throws.
		if (paymentTransaction.type.equals("increase")) {
			viewHolder.statePayment.setMyanmarText("In");
			viewHolder.ivPaymentIcon.setBackgroundResource(R.drawable.ic_in);
		} else if (paymentTransaction.type.equals("decrease")) {
			viewHolder.statePayment.setMyanmarText("Out");
			viewHolder.ivPaymentIcon.setBackgroundResource(R.drawable.ic_out);
		}
		viewHolder.tvDate.setMyanmarText(paymentTransaction.date);
		// coin goes to setMyanmarText as it stands, with no unit appended, unlike
		// GameTransactionAdapter.
		viewHolder.money.setMyanmarText(paymentTransaction.coin);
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
	}
}
