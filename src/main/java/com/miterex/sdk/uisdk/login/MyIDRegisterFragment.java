/*
 * Shows a MyID sign-up form and registers a new account, treating a successful registration as a
 * login. The click listener trims all three fields, validates the username and password, and
 * requires the confirmation to match before calling onMyIDRegisterRegisterBtnClicked. That method
 * enforces a local cooldown held in rejectRegisterTimestam. When an error body carries a wait
 * time, the field becomes the second at which retry is allowed. Any attempt before that second
 * shows a countdown notice and sends nothing. On success the result is saved as a MYID login, the
 * channel is updated and a signup is tracked.
 */
package com.miterex.sdk.uisdk.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.miterex.sdk.MiteRexSDK;
import com.miterex.sdk.R;
import com.miterex.sdk.internal.RequestAsyncTask;
import com.miterex.sdk.internal.constant.Constant;
import com.miterex.sdk.internal.storage.MessageStorage;
import com.miterex.sdk.model.req.RegisterInfoReq;
import com.miterex.sdk.model.res.ErrorRes;
import com.miterex.sdk.model.res.LoginRes;
import com.miterex.sdk.uisdk.base.BaseFragment;
import com.miterex.sdk.utils.UIUtils;
import com.miterex.sdk.utils.ValidateInfoUtil;

import java.util.Date;

public class MyIDRegisterFragment extends BaseFragment {

	private EditText txtUserName;
	private EditText txtPassWord;
	private EditText txtRePassWord;
	private Button btnRegister;
	/**
	 * This is the epoch second before which registration is refused locally. At 0 no cooldown
	 * applies, because the current time is always larger. The value lives only in this fragment
	 * instance, so a new instance starts without a cooldown.
	 */
	private long rejectRegisterTimestam = 0;

	public static MyIDRegisterFragment newInstance() {
		return new MyIDRegisterFragment();
	}

	public MyIDRegisterFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_my_idregister, container, false);
	}

	@Override
	public void onBackPress() {

	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		txtUserName = (EditText) view.findViewById(R.id.txtUserName);
		txtPassWord = (EditText) view.findViewById(R.id.txtPassword);
		txtRePassWord = (EditText) view.findViewById(R.id.txtRePassword);
		btnRegister = (Button) view.findViewById(R.id.btnRegister);

		btnRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// All three values are trimmed, so the password and its confirmation are compared
				// without surrounding spaces.
				String userName = txtUserName.getText().toString().trim();
				String password = txtPassWord.getText().toString().trim();
				String rePassword = txtRePassWord.getText().toString().trim();
				if (ValidateInfoUtil.getInstance().validateUserName(userName, getContext(), false)) {
					if (ValidateInfoUtil.getInstance().validatePassword(password, getContext())) {
						// contentEquals compares the two trimmed strings character by character.
						// On a mismatch only a notice is shown.
						if (password.contentEquals(rePassword)) {
							onMyIDRegisterRegisterBtnClicked(userName, password);
						} else {
							String title = MessageStorage.getInstance().getString(R.string.notice);
							String content = MessageStorage.getInstance().getString(R.string.no_match_confirm_password);
							UIUtils.showAlertPopup(getContext(), title, content, null);
						}
					}
				}
			}
		});

	}

	private void onMyIDRegisterRegisterBtnClicked(String userName, String password) {
		// Time is in seconds since the epoch, the same unit as rejectRegisterTimestam and the
		// server's wait time.
		long currentTime = new Date().getTime() / 1000;
		if (currentTime < rejectRegisterTimestam) {
			// Example: if the cooldown ends at 1000 and it is now 970, the notice shows 30
			// remaining seconds and no request is sent.
			UIUtils.ShowPopupNotice(getHostActivity(), MessageStorage
					.getInstance().getStringFormat(R.string.login_fail_and_wait, Long.toString(rejectRegisterTimestam - currentTime)));
		} else {
			RegisterInfoReq registerInfoReq = new RegisterInfoReq(userName, password);
			new RequestAsyncTask<LoginRes>(getHostActivity(), LoginRes.class, new RequestAsyncTask.OnRequestResponse<LoginRes>() {
				@Override
				public void onSuccess(LoginRes loginRes) {
					getHostActivity().saveDataAfterLoginSuccess(loginRes, Constant.LoginType.MYID);
					updateChannelIfNeed();
					// Signup tracking replaces login tracking here, with "MyID" naming the sign-up
					// method.
					MiteRexSDK.getInstance().sdkTrackSignup("MyID");
				}

				@Override
				public void onError(ErrorRes errorRes) {
					// A null body is treated as a network problem. Otherwise the body is cast to
					// LoginRes, the class the task was given.
					if (errorRes.getBody() != null) {
						LoginRes registerInfoRes = (LoginRes) errorRes.getBody();
						if (registerInfoRes.getWaitTime() != 0) {
							// A nonzero wait starts the cooldown. For example, now 500 plus a wait
							// of 60 gives 560, so the check above refuses clicks until second 560.
							rejectRegisterTimestam = new Date().getTime() / 1000 + registerInfoRes.getWaitTime();
							UIUtils.ShowPopupNotice(getHostActivity(), MessageStorage.getInstance().getStringFormat(R.string.login_fail_and_wait,
									Integer.toString(registerInfoRes.getWaitTime())));
						} else {
							// With no wait time, the server's own return message is shown as is.
							UIUtils.ShowPopupNotice(getHostActivity(), registerInfoRes.getReturnMessage());
						}
					} else {
						UIUtils.ShowPopupNotice(getHostActivity(), getHostActivity().getString(R.string.check_your_network));
					}
				}
			}).execute(registerInfoReq);
		}
	}
}
