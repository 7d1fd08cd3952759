/*
 * Builds the payment-method screen from the cached payment-gate JSON, adding one button row for
 * each of the "card", "wallet" and "phoneBill" keys it finds, and leaving out the wallet row in
 * add-more-coin mode. Every button goes through handlePaymentClicked, which shows the activation
 * dialog first if the account is inactive. It then goes on to handleUserActivedOrContinue, which
 * sets payType and opens the next screen. The wallet path fetches the remaining coin in the
 * background and branches on whether a package is selected, comparing the balance with the price
 * in the packageInfo snapshot taken in onCreate.
 */
package com.miterex.sdk.uisdk.payment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.miterex.sdk.R;
import com.miterex.sdk.activity.LoginActivity;
import com.miterex.sdk.internal.MiteRexSDKDebug;
import com.miterex.sdk.internal.RequestAsyncTask;
import com.miterex.sdk.model.req.PaymentWalletRemainCoinReq;
import com.miterex.sdk.model.res.ErrorRes;
import com.miterex.sdk.model.res.PaymentPackageInfoRes;
import com.miterex.sdk.model.res.PaymentWalletRemainCoinRes;
import com.miterex.sdk.uisdk.account.UpgradeAccountFragment;
import com.miterex.sdk.uisdk.base.BaseFragment;
import com.miterex.sdk.uisdk.dialog.ActiveAccountDialog;
import com.miterex.sdk.uisdk.payment.model.PhoneBill;
import com.miterex.sdk.uisdk.payment.phonebill.PhoneBillChooseTypeFragment;
import com.miterex.sdk.uisdk.payment.topupcard.TopupCardChooseTypeFragment;
import com.miterex.sdk.uisdk.widget.HelpView;
import com.miterex.sdk.utils.CacheUtils;
import com.miterex.sdk.utils.Utils;

import org.json.JSONObject;

public class ChoosePaymentTypeFragment extends BaseFragment implements LoginActivity.BackPressListener {
    /**
     * Created once in onCreate and reused for every click; handlePaymentClicked swaps its listener
     * each time, and onPause dismisses it.
     */
    private ActiveAccountDialog dialog;
    private LinearLayout llPaymentContainer;
    private PaymentPackageInfoRes packageInfo;
    /**
     * Starts from ARG_PAY_TYPE (0 if absent). Outside add-more-coin mode a click overwrites it: 0
     * for card and phone bill, 1 for wallet. It is then forwarded to the next screen as
     * ARG_PAY_TYPE.
     */
    private int payType;
    /**
     * When true, the wallet row is hidden and payType keeps the value that came in the arguments.
     */
    private boolean isAddMoreCoin = false;
    /**
     * Written only by onCoinWithPackage, from the wallet response.
     */
    private int my_balance = 0;

    /**
     * Button identifiers passed to handlePaymentClicked; these are separate from the 0/1 payType
     * values sent to later screens.
     */
    private class PAYMENT_WITH {
        public static final int TOPUP_CARD = 1;
        public static final int MY_COIN = 2;
        public static final int PHONE_BILL = 3;
    }

    public static ChoosePaymentTypeFragment newInstance() {
        return new ChoosePaymentTypeFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialog = new ActiveAccountDialog(getHostActivity());
        // Read once here, so the price comparison in onCoinWithPackage uses this snapshot rather
        // than a fresh lookup.
        packageInfo = getHostActivity().getPackageInfo();
        getHostActivity().setBackPressListener(this);
        // Without arguments, payType stays 0 and isAddMoreCoin stays false.
        if (getArguments() != null) {
            payType = getArguments().getInt("ARG_PAY_TYPE");
            isAddMoreCoin = getArguments().getBoolean("ADD_MORE_COIN", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_choose_payment_type, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(view.findViewById(R.id.title), getString(R.string.mysquare_payment));
        llPaymentContainer = (LinearLayout) view.findViewById(R.id.payment_container);

        // A JSON failure here, such as a gate with no "displayName" key, stops the remaining rows
        // from being added; rows already attached stay on screen.
        try {
            final JSONObject paymentType = CacheUtils.getPaymentGate();
            if (paymentType.has("card")) {
                View paymenItemView = getActivity().getLayoutInflater().inflate(R.layout.item_payment, llPaymentContainer, false);
                HelpView helpView = (HelpView) paymenItemView.findViewById(R.id.payment_help);
                Button btnPayment = (Button) paymenItemView.findViewById(R.id.btnPayment);
                setTagForTopupCardView(helpView, paymentType.getJSONObject("card"));
                String displayName = paymentType.getJSONObject("card").getString("displayName");
                // A blank display name keeps the button's layout text; the phone bill row below
                // sets its text unconditionally.
                if (!Utils.isEmpty(displayName)) btnPayment.setText(displayName);
                llPaymentContainer.addView(paymenItemView);
                btnPayment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handlePaymentClicked(null, PAYMENT_WITH.TOPUP_CARD);
                    }
                });
            }

            // Rows are added in card, wallet, phone bill order, so the screen shows them in that
            // order.
            if (paymentType.has("wallet") && !isAddMoreCoin) {
                View PaymenItemView = getActivity().getLayoutInflater().inflate(R.layout.item_payment, llPaymentContainer, false);
                HelpView helpView = (HelpView) PaymenItemView.findViewById(R.id.payment_help);
                Button btnPayment = (Button) PaymenItemView.findViewById(R.id.btnPayment);
                setTagForWallet(helpView, paymentType.getJSONObject("wallet"));
                String displayName = paymentType.getJSONObject("wallet").getString("displayName");
                if (!Utils.isEmpty(displayName)) btnPayment.setText(displayName);
                llPaymentContainer.addView(PaymenItemView);
                btnPayment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handlePaymentClicked(null, PAYMENT_WITH.MY_COIN);
                    }
                });
            }


            if (paymentType.has("phoneBill")) {
                View PaymenItemView = getActivity().getLayoutInflater().inflate(R.layout.item_payment, llPaymentContainer, false);
                HelpView helpView = (HelpView) PaymenItemView.findViewById(R.id.payment_help);
                Button btnPayment = (Button) PaymenItemView.findViewById(R.id.btnPayment);
                setTagForPhoneBillView(helpView, paymentType.getJSONObject("phoneBill"));
                String displayName = paymentType.getJSONObject("phoneBill").getString("displayName");
                btnPayment.setText(displayName);
                llPaymentContainer.addView(PaymenItemView);
                btnPayment.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            // The PhoneBill is built from the JSON at click time; optString gives
                            // "" for a missing name or displayName instead of throwing.
                            PhoneBill phoneBill = new PhoneBill();
                            phoneBill.name = paymentType.getJSONObject("phoneBill").optString("name");
                            phoneBill.displayName = paymentType.getJSONObject("phoneBill").optString("displayName");
                            handlePaymentClicked(phoneBill, PAYMENT_WITH.PHONE_BILL);
                        } catch (Exception exp) {
                            MiteRexSDKDebug.logExeption(exp);
                        }
                    }
                });
            }
        } catch (Exception exp) {
            MiteRexSDKDebug.logExeption(exp);
        }
    }

    private void handlePaymentClicked(final Object object, final int type) {
        // Active users go straight on; inactive users get the dialog, where "continue" takes the
        // same path and "activate" opens the upgrade screen instead.
        if (CacheUtils.getUserInfo().isActive()) {
            handleUserActivedOrContinue(object, type);
        } else {
            // Replacing the listener on each click binds the dialog to the latest button's object
            // and type.
            dialog.setSuggessListenerAction(new ActiveAccountDialog.SuggessListener() {
                @Override
                public void onClickActiveNow() {
                    dialog.dismiss();
                    getHostActivity().setView(UpgradeAccountFragment.newInstance(), true, null);
                }

                @Override
                public void onClickContinue() {
                    dialog.dismiss();
                    handleUserActivedOrContinue(object, type);
                }
            });
            dialog.show();
        }
    }

    private void handleUserActivedOrContinue(Object object, int btnType) {

        Bundle bundle = new Bundle();
        // This bundle is used only by the top-up card branch; the wallet and phone bill branches
        // build their own bundles.
        bundle.putBoolean("ADD_MORE_COIN", isAddMoreCoin);
        switch (btnType) {

            case PAYMENT_WITH.TOPUP_CARD:
                // Example: with isAddMoreCoin false, a card click sends ARG_PAY_TYPE 0; with it
                // true, the incoming value is forwarded unchanged.
                if (!isAddMoreCoin) payType = 0;
                bundle.putInt("ARG_PAY_TYPE", payType);
                getHostActivity().setView(TopupCardChooseTypeFragment.newInstance(), true, bundle);
                break;
            case PAYMENT_WITH.MY_COIN:
                if (!isAddMoreCoin) payType = 1;
                handleCoinPaymentClicked();
                break;
            case PAYMENT_WITH.PHONE_BILL:
                if (!isAddMoreCoin) payType = 0;
                handlePhoneBillClicked(object);
                break;
            default:
                break;
        }
    }

    private void handlePhoneBillClicked(Object object) {
        // The object is the PhoneBill built in the phone bill row's click handler; the other
        // buttons pass null and never reach this method.
        PhoneBill phoneBill = (PhoneBill) object;
        Bundle bundle = new Bundle();
        bundle.putSerializable("ARG_PHONE_BILL", phoneBill);
        bundle.putInt("ARG_PAY_TYPE", payType);
        getHostActivity().setView(PhoneBillChooseTypeFragment.newInstance(), true, bundle);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the activation dialog so it is not left showing once the fragment pauses.
        if (dialog != null) dialog.dismiss();
    }

    private void handleCoinPaymentClicked() {
        String token = CacheUtils.getMytoken();
        PaymentWalletRemainCoinReq req = new PaymentWalletRemainCoinReq(token);
        // The chosen screen depends on the host's current package name at response time: with no
        // package it offers to convert coin into the game, and with a package it checks the
        // balance against the package price.
        new RequestAsyncTask<PaymentWalletRemainCoinRes>(getHostActivity(), PaymentWalletRemainCoinRes.class,
                new RequestAsyncTask.OnRequestResponse<PaymentWalletRemainCoinRes>() {
                    @Override
                    public void onSuccess(PaymentWalletRemainCoinRes paymentWalletRemainCoinRes) {
                        if (Utils.isEmpty(getHostActivity().getCurrentPackageName())) {
                            onCoinWithoutPackage(paymentWalletRemainCoinRes);
                        } else {
                            onCoinWithPackage(paymentWalletRemainCoinRes);
                        }
                    }

                    @Override
                    public void onError(ErrorRes errorRes) {
                        handleCommonErrorRequest(errorRes);
                    }
                })
                .execute(req);
    }

    private void onCoinWithoutPackage(PaymentWalletRemainCoinRes paymentWalletRemainCoinRes) {
        int balance = paymentWalletRemainCoinRes.getWalletCoin();
        MiteRexSDKDebug.log(ChoosePaymentTypeFragment.this, "wallet balance:" + balance);
        // Only a balance of exactly zero leads to the add-more-coin notice, here with its flag
        // false; any other value opens the convert screen with that balance.
        if (balance == 0) {
            Bundle bundle = setupBundleNotice(messageStorage.getString(R.string.miterex_wallet),
                    messageStorage.getString(R.string.wallet_balance_is_zero), PaymentNoticeFragment.PaymentNoticeType.ADD_MORE_COIN, false, paymentWalletRemainCoinRes.getWalletCoin(), payType);
            getHostActivity().setView(PaymentNoticeFragment.newInstance(), true, bundle);
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("ARG_BALANCE", paymentWalletRemainCoinRes.getWalletCoin());
            bundle.putInt("ARG_PAY_TYPE", payType);
            getHostActivity().setView(WalletConvertIntoGameFragment.newInstance(), true, bundle);
        }
    }

    private void onCoinWithPackage(PaymentWalletRemainCoinRes paymentWalletRemainCoinRes) {
        my_balance = paymentWalletRemainCoinRes.getWalletCoin();
        MiteRexSDKDebug.log(ChoosePaymentTypeFragment.this, "wallet balance:" + my_balance);
        // Example: balance 40 and price 50 gives the add-more-coin notice with its flag true. A
        // balance of 50 or more gives the purchase confirmation, so an equal balance is enough.
        if (my_balance < packageInfo.getWalletCoin()) {
            //lack of money
            Bundle bundle = setupBundleNotice(messageStorage.getString(R.string.miterex_wallet),
                    messageStorage.getStringFormat(R.string.wallet_not_enough_money_to_buy_package_id, my_balance, packageInfo.getWalletCoin()),
                    PaymentNoticeFragment.PaymentNoticeType.ADD_MORE_COIN, true, paymentWalletRemainCoinRes.getWalletCoin(), payType);
            getHostActivity().setView(PaymentNoticeFragment.newInstance(), true, bundle);
        } else {
            // The last argument is null, so the confirm screen gets no phone bill and takes its
            // wallet-charge path; payType is added separately below.
            Bundle bundle = setupBundleConfirm(messageStorage.getString(R.string.miterex_wallet),
                    messageStorage.getStringFormat(R.string.payment_confirm_buy_package_with_coin, Integer.toString(packageInfo.getWalletCoin()), packageInfo.getPackageName(), packageInfo.getDescriptTion()), paymentWalletRemainCoinRes.getWalletCoin(), null);
            bundle.putInt("ARG_PAY_TYPE", payType);
            getHostActivity().setView(PaymentConfirmFragment.newInstance(), true, bundle);
        }
    }

    @Override
    public void onBackPress() {

    }
}
