/*
 * Shows a confirmation screen whose title, text and charge details come from its arguments. On Yes
 * it charges the wallet when no phone bill argument is present, and charges the phone bill
 * otherwise. Either way, a successful response opens PaymentNoticeFragment with the returned
 * message and coin balance. No closes the host activity. A begin-checkout event is tracked when
 * the view is built, and a purchase event after success unless payType is 1.
 */
package com.miterex.sdk.uisdk.payment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.miterex.sdk.MiteRexSDK;
import com.miterex.sdk.R;
import com.miterex.sdk.internal.RequestAsyncTask;
import com.miterex.sdk.internal.constant.Constant;
import com.miterex.sdk.model.req.ChargePhoneBillReq;
import com.miterex.sdk.model.req.PaymentChargeWalletReq;
import com.miterex.sdk.model.res.ChargePhoneBillRes;
import com.miterex.sdk.model.res.ErrorRes;
import com.miterex.sdk.model.res.PaymentChargeWalletRes;
import com.miterex.sdk.uisdk.base.BaseFragment;
import com.miterex.sdk.uisdk.payment.model.PhoneBill;
import com.miterex.sdk.uisdk.widget.MMTextView;
import com.miterex.sdk.utils.CacheUtils;
import com.miterex.sdk.utils.Utils;

public class PaymentConfirmFragment extends BaseFragment {

    /**
     * Argument keys. ARG_PHONE_BILL and ARG_PAY_TYPE are read below as literal strings matching
     * what ChoosePaymentTypeFragment puts in its bundles.
     */
    public static final String ARG_TITLE = "ARG_TITLE";
    public static final String ARG_CONTENT = "ARG_CONTENT";
    public static final String ARG_CHARGE_TYPE = "ARG_CHARGE_TYPE";
    public static final String ARG_AMOUNT = "ARG_AMOUNT";
    public static final String ARG_WALLET = "ARG_WALLET";

    /**
     * Null selects the wallet charge on Yes; non-null selects the phone bill charge and allows the
     * package subtitle.
     */
    private PhoneBill phoneBill;
    private String title;
    private int payType;
    private MMTextView txtContent;
    private TextView txtSubTitle;
    private Button btnNo, btnYes;
    private String content;
    private String chargeType;
    /**
     * Sent as a string in the phone bill request; the begin-checkout event reads the argument
     * directly.
     */
    private int amount;
    /**
     * A positive value puts a balance line above the content; zero or less shows the content
     * alone.
     */
    private int walletCoin;

    public static PaymentConfirmFragment newInstance() {
        return new PaymentConfirmFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, phoneBill stays null (wallet path), the strings stay null and the
        // numbers stay 0.
        if (getArguments() != null) {
            phoneBill = (PhoneBill) getArguments().getSerializable("ARG_PHONE_BILL");
            title = getArguments().getString(ARG_TITLE);
            payType = getArguments().getInt("ARG_PAY_TYPE");
            content = getArguments().getString(ARG_CONTENT);
            chargeType = getArguments().getString(ARG_CHARGE_TYPE);
            amount = getArguments().getInt(ARG_AMOUNT);
            walletCoin = getArguments().getInt(ARG_WALLET);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_payment_confirm, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(view.findViewById(R.id.title), title);

        // The default of 0 means a missing ARG_AMOUNT tracks a checkout of 0.
        MiteRexSDK.getInstance().sdkTrackBeginCheckOut(getArguments().getInt(ARG_AMOUNT, 0));

        txtContent = (MMTextView) view.findViewById(R.id.txtContent);
        txtSubTitle = (TextView) view.findViewById(R.id.subTitle);
        btnNo = (Button) view.findViewById(R.id.btnNo);
        btnYes = (Button) view.findViewById(R.id.btnYes);

        if (!Utils.isEmpty(content)) {
            // Removes every literal "()" pair, e.g. "Gold pack ()" becomes "Gold pack ".
            content = content.replace("()", "");
        }

        if(walletCoin > 0){
            String myCoin = String.valueOf(walletCoin);
            // Example: walletCoin 120 formats your_balance with "120", adds a newline and puts the
            // result before the content in the same HTML text.
            myCoin = String.format(getResources().getString(R.string.your_balance), myCoin)+"\n";
            txtContent.setMyanmarTextAsHtmlContent(myCoin + content);
        }else{
            txtContent.setMyanmarTextAsHtmlContent(content);
        }

        // The subtitle appears only for a phone bill charge while a package is selected and the
        // host has package info; otherwise it keeps its layout visibility.
        if (phoneBill != null && !Utils.isEmpty(getHostActivity().getCurrentPackageName())
                && getHostActivity().getPackageInfo() != null) {
            txtSubTitle.setVisibility(View.VISIBLE);
            txtSubTitle.setText(getString(R.string.buy) + getHostActivity().getPackageInfo().getPackageName());
        }

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No closes the whole host activity rather than returning to the previous screen.
                getHostActivity().finish();
            }
        });

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (phoneBill == null) {
                    // The wallet charge buys the host's current package as "game_package" with a
                    // fixed 0 and Constant.ROLE_ID; no amount from the arguments is sent.
                    PaymentChargeWalletReq req = new PaymentChargeWalletReq(CacheUtils.getMytoken(), MiteRexSDK.getInstance().getServerID(),
                            "game_package", getHostActivity().getCurrentPackageName(), 0, Constant.ROLE_ID);
                    new RequestAsyncTask<PaymentChargeWalletRes>(getHostActivity(), PaymentChargeWalletRes.class,
                            new RequestAsyncTask.OnRequestResponse<PaymentChargeWalletRes>() {

                                @Override
                                public void onSuccess(PaymentChargeWalletRes paymentChargeWalletRes) {
                                    // The notice uses the literal type 3 and the wallet coin
                                    // returned by the charge response.
                                    Bundle bundle = setupBundleNotice(messageStorage.getString(R.string.miterex_wallet),
                                            paymentChargeWalletRes.getReturnMessage(), 3,
                                            false, paymentChargeWalletRes.getWalletCoin(), payType);
                                    getHostActivity().setView(PaymentNoticeFragment.newInstance(), true, bundle);
                                    // ChoosePaymentTypeFragment sets payType to 1 for its wallet
                                    // button outside add-more-coin mode, so those wallet spends
                                    // are not reported as purchases; other payType values are.
                                    if(payType != 1){
                                        MiteRexSDK.getInstance().sdkTrackPerchase(paymentChargeWalletRes.getMoney());
                                    }
                                }

                                @Override
                                public void onError(ErrorRes errorRes) {
                                    handleCommonErrorRequest(errorRes);
                                }
                            }
                    )
                            .execute(req);
                } else {
                    String serverId = MiteRexSDK.getInstance().getServerID();
                    ChargePhoneBillReq chargePhoneBillReq = new ChargePhoneBillReq(phoneBill.name, getLoginToken(), String.valueOf(amount)
                            , serverId, getHostActivity().getCurrentPackageName(), chargeType, Constant.ROLE_ID);
                    new RequestAsyncTask<>(getHostActivity(), ChargePhoneBillRes.class, new RequestAsyncTask.OnRequestResponse<ChargePhoneBillRes>() {

                        @Override
                        public void onSuccess(ChargePhoneBillRes chargePhoneBillRes) {
                            // The notice type is 3 when payType is 0 and 2 for any other value.
                            int paymentNote = 2;
                            if (payType == 0) {
                                paymentNote = 3;
                            }
                            Bundle bundle = setupBundleNotice(phoneBill.displayName, chargePhoneBillRes.getReturnMessage(),
                                    paymentNote, false, chargePhoneBillRes.getWalletCoin(), payType);
                            getHostActivity().setView(PaymentNoticeFragment.newInstance(), true, bundle);
                            if(payType != 1){
                                // Tracks the amount the response reports, not the amount from the
                                // arguments.
                                MiteRexSDK.getInstance().sdkTrackPerchase(chargePhoneBillRes.getAmount());
                            }
                        }

                        @Override
                        public void onError(ErrorRes errorRes) {
                            handleCommonErrorRequest(errorRes);
                        }

                    }).execute(chargePhoneBillReq);
                }
            }
        });
    }

    @Override
    public void onBackPress() {

    }


}
