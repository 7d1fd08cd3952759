/*
 * Collects an amount to convert from a phone bill, checks it against a minimum, and opens the
 * payment confirmation screen with a bundle that describes the charge. The phone bill and pay type
 * come from the arguments read in onCreate, and onViewCreated dereferences phoneBill, so those
 * arguments must be present. The confirm button parses the typed amount and passes it to
 * convertMoney. convertMoney chooses wallet or game coin by payType and shows the floored product
 * of amount and rate. The change-phone button sends the same phone bill and pay type back to the
 * registration screen.
 */
package com.miterex.sdk.uisdk.payment.phonebill;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.miterex.sdk.R;
import com.miterex.sdk.internal.MiteRexSDKDebug;
import com.miterex.sdk.uisdk.base.BaseFragment;
import com.miterex.sdk.uisdk.payment.PaymentConfirmFragment;
import com.miterex.sdk.uisdk.payment.model.PhoneBill;
import com.miterex.sdk.utils.AppUtils;
import com.miterex.sdk.utils.CacheUtils;
import com.miterex.sdk.utils.UIUtils;
import com.miterex.sdk.utils.Utils;

public class PhoneBillConvertToGameFragment extends BaseFragment {

    private TextView tvContent;
    private EditText editAmountKyats;
    private Button btnConfirm;
    private Button btnChangePhone;
    private int payType;
    private PhoneBill phoneBill;
    /**
     * Smallest amount the confirm button accepts; a smaller amount shows a notice with this value
     * inserted into the message.
     */
    private final static int LIMIT_COIN_PHONE_BILL = 100;

    public PhoneBillConvertToGameFragment() {
    }

    public static PhoneBillConvertToGameFragment newInstance() {
        return new PhoneBillConvertToGameFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, phoneBill stays null and payType stays 0, so the later steps would
        // take the game-coin branch or fail on phoneBill.
        if (getArguments() != null) {
            phoneBill = (PhoneBill) getArguments().getSerializable("ARG_PHONE_BILL");
            payType = getArguments().getInt("ARG_PAY_TYPE");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_phone_bill_convert_to_game, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
       // Throws if phoneBill was never supplied through the arguments.
       setTitle(view.findViewById(R.id.title), phoneBill.displayName);

        editAmountKyats = view.findViewById(R.id.txtNumCoin);
        tvContent = view.findViewById(R.id.txtContent);
        btnConfirm = view.findViewById(R.id.btnConfirm);
        btnChangePhone = view.findViewById(R.id.btnChangePhone);

        String hintContent = messageStorage.getStringFormat(R.string.convert_phone_bill_to_any, AppUtils.getPhoneNumberByPBName(phoneBill.name));
        // Sets the text only when the formatted hint is non-empty, so the layout's own text stays
        // otherwise.
        if (!Utils.isEmpty(hintContent)) {
            tvContent.setText(hintContent);
        }

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // parseInt throws for non-digits or values beyond int range; the exception is only
                // logged, so the tap has no visible effect.
                try {
                    String amountKyats = editAmountKyats.getText().toString().trim();
                    // Empty or blank input is ignored without a message.
                    if (!Utils.isEmpty(amountKyats)) {
                        int numPayment = Integer.parseInt(amountKyats);
                        // For example, 99 shows the limit notice and 100 goes on to convertMoney.
                        if (numPayment >= LIMIT_COIN_PHONE_BILL) {
                            convertMoney(phoneBill, numPayment);
                        } else {

                            String msg = String.format(getString(R.string.limit_convert_phonebill), Integer.toString(LIMIT_COIN_PHONE_BILL));
                            UIUtils.ShowPopupNotice(getActivity(), msg);
                        }
                    }
                } catch (Exception exp) {
                    MiteRexSDKDebug.logExeption(exp);
                }
            }
        });

        btnChangePhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same two keys that onCreate reads are written here, so the register and
                // verify screens can pass them on and return here with the same state.
                Bundle bundle = new Bundle();
                bundle.putSerializable("ARG_PHONE_BILL", phoneBill);
                bundle.putInt("ARG_PAY_TYPE", payType);
                getHostActivity().setView(PhoneBillRegisterFragment.newInstance(), true, bundle);
            }
        });

    }

    @Override
    public void onBackPress() {

    }

    /**
     * Converts the entered amount with a rate looked up by provider name and floors the result
     * before casting to int: 1000 at a rate of 0.95 shows 950. A payType other than 1 or 0 leaves
     * both strings null, so nothing happens.
     */
    private void convertMoney(PhoneBill phoneBill, int numCoin) {
        String chargeType = null;
        String content = null;
        // 1: convert to wallet, 0: convert to game coin
        if (payType == 1) {
            chargeType = "wallet";
            double walletExchangeRate = AppUtils.getWalletExchangeRateByPaymentTypePhoneBill(phoneBill.name);
            content = messageStorage.getStringFormat(R.string.exchange_phone_bill, String.valueOf(numCoin), String.valueOf((int) Math.floor(numCoin * walletExchangeRate)));
        } else if (payType == 0) {
            chargeType = "game_coin";
            double gameExchangeRate = AppUtils.getgameExchangeRatePaymentTypePhoneBill(phoneBill.name);
            content = messageStorage.getStringFormat(R.string.transfer_phone_bill, String.valueOf(numCoin), String.valueOf((int)Math.floor(numCoin * gameExchangeRate)) + " " + CacheUtils.getCurrency());

        }
        // Also stops the flow when the formatted message comes back empty.
        if (!Utils.isEmpty(chargeType) && !Utils.isEmpty(content)) {
            Bundle bundle = setupBundleConfirm(phoneBill.displayName, content, 0, phoneBill);
            bundle.putSerializable("ARG_PHONE_BILL", phoneBill);
            bundle.putString("ARG_CHARGE_TYPE", chargeType);
            // The confirmation screen receives the amount as typed, not the converted value shown
            // in the message.
            bundle.putInt("ARG_AMOUNT", numCoin);
            bundle.putInt("ARG_PAY_TYPE", payType);
            getHostActivity().setView(PaymentConfirmFragment.newInstance(), true, bundle);
        }
    }
}
