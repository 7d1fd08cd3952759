/*
 * Email tab of the MyChat login. It reads an email and a password from two fields, validates them
 * and sends a MyChat email login request. The button listener set in onViewCreated calls
 * onMyChatEmailLoginBtnClicked only after both ValidateInfoUtil checks pass. A successful response
 * is tracked, saved as a MyChat login through the host activity and followed by
 * updateChannelIfNeed.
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
import com.miterex.sdk.model.req.LoginMyChatReq;
import com.miterex.sdk.model.res.ErrorRes;
import com.miterex.sdk.model.res.LoginRes;
import com.miterex.sdk.uisdk.base.BaseFragment;
import com.miterex.sdk.utils.ValidateInfoUtil;

public class MyChatEmailLoginFragment extends BaseFragment {
    private Button btnLogin;
    private EditText txtEmail;
    private EditText txtPassword;

    public static MyChatEmailLoginFragment newInstance() {
        return new MyChatEmailLoginFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_chat_email_login, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        btnLogin = (Button) view.findViewById(R.id.btnLogin);
        txtEmail = (EditText) view.findViewById(R.id.txtEmail);
        txtPassword = (EditText) view.findViewById(R.id.txtPassword);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = txtEmail.getText().toString();
                String password = txtPassword.getText().toString();

                // The && short-circuits, so validatePassword is not called when the email fails
                // validation and no request is sent.
                if (ValidateInfoUtil.getInstance().validateEmail(email, getContext())
                        && ValidateInfoUtil.getInstance().validatePassword(
                            password, getContext())) {
                    onMyChatEmailLoginBtnClicked(email, password);
                }
            }
        });
    }

    /**
     * Sends the MyChat email login request.
     *
     * @param email account email
     * @param password account password
     */
    private void onMyChatEmailLoginBtnClicked(String email, String password) {
        // The phone tab builds its own request.
        LoginMyChatReq request = new LoginMyChatReq(LoginMyChatReq.EMAIL, email, password, null);
        // Every error response goes straight to handleCommonErrorAfterLogin. No cache is cleared
        // here, unlike the quick-login path in LoginFragment.
        new RequestAsyncTask<LoginRes>(getHostActivity(), LoginRes.class, new RequestAsyncTask.OnRequestResponse<LoginRes>() {
            @Override
            public void onSuccess(LoginRes loginMyChatRes) {
                // Tracking runs before the result is saved, the reverse of the order in
                // LoginFragment's quick-login success.
                MiteRexSDK.getInstance().sdkTrackLogin();
                // The type passed here matches the MyChat gate code in LoginFragment.
                getHostActivity().saveDataAfterLoginSuccess(loginMyChatRes, Constant.LoginType.MYCHAT);
                updateChannelIfNeed();
            }

            @Override
            public void onError(ErrorRes errorRes) {
                handleCommonErrorAfterLogin(errorRes, LoginRes.class);
            }
        }).execute(request);
    }

    /**
     * Does nothing when a back press is delivered to this fragment.
     */
    @Override
    public void onBackPress() {

    }
}
