/*
 * Lets the user move a chosen number of wallet coins into the game. It shows the balance taken
 * from the arguments, parses the typed amount, checks it against the balance and sends a
 * charge-wallet request through RequestAsyncTask. On success it opens a PaymentNoticeFragment of
 * type OK carrying the server's message and reports the charged money for tracking; on error it
 * hands the error to the base class. A second button opens the payment type chooser so the user
 * can add coins.
 */
package com.miterex.sdk.uisdk.payment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.miterex.sdk.MiteRexSDK;
import com.miterex.sdk.R;
import com.miterex.sdk.internal.MiteRexSDKDebug;
import com.miterex.sdk.internal.RequestAsyncTask;
import com.miterex.sdk.internal.constant.Constant;
import com.miterex.sdk.internal.storage.MessageStorage;
import com.miterex.sdk.model.req.PaymentChargeWalletReq;
import com.miterex.sdk.model.res.ErrorRes;
import com.miterex.sdk.model.res.PaymentChargeWalletRes;
import com.miterex.sdk.uisdk.base.BaseFragment;
import com.miterex.sdk.uisdk.widget.MMTextView;
import com.miterex.sdk.utils.CacheUtils;
import com.miterex.sdk.utils.UIUtils;

public class WalletConvertIntoGameFragment extends BaseFragment {
	public static final String ARG_BALANCE = "ARG_BALANCE";
	private TextView txtContent;
	private int balance;
	private int payType;
	private Button btnConfirm;
	private EditText txtNumCoin;
	private Button btnAddMoreCoin;

	public static WalletConvertIntoGameFragment newInstance() {
		return new WalletConvertIntoGameFragment();
	}
	
	public WalletConvertIntoGameFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			// Without arguments, the balance and pay type stay 0, and a zero balance makes every
			// positive amount fail the check below.
			balance = getArguments().getInt(ARG_BALANCE);
			payType = getArguments().getInt("ARG_PAY_TYPE");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_wallet_convert_into_game,
				container, false);
	}

	@Override
	public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Find view and bind event
		setTitle(view.findViewById(R.id.title), getString(R.string.miterex_wallet));
		txtContent = (TextView) view.findViewById(R.id.txtContent);
		btnConfirm = (Button)view.findViewById(R.id.btnConfirm);
		txtNumCoin = (EditText)view.findViewById(R.id.txtNumCoin);
		btnAddMoreCoin = (Button)view.findViewById(R.id.btnAddMoreCoin);
		
		// Set data
		((MMTextView)txtContent).setMyanmarTextAsHtmlContent(MessageStorage.getInstance().getStringFormat(R.string.wallet_convert_message, Integer.toString(balance)));
		
		btnConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Empty or non-numeric input throws NumberFormatException, which the catch
					// below only logs, so the click shows nothing to the user.
					int numConvert = Integer.parseInt(txtNumCoin.getText().toString());
					
					// Only amounts above the balance are stopped here. With a balance of 100, an
					// input of 100 sends the request and 101 shows the popup and returns focus to
					// the field. Zero or negative input also passes on to the request.
					if (numConvert > balance) {
						UIUtils.ShowPopupNotice(getActivity(), MessageStorage.getInstance().getString(R.string.not_enough_coin_to_convert));
						UIUtils.clickEditText(txtNumCoin);
					} 
					else {
						// The request carries the cached token, the SDK's server ID, the
						// "game_coin" target, a null fourth value, the amount and
						// Constant.ROLE_ID.
						PaymentChargeWalletReq req = new PaymentChargeWalletReq(CacheUtils.getMytoken(), MiteRexSDK.getInstance().getServerID(), "game_coin", null, numConvert, Constant.ROLE_ID);
						new RequestAsyncTask<>(getHostActivity(), PaymentChargeWalletRes.class, new RequestAsyncTask.OnRequestResponse<PaymentChargeWalletRes>() {
							
							@Override
							public void onSuccess(PaymentChargeWalletRes res) {
								// Opens a notice of type OK with choose-value off and a wallet of
								// 0, so that notice's continue button finishes the host activity.
								Bundle bundle = setupBundleNotice(messageStorage.getString(R.string.miterex_wallet), res.getReturnMessage(), PaymentNoticeFragment.PaymentNoticeType.OK, false, 0, payType);
								getHostActivity().setView(PaymentNoticeFragment.newInstance(), true, bundle);
								// Tracking runs after the navigation and uses the money amount
								// reported in the response.
								MiteRexSDK.getInstance().sdkTrackPerchase(res.getMoney());
							}
							
							@Override
							public void onError(ErrorRes errorRes) {
								handleCommonErrorRequest(errorRes);
							}
						}).execute(req);
					}
					
				} catch(NumberFormatException e) {
					MiteRexSDKDebug.logExeption(e);
				}
			}
		});
		
		btnAddMoreCoin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();

				// These are the same keys PaymentNoticeFragment uses on its add-more-coin path.
				bundle.putBoolean("ADD_MORE_COIN", true);
				bundle.putInt("ARG_PAY_TYPE", payType); 
				getHostActivity().setView(ChoosePaymentTypeFragment.newInstance(), true, bundle);
			}
		});
	}

	/**
	 * Replaces the base back-press hook with an empty body.
	 */
	@Override
	public void onBackPress() {
	}
}
