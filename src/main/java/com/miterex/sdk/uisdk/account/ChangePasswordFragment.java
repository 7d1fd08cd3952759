/*
 * Serves two password flows on one screen, chosen by whether the fragment arguments carry a
 * forgot-password token. With a token it runs in reset mode: the current-password field and MyID
 * label are hidden, the button reads reset password, and confirming sends a ResetPasswordReq with
 * the token and new password. Without a token it runs in change mode: current and new passwords go
 * through ValidateInfoUtil, must differ from each other and must match the retype before
 * changePassword sends an AccountChangePasswordReq. Both requests run through RequestAsyncTask,
 * and errors go to handleCommonErrorRequest. A successful change returns to ActiveAccountFragment
 * once its alert is dismissed.
 */
package com.miterex.sdk.uisdk.account;

import android.content.DialogInterface;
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
import com.miterex.sdk.internal.storage.MessageStorage;
import com.miterex.sdk.model.req.AccountChangePasswordReq;
import com.miterex.sdk.model.req.ResetPasswordReq;
import com.miterex.sdk.model.res.AccountChangePasswordRes;
import com.miterex.sdk.model.res.ErrorRes;
import com.miterex.sdk.model.res.ResetPasswordRes;
import com.miterex.sdk.uisdk.base.BaseFragment;
import com.miterex.sdk.utils.CacheUtils;
import com.miterex.sdk.utils.UIUtils;
import com.miterex.sdk.utils.Utils;
import com.miterex.sdk.utils.ValidateInfoUtil;

public class ChangePasswordFragment extends BaseFragment {

    /**
     * Argument key that onCreate uses to read the forgot-password token; a caller that wants reset
     * mode must store the token under this same constant.
     */
    public static final String ARG_FORGOT_PASS_TOKEN = "";

    private EditText txtCurrentPassword;
    private EditText txtNewPassword;
    private EditText txtReTypeNewPassword;
    private Button btnConfirm;
    private TextView txtMyID;
    /**
     * Null or empty selects change mode, and any other value selects reset mode; it is read once
     * in onCreate, so the arguments must be set before the fragment is created.
     */
    private String tokenForRequestForgotPass;  // Token custom for request forgot password (Choose option Forgot Password).

    public static ChangePasswordFragment newInstance() {
        return new ChangePasswordFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // newInstance sets no arguments, so a fragment built only through it stays in change mode.
        if (getArguments() != null) {
            tokenForRequestForgotPass = getArguments()
                    .getString(ChangePasswordFragment.ARG_FORGOT_PASS_TOKEN);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_change_password, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setTitle(view.findViewById(R.id.title), getString(R.string.change_password));

        txtCurrentPassword = view.findViewById(R.id.txtCurPassword);
        txtNewPassword = view.findViewById(R.id.txtNewPassword);
        txtReTypeNewPassword = view.findViewById(R.id.txtReNewPassword);
        btnConfirm = view.findViewById(R.id.btnConfirm);
        txtMyID = view.findViewById(R.id.txtMyID);

        // Reset mode hides the current-password field, so its contents are never checked or sent
        // in that mode.
        if (!Utils.isEmpty(tokenForRequestForgotPass))  {
            btnConfirm.setText(getString(R.string.reset_password));
            txtCurrentPassword.setVisibility(View.GONE);
            txtMyID.setVisibility(View.GONE);
        }

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All three inputs are trimmed, so leading and trailing spaces are never part of
                // the compared or sent passwords.
                String curPassword = txtCurrentPassword.getText().toString().trim();
                String newPassword = txtNewPassword.getText().toString().trim();
                String reTypePass = txtReTypeNewPassword.getText().toString().trim();

                // Passwords are only validated when changing, not when resetting with a token
                if ((!Utils.isEmpty(tokenForRequestForgotPass)
                        || ValidateInfoUtil.getInstance().validatePassword(curPassword, getContext()))
                        && (!Utils.isEmpty(tokenForRequestForgotPass)
                        || ValidateInfoUtil.getInstance().validatePassword(newPassword, getContext()))) {
                    // With a token both validation terms above are true, so validation is skipped;
                    // without one, a failing validatePassword on either field runs none of these
                    // branches. Example: token "t", new "ab12", retype "ab12" skips this
                    // difference check, passes the match check and reaches the reset request.
                    if (Utils.isEmpty(tokenForRequestForgotPass) && newPassword.contentEquals(curPassword)) {
                        // New password and old password have to be different
                        UIUtils.showAlertPopup(getContext(),
                                MessageStorage.getInstance().getString(R.string.notice),
                                MessageStorage.getInstance().getString(R.string.new_password_have_to_be_different),
                                null);
                    }
                    else if (!newPassword.contentEquals(reTypePass)) {
                        // New password and confirm password have to be the same
                        UIUtils.showAlertPopup(getContext(),
                                MessageStorage.getInstance().getString(R.string.notice),
                                MessageStorage.getInstance().getString(R.string.no_match_confirm_password),
                                null);
                    }
                    else if (Utils.isEmpty(tokenForRequestForgotPass)) {
                        // Reached only in change mode after both passwords validated, differ from
                        // each other, and the new one matched the retype.
                        changePassword(curPassword, newPassword);
                    }
                    else {
                        // Request for forgot password
                        ResetPasswordReq req = new ResetPasswordReq(tokenForRequestForgotPass, newPassword);
                        // On success the server's return message is shown and the dialog is only
                        // dismissed; unlike a change, the screen itself is not replaced.
                        new RequestAsyncTask<>(getHostActivity(), ResetPasswordRes.class, new RequestAsyncTask.OnRequestResponse<ResetPasswordRes>() {
                            @Override
                            public void onSuccess(ResetPasswordRes resetPasswordRes) {
                                UIUtils.showAlertPopup(getHostActivity(), getHostActivity().getString(R.string.notice),
                                        resetPasswordRes.getReturnMessage(),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                            }
                                        });
                            }

                            @Override
                            public void onError(ErrorRes errorRes) {
                                handleCommonErrorRequest(errorRes);
                            }
                        }).execute(req);
                    }
                }
            }
        });

        // Set after the listener is wired; in reset mode the label is hidden but still filled.
        txtMyID.setText(MessageStorage.getInstance().getString(R.string.your_myid) + " " + CacheUtils.getMyID());

    }

    /**
     * Sends the change request only when logged in and either the login type is MYID or the cached
     * user is active. Otherwise nothing happens and the user gets no message.
     */
    private void changePassword(String currentPass, String newPass) {
        // Either condition alone enables the request: a MYID login type, or an active cached user,
        // but only while logged in.
        boolean couldChangePassword = false;
        if (CacheUtils.isLogin()) {
            if (CacheUtils.getLoginType() == Constant.LoginType.MYID) {
                couldChangePassword = true;
            }

            if (CacheUtils.getUserInfo().isActive()) {
                couldChangePassword = true;
            }
        }
        if (couldChangePassword) {
            // The cached token goes with the trimmed current and new passwords in the change
            // request.
            String token = CacheUtils.getMytoken();
            AccountChangePasswordReq req = new AccountChangePasswordReq(token, currentPass, newPass);
            new RequestAsyncTask<>(getHostActivity(), AccountChangePasswordRes.class, new RequestAsyncTask.OnRequestResponse<AccountChangePasswordRes>() {
                @Override
                public void onSuccess(AccountChangePasswordRes accountChangePasswordRes) {
                    UIUtils.showAlertPopup(getHostActivity(), MessageStorage.getInstance().getString(R.string.notice), accountChangePasswordRes.getReturnMessage(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            // After the success alert is dismissed, the host shows a fresh
                            // ActiveAccountFragment, with false as the second argument to setView.
                            getHostActivity().setView(ActiveAccountFragment.newInstance(), false, null);
                        }
                    });
                }

                @Override
                public void onError(ErrorRes errorRes) {
                    handleCommonErrorRequest(errorRes);
                }
            }).execute(req);
        }

    }

    /**
     * Overrides the BaseFragment back hook with no action.
     */
    @Override
    public void onBackPress() {
    }
}
