/*
 * Shows a username and password login form, validates both fields on click and sends a MyID login
 * request through RequestAsyncTask. A second control opens the registration screen. After
 * validation, onMyIDLoginBtnClicked builds the request, and its callbacks either save the result
 * as a MYID login, update the channel and track the login, or pass the error to the BaseFragment
 * handler. The flow matches the phone login screen, except that there is no dial code.
 */
package com.miterex.sdk.uisdk.login;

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
import com.miterex.sdk.internal.RequestAsyncTask;
import com.miterex.sdk.internal.constant.Constant;
import com.miterex.sdk.model.req.LoginMyIDReq;
import com.miterex.sdk.model.res.ErrorRes;
import com.miterex.sdk.model.res.LoginRes;
import com.miterex.sdk.uisdk.base.BaseFragment;
import com.miterex.sdk.utils.ValidateInfoUtil;

public class MyIDLoginFragment extends BaseFragment {

	private EditText txtUserName;
	private EditText txtPassword;
	private Button btnLogin;
	private TextView btnRegister;

	public static MyIDLoginFragment newInstance() {
		return new MyIDLoginFragment();
	}

	public MyIDLoginFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_my_idlogin, container, false);
	}

	@Override
	public void onBackPress() {

	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		txtUserName = (EditText) view.findViewById(R.id.txtUserName);
		txtPassword = (EditText) view.findViewById(R.id.txtPassword);
		btnLogin = (Button) view.findViewById(R.id.btnLogin);
		btnRegister = (TextView) view.findViewById(R.id.btnRegister);

		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String userName = txtUserName.getText().toString();
				String password = txtPassword.getText().toString();
				// Unlike the registration screen, the input is not trimmed here, so surrounding
				// spaces reach both the validator and the server. The third argument is true here,
				// while registration passes false.
				if (ValidateInfoUtil.getInstance().validateUserName(userName, getContext(), true)) {
					if (ValidateInfoUtil.getInstance().validatePassword(password, getContext())) {
						onMyIDLoginBtnClicked(userName, password);
					}
				}
			}
		});

		btnRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Navigation goes through the host activity's setView rather than this fragment,
				// so the host decides how the registration screen is shown.
				getHostActivity().setView(MyIDRegisterFragment.newInstance(), true, null);
			}
		});
	}


	/**
	 * This is only reached after both validations pass. The two callbacks below are the only place
	 * the login outcome is handled.
	 */
	private void onMyIDLoginBtnClicked(String userName, String password) {
		LoginMyIDReq loginMyIDReq = new LoginMyIDReq(userName, password);
		new RequestAsyncTask<LoginRes>(getHostActivity(), LoginRes.class, new RequestAsyncTask.OnRequestResponse<LoginRes>() {
			@Override
			public void onSuccess(LoginRes loginMyIDRes) {
				// MYID is also what the registration screen saves after a successful sign-up.
				getHostActivity().saveDataAfterLoginSuccess(loginMyIDRes, Constant.LoginType.MYID);
				updateChannelIfNeed();
				 MiteRexSDK.getInstance().sdkTrackLogin();
			}

			@Override
			public void onError(ErrorRes errorRes) {
				handleCommonErrorAfterLogin(errorRes, LoginRes.class);
			}
		}).execute(loginMyIDReq);
	}

}
