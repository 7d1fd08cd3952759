/*
 * Lists the phone-bill payment options from the cached payment gate configuration and routes the
 * user when one is tapped. onCreate reads the pay type and a PhoneBill from the arguments, and
 * onViewCreated titles the screen with that bill's display name. It then inflates one row for each
 * entry of the "phoneBill" object's "child" array. Each row carries its own PhoneBill as a tag,
 * and a tap hands it to onClickPhoneBill, which checks the cached phone bill info. A bill whose
 * name is not a key there goes to registration; a registered one goes to a confirm screen for
 * package payments, or to a conversion screen otherwise.
 */
package com.miterex.sdk.uisdk.payment.phonebill;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miterex.sdk.R;
import com.miterex.sdk.internal.MiteRexSDKDebug;
import com.miterex.sdk.internal.lazyload.MultipleImageLoader;
import com.miterex.sdk.uisdk.base.BaseFragment;
import com.miterex.sdk.uisdk.payment.PaymentConfirmFragment;
import com.miterex.sdk.uisdk.payment.model.PhoneBill;
import com.miterex.sdk.uisdk.widget.HelpView;
import com.miterex.sdk.uisdk.widget.LabelTextView;
import com.miterex.sdk.utils.AppUtils;
import com.miterex.sdk.utils.CacheUtils;
import com.miterex.sdk.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneBillChooseTypeFragment extends BaseFragment {

    /**
     * Bundle key for the PhoneBill argument; the same key carries the tapped bill to the next
     * fragment.
     */
    private static final String ARG_PHONE_BILL = "ARG_PHONE_BILL";
    /**
     * Pay type read from the arguments and forwarded unchanged to whichever fragment opens next.
     */
    private int payType;
    /**
     * The bill given as an argument, used only for the screen title; the rows build their own
     * PhoneBill objects.
     */
    private PhoneBill phoneBill;
    private LinearLayout llTopUpCardContainer;
    private MultipleImageLoader multipleImageLoader;

    public PhoneBillChooseTypeFragment() {
        // Required empty public constructor
    }

    public static PhoneBillChooseTypeFragment newInstance() {
        return new PhoneBillChooseTypeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Both are read only when arguments exist; otherwise payType stays 0 and phoneBill
            // stays null.
            payType = getArguments().getInt("ARG_PAY_TYPE");
            phoneBill = (PhoneBill) getArguments().getSerializable(ARG_PHONE_BILL);
        }
        multipleImageLoader = new MultipleImageLoader(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_topup_card_choose_type, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The title needs the PhoneBill argument to be set before the view is created.
        setTitle(view.findViewById(R.id.title), phoneBill.displayName);
        llTopUpCardContainer = (LinearLayout) view.findViewById(R.id.top_up_card_container);

        try {
            // A missing key or a value of the wrong type throws JSONException. Rows added before
            // the failing entry stay, the rest are skipped, and the error is only printed.
            JSONArray phoneBillArray = CacheUtils.getPaymentGate().getJSONObject("phoneBill").getJSONArray("child");

            for (int i = 0; i < phoneBillArray.length(); i++) {
                View phoneBillPaymentItem = getActivity().getLayoutInflater().inflate(R.layout.item_phone_bill, llTopUpCardContainer, false);
                HelpView helpView = (HelpView) phoneBillPaymentItem.findViewById(R.id.help_top_up_card);

                // This local shadows the field, so each row gets its own object while the field
                // keeps the argument used for the title.
                PhoneBill phoneBill = new PhoneBill();
                JSONObject phoneBillData = phoneBillArray.getJSONObject(i);
                // optString yields an empty string for a missing key, so absent fields become ""
                // rather than null.
                phoneBill.name = phoneBillData.optString("name");
                phoneBill.displayName = phoneBillData.optString("displayName");
                phoneBill.type = phoneBillData.optString("type");
                phoneBill.image = phoneBillData.optString("image");
                phoneBill.promotion = phoneBillData.optString("promotion");

                // Tagging the row lets the one click handler recover the bill from the clicked
                // view; the help view carries the same object.
                helpView.setTag(phoneBill);
                phoneBillPaymentItem.setTag(phoneBill);
                bindData(phoneBill, phoneBillPaymentItem);
                phoneBillPaymentItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MiteRexSDKDebug.log(this, "phoneBillPaymentItem.setOnClickListener");
                        PhoneBill phoneBill = (PhoneBill) v.getTag();
                        onClickPhoneBill(phoneBill);
                    }
                });
                llTopUpCardContainer.addView(phoneBillPaymentItem);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onClickPhoneBill(PhoneBill phoneBill) {
        try {
            // The cached info is a JSON object string whose keys are matched against bill names;
            // an empty value sends every tap to registration.
            String phoneBillInfo = CacheUtils.getPhoneBillInfo();

            if (Utils.isEmpty(phoneBillInfo)) {
                registerPhoneBill(phoneBill);
            } else {
                JSONObject jsonObject = new JSONObject(phoneBillInfo);
                // Example: if the info holds only the key "A", a bill named "A" continues here
                // while one named "B" goes to registration.
                if (jsonObject.has(phoneBill.name))  {
                    if (getHostActivity().isPaymentWithPackage()) {
                        // The message is filled with the phone number looked up by the bill name,
                        // the package price, the current package name and its description.
                        String message = messageStorage.getStringFormat(R.string.confirm_buy_phone_bill,
                                AppUtils.getPhoneNumberByPBName(phoneBill.name),
                                getHostActivity().getPackageInfo().getPackagePrice(),
                                getHostActivity().getCurrentPackageName(),
                                getHostActivity().getPackageInfo().getDescriptTion());
                        Bundle bundle = setupBundleConfirm(phoneBill.displayName, message, 0, phoneBill);
                        // The confirm bundle gets the charge type "game_package" added before the
                        // confirm screen opens.
                        bundle.putString("ARG_CHARGE_TYPE", "game_package");
                        getHostActivity().setView(PaymentConfirmFragment.newInstance(), true, bundle);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putInt("ARG_PAY_TYPE", payType);
                        bundle.putSerializable(ARG_PHONE_BILL, phoneBill);
                        getHostActivity().setView(PhoneBillConvertToGameFragment.newInstance(), true, bundle);
                    }
                } else registerPhoneBill(phoneBill);
            }
        } catch (Exception exp) {
            MiteRexSDKDebug.logExeption(exp);
        }
    }

    private void registerPhoneBill(PhoneBill phoneBill) {
        // Registration receives the same two keys this fragment reads, so the next screen gets
        // both the bill and the pay type.
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_PHONE_BILL, phoneBill);
        bundle.putInt("ARG_PAY_TYPE", payType);
        getHostActivity().setView(PhoneBillRegisterFragment.newInstance(), true, bundle);
    }

    private void bindData(PhoneBill phoneBill, View view) {
        // A null bill or view leaves the row unbound.
        if (phoneBill == null || view == null) return;
        ImageView cardIcon = (ImageView) view.findViewById(R.id.icon_topup_card);

        multipleImageLoader.DisplayImage(phoneBill.image, cardIcon);

        TextView cardName = (TextView) view.findViewById(R.id.topup_card_name);
        cardName.setText(phoneBill.displayName);

        // The promotion label is made visible only for a non-empty promotion; otherwise it keeps
        // the visibility set in the layout.
        if (!Utils.isEmpty(phoneBill.promotion)) {
            LabelTextView labelTextView = (LabelTextView) view.findViewById(R.id.saleoff);
            labelTextView.setVisibility(View.VISIBLE);
            labelTextView.setLabelText(phoneBill.promotion);
        }
    }

    @Override
    public void onBackPress() {

    }
}
