/*
 * Sends the verification code for a registered phone. On success it records the verified phone in
 * the cached phone-bill info and then continues either to package purchase confirmation or to
 * amount entry. It relies on three arguments: the registration response, whose token and
 * description it uses, the phone bill and the pay type. The cache holds a JSON object that maps
 * each type from the response to its phone, and it is rewritten with every update. In package
 * payment mode it builds a confirmation message from the host's package info with the charge type
 * game_package. Otherwise it forwards the phone bill and pay type to
 * PhoneBillConvertToGameFragment.
 */
package com.miterex.sdk.uisdk.payment.phonebill;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.miterex.sdk.R;
import com.miterex.sdk.internal.MiteRexSDKDebug;
import com.miterex.sdk.internal.RequestAsyncTask;
import com.miterex.sdk.model.req.VerifyPhoneReq;
import com.miterex.sdk.model.res.ErrorRes;
import com.miterex.sdk.model.res.PhoneBillRes;
import com.miterex.sdk.model.res.VerifyPhoneRes;
import com.miterex.sdk.uisdk.base.BaseFragment;
import com.miterex.sdk.uisdk.payment.PaymentConfirmFragment;
import com.miterex.sdk.uisdk.payment.model.PhoneBill;
import com.miterex.sdk.uisdk.widget.MMTextView;
import com.miterex.sdk.utils.AppUtils;
import com.miterex.sdk.utils.CacheUtils;
import com.miterex.sdk.utils.Utils;

import org.json.JSONObject;

public class PhoneBillVerifyPhoneFragment extends BaseFragment {
    /**
     * Public so that PhoneBillRegisterFragment writes the response under this same key.
     */
    public final static String ARG_PHONE_BILL_REGISTER = "ARG_PHONE_BILL_REGISTER";
    private PhoneBillRes phoneBillRes;
    private EditText editCode;
    private Button btnVerifyPhone;
    private PhoneBill phoneBill;
    private int payType;
    /**
     * Shows the description from the registration response when that description is non-empty.
     */
    private MMTextView tv_des;

    public PhoneBillVerifyPhoneFragment() {
    }

    public static PhoneBillVerifyPhoneFragment newInstance() {
        return new PhoneBillVerifyPhoneFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments all three fields keep their defaults, and onViewCreated then throws on
        // the null phoneBill or phoneBillRes.
        if (getArguments() != null) {
            phoneBillRes = (PhoneBillRes) getArguments().getSerializable(ARG_PHONE_BILL_REGISTER);
            phoneBill = (PhoneBill) getArguments().getSerializable("ARG_PHONE_BILL");
            payType = getArguments().getInt("ARG_PAY_TYPE");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_verify_phone, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(view.findViewById(R.id.title), phoneBill.displayName);
        editCode = view.findViewById(R.id.txtCode);
        tv_des = view.findViewById(R.id.tvDescription);
        btnVerifyPhone = view.findViewById(R.id.btnVerify);
        // An empty description keeps the layout's own text.
        if (!Utils.isEmpty(phoneBillRes.getDescription())) {
            tv_des.setText(phoneBillRes.getDescription());
        }
        btnVerifyPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String verifyCode = editCode.getText().toString().trim();
                // The code is trimmed, and a blank code sends no request.
                if (!Utils.isEmpty(verifyCode)) {
                    verificationCode(verifyCode);
                }
            }
        });
    }

    private void verificationCode(String code) {
        // The token from the registration response links this code to that registration.
        VerifyPhoneReq req = new VerifyPhoneReq(phoneBillRes.getPhoneBillToken(), code);
        new RequestAsyncTask<>(getHostActivity(), VerifyPhoneRes.class, new RequestAsyncTask.OnRequestResponse<VerifyPhoneRes>() {
            @Override
            public void onSuccess(VerifyPhoneRes verifyPhoneRes) {
                // If anything in this block throws, such as JSONException from a malformed cached
                // string, the error is only logged; the cache may be left unchanged, and the user
                // stays on this screen.
                try {

                    // For example, a cached {"X":"111"} with a response of type "Y" and phone
                    // "222" becomes {"X":"111","Y":"222"}.
                    String info = CacheUtils.getPhoneBillInfo();
                    if (!Utils.isEmpty(info)) {
                        JSONObject pbObj = new JSONObject(info);
                        // An existing entry for this type is replaced; other types stay.
                        pbObj.put(verifyPhoneRes.getType(), verifyPhoneRes.getPhone());
                        CacheUtils.setPhoneBillInfo(pbObj.toString());
                    } else {
                        // With no cached info, a new object holding just this entry is stored.
                        JSONObject pbObj = new JSONObject();
                        pbObj.put(verifyPhoneRes.getType(), verifyPhoneRes.getPhone());
                        CacheUtils.setPhoneBillInfo(pbObj.toString());
                    }

                    // Package mode confirms a fixed package price, so no amount is entered and no
                    // pay type is passed on.
                    if (getHostActivity().isPaymentWithPackage()) {
                        String content;
                        // the Myanmar message takes its arguments in a different order
                        if (CacheUtils.getLanguage().equals("my_MM")) {
                            content = messageStorage.getStringFormat(R.string.confirm_buy_phone_bill, AppUtils.getPhoneNumberByPBName(phoneBill.name),
                                    getHostActivity().getPackageInfo().getPackageName(),
                                    getHostActivity().getPackageInfo().getDescriptTion(),
                                    String.valueOf(getHostActivity().getPackageInfo().getPackagePrice()));

                        } else {

                            // Other languages take the arguments as phone, price, package name,
                            // description; the Myanmar branch above takes phone, package name,
                            // description, price.
                            content = messageStorage.getStringFormat(R.string.confirm_buy_phone_bill, AppUtils.getPhoneNumberByPBName(phoneBill.name),
                                    String.valueOf(getHostActivity().getPackageInfo().getPackagePrice()),
                                    getHostActivity().getPackageInfo().getPackageName(),
                                    getHostActivity().getPackageInfo().getDescriptTion()
                            );

                        }
                        // Unlike the conversion path, this bundle carries no amount or pay type;
                        // the charge type alone marks a package purchase.
                        Bundle bundle = setupBundleConfirm(phoneBill.displayName, content, 0, phoneBill);
                        bundle.putString("ARG_CHARGE_TYPE", "game_package");
                        getHostActivity().setView(PaymentConfirmFragment.newInstance(), true, bundle);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putInt("ARG_PAY_TYPE", payType);
                        bundle.putSerializable("ARG_PHONE_BILL", phoneBill);
                        // The conversion screen then asks for the amount, and its change-phone
                        // button can lead back through registration to this screen.
                        getHostActivity().setView(PhoneBillConvertToGameFragment.newInstance(), true, bundle);
                    }

                } catch (Exception exp) {
                    MiteRexSDKDebug.logExeption(exp);
                }

            }

            @Override
            public void onError(ErrorRes errorRes) {
                // Errors go to the shared handler, and the cached phone info stays unchanged.
                handleCommonErrorRequest(errorRes);
            }
        }).execute(req);
    }

    @Override
    public void onBackPress() {
    }
}
