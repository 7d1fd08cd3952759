/*
 * Registers a phone number with a phone-bill provider and, when the server accepts it, moves on to
 * the code verification screen. The phone bill and pay type come from the fragment arguments, and
 * onViewCreated needs phoneBill to be non-null. The register button validates the number and
 * builds a request from the cached token, the phone, the provider name and a role constant, then
 * sends it through RequestAsyncTask. On success, the server response is handed to
 * PhoneBillVerifyPhoneFragment under that class's ARG_PHONE_BILL_REGISTER key, together with the
 * unchanged phone bill and pay type.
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
import com.miterex.sdk.internal.RequestAsyncTask;
import com.miterex.sdk.internal.constant.Constant;
import com.miterex.sdk.model.req.PhoneBillReq;
import com.miterex.sdk.model.res.ErrorRes;
import com.miterex.sdk.model.res.PhoneBillRes;
import com.miterex.sdk.uisdk.base.BaseFragment;
import com.miterex.sdk.uisdk.payment.model.PhoneBill;
import com.miterex.sdk.utils.CacheUtils;
import com.miterex.sdk.utils.Utils;
import com.miterex.sdk.utils.ValidateInfoUtil;

public class PhoneBillRegisterFragment extends BaseFragment {

    private EditText editPhone;
    private TextView tvMyId;
    private Button btnRegister;
    private int payType;
    private PhoneBill phoneBill;

    public PhoneBillRegisterFragment() {
    }

    public static PhoneBillRegisterFragment newInstance() {
        return new PhoneBillRegisterFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If there are no arguments, payType defaults to 0 and phoneBill stays null.
        if (getArguments() != null) {
            payType = getArguments().getInt("ARG_PAY_TYPE");
            phoneBill = (PhoneBill) getArguments().getSerializable("ARG_PHONE_BILL");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register_phone_bill, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(view.findViewById(R.id.title), phoneBill.displayName);
        editPhone = view.findViewById(R.id.txtPhone);
        tvMyId = view.findViewById(R.id.myId);
        btnRegister = view.findViewById(R.id.btnRegister);
        // Shows the cached user ID after a fixed label written in the code.
        tvMyId.setText("MyID: " + CacheUtils.getMyID());

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The raw text is not trimmed, so it is validated and sent exactly as typed.
                String phone = editPhone.getText().toString();
                // When validation fails, this handler does nothing further.
                if (ValidateInfoUtil.getInstance().validatePhone(phone, getContext())) {
                    String token = CacheUtils.getMytoken();
                    // With no cached token, no request is sent and no message is shown.
                    if (!Utils.isEmpty(token)) {
                        PhoneBillReq req = new PhoneBillReq(token, phone, phoneBill.name, Constant.ROLE_ID);
                        // The request runs asynchronously, and the result arrives through the
                        // callbacks below.
                        new RequestAsyncTask<>(getHostActivity(), PhoneBillRes.class, new RequestAsyncTask.OnRequestResponse<PhoneBillRes>() {
                            @Override
                            public void onSuccess(PhoneBillRes phoneBillRes) {
                                Bundle bundle = new Bundle();
                                bundle.putInt("ARG_PAY_TYPE", payType);
                                bundle.putSerializable("ARG_PHONE_BILL", phoneBill);
                                // The verify screen reads the phone-bill token and the description
                                // from this response.
                                bundle.putSerializable(PhoneBillVerifyPhoneFragment.ARG_PHONE_BILL_REGISTER, phoneBillRes);
                                getHostActivity().setView(PhoneBillVerifyPhoneFragment.newInstance(), true, bundle);
                            }

                            @Override
                            public void onError(ErrorRes errorRes) {
                                // Errors go to the shared handler in BaseFragment, and no
                                // navigation happens.
                                handleCommonErrorRequest(errorRes);
                            }
                        }).execute(req);
                    }
                }
            }
        });
    }

    @Override
    public void onBackPress() {
    }
}
