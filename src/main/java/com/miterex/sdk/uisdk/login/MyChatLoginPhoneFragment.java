/*
 * Shows a phone-number and password login form with a dial-code spinner, validates the input on
 * click and sends a phone login request through RequestAsyncTask. onViewCreated binds the views,
 * fills and preselects the spinner, and installs the click listener. The listener checks the
 * phone, then the password, and only then calls onMyChatPhoneLoginBtnClicked. On success the host
 * activity stores the result as a MYCHAT login, then the channel update and login tracking run.
 * Errors go to the handler shared through BaseFragment. The listener reads the fields assigned in
 * onViewCreated, so clicks can only be handled once that method has run.
 */
package com.miterex.sdk.uisdk.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.miterex.sdk.MiteRexSDK;
import com.miterex.sdk.R;
import com.miterex.sdk.internal.RequestAsyncTask;
import com.miterex.sdk.internal.constant.Constant;
import com.miterex.sdk.model.req.LoginMyChatReq;
import com.miterex.sdk.model.res.ErrorRes;
import com.miterex.sdk.model.res.LoginRes;
import com.miterex.sdk.uisdk.adapter.SpinnerAdapterForZipCode;
import com.miterex.sdk.uisdk.base.BaseFragment;
import com.miterex.sdk.utils.ValidateInfoUtil;

public class MyChatLoginPhoneFragment extends BaseFragment {
	private Button btnLogin;
	private EditText txtPhone;
	private Spinner spinnerZip;
	private EditText txtPassword;

	public static MyChatLoginPhoneFragment newInstance() {
		return new MyChatLoginPhoneFragment();
	}

	public MyChatLoginPhoneFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_my_chat_login_phone, container, false);
	}

	/**
	 * Left empty, so this screen adds no back-press behaviour of its own.
	 */
	@Override
	public void onBackPress() {

	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		btnLogin = (Button) view.findViewById(R.id.btnLogin);
		txtPhone = (EditText) view.findViewById(R.id.txtPhone);
		spinnerZip = (Spinner) view.findViewById(R.id.spinerZip);
		txtPassword = (EditText) view.findViewById(R.id.txtPassword);


		// Preselects the first adapter entry whose text is exactly "95". If no entry matches, the
		// loop ends and the spinner keeps its default selection.
		SpinnerAdapterForZipCode adapter = new SpinnerAdapterForZipCode(getContext(), R.layout.item_spinner);
		spinnerZip.setAdapter(adapter);
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			CharSequence nation = adapter.getItem(i);
			if (nation != null && nation.toString().equals("95")) {
				spinnerZip.setSelection(i);
				break;
			}
		}

		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cast assumes the adapter's items are Strings.
				String zipCode = (String) spinnerZip.getSelectedItem();
				String phone = txtPhone.getText().toString();
				String password = txtPassword.getText().toString();
				// The checks are nested, so the password is only validated after the phone passes.
				// No request is built unless both return true.
				if (ValidateInfoUtil.getInstance().validatePhone(phone, getContext())) {
					if (ValidateInfoUtil.getInstance().validatePassword(password, getContext())) {
						onMyChatPhoneLoginBtnClicked(zipCode, phone, password);
					}
				}
			}
		});
	}

	private void onMyChatPhoneLoginBtnClicked(String zipCode, String phone, String password) {
		// PHONE picks the phone form of this request type. Note the argument order: the dial code
		// comes last, after the password.
		LoginMyChatReq loginMyChatReq = new LoginMyChatReq(LoginMyChatReq.PHONE, phone, password, zipCode);
		new RequestAsyncTask<LoginRes>(getHostActivity(), LoginRes.class, new RequestAsyncTask.OnRequestResponse<LoginRes>() {
			@Override
			public void onSuccess(LoginRes loginMyChatRes) {
				// sdkTrackLogin runs once, after saving, so it reports the new user.
				getHostActivity().saveDataAfterLoginSuccess(loginMyChatRes, Constant.LoginType.MYCHAT);
				updateChannelIfNeed();
				 MiteRexSDK.getInstance().sdkTrackLogin();
			}

			@Override
			public void onError(ErrorRes errorRes) {
				// The shared error handler is given LoginRes.class as the expected body type, the
				// same class the task was created with.
				handleCommonErrorAfterLogin(errorRes, LoginRes.class);
			}
		}).execute(loginMyChatReq);
	}
}
