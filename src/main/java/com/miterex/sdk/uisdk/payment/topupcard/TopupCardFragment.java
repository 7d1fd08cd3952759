/*
 * Takes the PIN and serial of the top-up card chosen on the previous screen and submits them as a
 * card payment. It needs a TopUpCard under TOP_UP_CARD_OBJECT in its arguments, which onCreate
 * reads and onViewCreated uses. The card's fields JSON labels the input boxes. The confirm button
 * sorts the input into pin and serial, validates the pin and calls doPayment. doPayment maps
 * payType to a payment type and notice code, sends a CardReq through RequestAsyncTask, and on
 * success opens PaymentNoticeFragment and tracks the purchase.
 */
package com.miterex.sdk.uisdk.payment.topupcard;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miterex.sdk.MiteRexSDK;
import com.miterex.sdk.R;
import com.miterex.sdk.internal.MiteRexSDKDebug;
import com.miterex.sdk.internal.RequestAsyncTask;
import com.miterex.sdk.internal.constant.Constant;
import com.miterex.sdk.model.req.CardReq;
import com.miterex.sdk.model.res.CardRes;
import com.miterex.sdk.model.res.ErrorRes;
import com.miterex.sdk.uisdk.base.BaseFragment;
import com.miterex.sdk.uisdk.payment.PaymentNoticeFragment;
import com.miterex.sdk.uisdk.payment.model.TopUpCard;
import com.miterex.sdk.utils.ButtonHelper;
import com.miterex.sdk.utils.CacheUtils;
import com.miterex.sdk.utils.Utils;
import com.miterex.sdk.utils.ValidateInfoUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopupCardFragment extends BaseFragment
{
    /**
     * Bundle key under which the chooser screen stores the serialized TopUpCard.
     */
    public static final String TOP_UP_CARD_OBJECT = "TOP_UP_CARD_OBJECT";
    private int payType;
    private boolean isAddMoreCoin;
    /**
     * Set in doPayment before the request starts; the success callback reads it later to choose
     * which notice is shown.
     */
    private int paymentNoticeCode;
    private TopUpCard topUpCard;

    private EditText txtPin;
    private EditText txtSerial;
    private LinearLayout btnConfirm;
    private TextView tvSubTitle;

    public static TopupCardFragment newInstance(Bundle bundle)
    {
        TopupCardFragment fragment = new TopupCardFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
            payType = getArguments().getInt("ARG_PAY_TYPE");
            isAddMoreCoin = getArguments().getBoolean("ADD_MORE_COIN", false);
            // Must be present, because onViewCreated reads its displayName and fields without a
            // null check.
            topUpCard = (TopUpCard) getArguments().getSerializable(TOP_UP_CARD_OBJECT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_topup_card, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        setTitle(view.findViewById(R.id.title), topUpCard.displayName);

        tvSubTitle = view.findViewById(R.id.subTitle);

        txtPin = view.findViewById(R.id.txtPin);
        txtSerial = view.findViewById(R.id.txtSerial);
        btnConfirm = view.findViewById(R.id.btnPay);

        // fields is a JSON array string of {name, value} entries. Entry 0 labels the first box,
        // entry 1 labels the second box and makes it visible, and later entries are ignored. Each
        // entry's value is stored in its box's tag.
        if (!Utils.isEmpty(topUpCard.fields) && !Utils.isEmpty(topUpCard.fields))
        {
            try
            {
                JSONArray jsonArray = new JSONArray(topUpCard.fields);
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    JSONObject field = jsonArray.getJSONObject(i);
                    String name = field.optString("name");
                    String value = field.optString("value");
                    if (i == 0)
                    {
                        txtPin.setHint(name);
                        txtPin.setTag(value);
                    } else if (i == 1)
                    {
                        txtSerial.setHint(name);
                        txtSerial.setTag(value);
                        txtSerial.setVisibility(View.VISIBLE);
                    }
                }
                if (jsonArray.length() > 1)
                    txtSerial.setVisibility(View.VISIBLE);
            } catch (Exception e)
            {
                // A malformed fields string is only logged, and the boxes keep the hints their
                // layout gives them.
                MiteRexSDKDebug.logExeption(e);
            }
        }

        ButtonHelper.setStateToView(btnConfirm);

        // The subtitle appears only when a non-empty current package name and package info are
        // both present.
        if (!Utils.isEmpty(getHostActivity().getCurrentPackageName()) && getHostActivity().getPackageInfo() != null)
        {
            tvSubTitle.setVisibility(View.VISIBLE);
            tvSubTitle.setText(getString(R.string.buy) + getHostActivity().getPackageInfo().getPackageName());
        }
        btnConfirm.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String pin;
                String serial;
                // Which box holds the PIN depends on the first field's name: only when it is
                // exactly "PIN" is the first box read as the pin. For example, fields named
                // "Serial" then "PIN" set the first hint to "Serial", so the pin comes from the
                // second box and the serial from the first.
                if (txtPin.getHint().toString().equals("PIN"))
                {
                    pin = txtPin.getText().toString().trim();
                    serial = txtSerial.getText().toString().trim();
                } else
                {
                    pin = txtSerial.getText().toString().trim();
                    serial = txtPin.getText().toString().trim();
                }
                // Only the pin is validated; the serial is sent as typed, after trimming.
                if (ValidateInfoUtil.getInstance().validateTopupCard(pin, getContext()))
                {
                    doPayment(pin, serial);
                }
            }
        });
    }

    private void doPayment(String pin, String serial)
    {
        if (topUpCard != null)
        {
            String paymentType = "";
            // payType 1 pays into the wallet, with notice 4 for a package purchase and 1
            // otherwise. payType 0 uses notice 3 and sends "game_package" only for a package
            // purchase that is not adding more coin, else "game_coin". Any other payType sends an
            // empty type and keeps the previous notice code, which is 0 on first use.
            if (payType == 1)
            {
                paymentType = "wallet";
                if (getHostActivity().isPaymentWithPackage())
                {
                    paymentNoticeCode = 4;
                } else
                {
                    paymentNoticeCode = 1;
                }
            } else if (payType == 0)
            {
                paymentNoticeCode = 3;
                if (getHostActivity().isPaymentWithPackage())
                {
                    if (isAddMoreCoin)
                        paymentType = "game_coin";
                    else
                        paymentType = "game_package";
                } else
                {
                    paymentType = "game_coin";
                }
            }


            // The card is identified by topUpCard.name rather than its display name. The request
            // also carries the cached token, the server ID, the current package name and
            // Constant.ROLE_ID.
            final CardReq req = new CardReq(CacheUtils.getMytoken(), pin, serial, paymentType,
                    MiteRexSDK.getInstance().getServerID(), getHostActivity().getCurrentPackageName(),
                    topUpCard.name, Constant.ROLE_ID);
            new RequestAsyncTask<>(getHostActivity(), CardRes.class, new RequestAsyncTask.OnRequestResponse<CardRes>()
            {
                @Override
                public void onSuccess(CardRes cardRes)
                {
                    Bundle bundle = setupBundleNotice(topUpCard.displayName,
                            cardRes.getReturnMessage(), paymentNoticeCode, false, 0, payType);

                    // The wallet total goes into the notice bundle only when positive, so a zero
                    // total leaves ARG_WALLET_COINT absent.
                    if (cardRes.getTotalWalletCoin() > 0)
                    {
                        bundle.putInt("ARG_WALLET_COINT", cardRes.getTotalWalletCoin());
                    }
                    getHostActivity().setView(PaymentNoticeFragment.newInstance(), true, bundle);
                    // Payments into the wallet are not tracked. For the others, the tracked amount
                    // is money minus ten per wallet coin used. For example, money 50000 with
                    // walletCoin 1000 tracks 50000 - 10000 = 40000, and walletCoin 0 tracks the
                    // full money.
                    if (payType != 1)
                    {
                        if (cardRes.getWalletCoin() == 0)
                        {
                            MiteRexSDK.getInstance().sdkTrackPerchase(cardRes.getMoney());
                        } else
                        {
                            MiteRexSDK.getInstance().sdkTrackPerchase(cardRes.getMoney() - (cardRes.getWalletCoin() * 10));
                        }
                    }


                }

                @Override
                public void onError(ErrorRes errorRes)
                {
                    // Every error response goes to the shared handler first, whatever its code.
                    handleCommonErrorRequest(errorRes);
                    if (errorRes.getCode() == -2006)
                    {

                    } else if (errorRes.getCode() == -2017)
                    {
                    }
                }
            }).execute(req);
        }
    }

    @Override
    public void onBackPress()
    {
    }
}
