/*
 * Shows a payment notice screen whose title and HTML body come from fragment arguments, and whose
 * action button is labelled and wired by the pay note code. onCreate copies the arguments into
 * fields, and onViewCreated binds the views and both click handlers, which read those fields
 * later, so the arguments must be set before the fragment is created. A click either hands a new
 * Bundle to the host activity's setView to open another payment screen, or sets a result and
 * finishes the host activity. The pay type read from "ARG_PAY_TYPE" is forwarded to the payment
 * type, confirm, notice and transfer screens.
 */
package com.miterex.sdk.uisdk.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.miterex.sdk.R;
import com.miterex.sdk.internal.storage.MessageStorage;
import com.miterex.sdk.model.res.PaymentPackageInfoRes;
import com.miterex.sdk.uisdk.base.BaseFragment;
import com.miterex.sdk.uisdk.widget.MMButtonView;
import com.miterex.sdk.utils.Utils;

public class PaymentNoticeFragment extends BaseFragment {
	
	public static final String ARG_TITLE = "ARG_TITLE";
	public static final String ARG_CONTENT = "ARG_CONTENT";
	public static final String ARG_PAY_NOTE = "ARG_PAY_NOTE";
	/**
	 * Boolean key that decides whether the choose-value button is shown. It is applied only for
	 * pay notes 2 and 5; for any other note the button keeps the visibility set in the layout.
	 */
	public static final String CHOOSE_VALUE = "CHOOSE_VALUE";
	public static final String ARG_WALLET_COINT = "ARG_WALLET_COINT";

	private String title;
	private String content;
	private int payType;
	private int payNote;
	private boolean showChooseValue;
	private int walletCoin;

	private TextView txtContent;
	private Button btnChooseValue;
	private Button btnAction;
	
	/**
	 * Codes stored under ARG_PAY_NOTE. Each code picks both the action button's label in
	 * onViewCreated and what a click on it does. A code outside 1 to 5 leaves the layout's label,
	 * and a click then does nothing.
	 */
	public class PaymentNoticeType {
		public static final int TRANSFER_MORE_GAME = 1;
		public static final int ADD_MORE_COIN = 2;
		public static final int OK = 3;
		public static final int OK_BUT_REDIRECT_TO_BUY_PACKAGE = 4;
		public static final int CONVERT_COIN_INTO_GAME_WITHOUT_PACKAGE = 5;
	}
	
	public static PaymentNoticeFragment newInstance() {
		return new PaymentNoticeFragment();
	}
	
	public PaymentNoticeFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments, every field keeps its default: title and content are null and the pay
		// note is 0. A pay note of 0 matches no PaymentNoticeType, so the action button does
		// nothing.
		if (getArguments() != null) {
			title = getArguments().getString(ARG_TITLE);
			content = getArguments().getString(ARG_CONTENT);
			payType = getArguments().getInt("ARG_PAY_TYPE");
			payNote = getArguments().getInt(ARG_PAY_NOTE);
			showChooseValue = getArguments().getBoolean(CHOOSE_VALUE);
			walletCoin = getArguments().getInt(ARG_WALLET_COINT);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_payment_notice,
				container, false);
	}

	@Override
	public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		setTitle(view.findViewById(R.id.title), title);
		
		// Find view and bind event
		txtContent = (TextView) view.findViewById(R.id.txtContent);
		btnChooseValue = (Button) view.findViewById(R.id.btnChooseValue);
		btnAction = (Button) view.findViewById(R.id.btnAction);
		
		// Null or empty content leaves the layout's text in place; any other content is rendered
		// as HTML.
		if (!Utils.isEmpty(content)) {
			txtContent.setText(Html.fromHtml(content));
		}

		btnChooseValue.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt(WalletConvertIntoGameFragment.ARG_BALANCE, walletCoin);
				// Opens the convert screen with only the balance. Unlike transferMoreCoin, this
				// path sends a zero balance through and passes no pay type, so the convert screen
				// reads a pay type of 0.
				getHostActivity().setView(WalletConvertIntoGameFragment.newInstance(), true, bundle);
			}
		});
		
		btnAction.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt("ARG_PAY_TYPE", payType);

				
				switch(payNote) {
				case PaymentNoticeType.ADD_MORE_COIN:
				case PaymentNoticeType.CONVERT_COIN_INTO_GAME_WITHOUT_PACKAGE:
					// Sets the same "ADD_MORE_COIN" flag that WalletConvertIntoGameFragment sends,
					// so the payment type chooser gets matching input from both screens.
					bundle.putBoolean("ADD_MORE_COIN", true);
					getHostActivity().setView(ChoosePaymentTypeFragment.newInstance(), true, bundle);
					break;
					
				case PaymentNoticeType.TRANSFER_MORE_GAME:
					transferMoreCoin(bundle);
					break;
				
				case PaymentNoticeType.OK_BUT_REDIRECT_TO_BUY_PACKAGE:
					PaymentPackageInfoRes pkgInfoRes = getHostActivity().getPackageInfo();
					// A balance equal to the package price counts as enough. With 50 coins and a
					// price of 50, the confirm screen opens; with 49, a new notice opens instead.
					if (walletCoin >= pkgInfoRes.getWalletCoin()) {
						String buyPkgMsg = messageStorage.getStringFormat(R.string.payment_confirm_buy_package_with_coin, Integer.toString(pkgInfoRes.getWalletCoin()), pkgInfoRes.getPackageName(), pkgInfoRes.getDescriptTion());
						// Strips an empty "()" pair from the formatted message, for example one
						// left around an empty description.
						buyPkgMsg = buyPkgMsg.replace("()", "");
						
						Bundle bundleBuyPkg = setupBundleConfirm(messageStorage.getString(R.string.miterex_wallet), buyPkgMsg, walletCoin, null);
						bundleBuyPkg.putInt("ARG_PAY_TYPE", payType);
						getHostActivity().setView(PaymentConfirmFragment.newInstance(), true, bundleBuyPkg);
					}
					else {
						String notEnoughMsg = messageStorage.getStringFormat(R.string.wallet_not_enough_money_to_buy_package_id, walletCoin, pkgInfoRes.getWalletCoin());
						// Opens a fresh notice of type ADD_MORE_COIN with the choose-value button
						// shown, so the user can add coins or convert from there.
						Bundle bundleBuyPkgFail = setupBundleNotice(messageStorage.getString(R.string.miterex_wallet), notEnoughMsg, PaymentNoticeFragment.PaymentNoticeType.ADD_MORE_COIN, true, walletCoin, payType);
						getHostActivity().setView(PaymentNoticeFragment.newInstance(), true, bundleBuyPkgFail);
					}
					break;
					
				case PaymentNoticeType.OK:
					Intent intentOK = new Intent();
					// Sends the fixed ACTION_TYPE and RETURN_CODE extras back to the calling
					// activity under RESULT_CANCELED, then closes the host activity.
					intentOK.putExtra("ACTION_TYPE", 104);
					intentOK.putExtra("RETURN_CODE", 0);
					getHostActivity().setResult(Activity.RESULT_CANCELED, intentOK);
					getHostActivity().finish();
					break;

				default:
					break;
				}
			}
		});
		
		// Setup view
		switch(payNote) {
			case PaymentNoticeType.ADD_MORE_COIN:	
			case PaymentNoticeType.CONVERT_COIN_INTO_GAME_WITHOUT_PACKAGE:	
				if (showChooseValue) {
					btnChooseValue.setVisibility(View.VISIBLE);
				}
				else {
					btnChooseValue.setVisibility(View.GONE);
				}
				((MMButtonView)btnAction).setMyanmarText(MessageStorage.getInstance().getString(R.string.add_more_coins));
				break;
				
			case PaymentNoticeType.TRANSFER_MORE_GAME:
				((MMButtonView)btnAction).setMyanmarText(MessageStorage.getInstance().getString(R.string.transfer_more_gems));
				break;
				
			case PaymentNoticeType.OK:
			case PaymentNoticeType.OK_BUT_REDIRECT_TO_BUY_PACKAGE:
				((MMButtonView)btnAction).setMyanmarText(MessageStorage.getInstance().getString(R.string.continue_button));
				break;

			default:
				break;
		}
	}
	
	/**
	 * Opens the convert screen only when the balance is positive; with 0 coins the click has no
	 * effect.
	 */
	private void transferMoreCoin(Bundle bundle) {
		if (walletCoin > 0) {
			bundle.putInt(WalletConvertIntoGameFragment.ARG_BALANCE, walletCoin);
			getHostActivity().setView(WalletConvertIntoGameFragment.newInstance(), true, bundle);
		}
	}
	
	/**
	 * Replaces the base back-press hook with an empty body, so this fragment adds no back-press
	 * handling of its own.
	 */
	@Override
	public void onBackPress() {
	}
}
