/*
 * Lets a logged-in user whose account is not yet active set a password to activate it. Confirm
 * trims both fields, validates the password and checks the confirmation matches. It then sends an
 * activation request with the cached token. On success the cached user is marked active and a
 * notice is shown; dismissing it finishes the host activity. The user's MyID is shown at the top.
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
import com.miterex.sdk.model.req.AccountActivateReq;
import com.miterex.sdk.model.res.AccountActiveRes;
import com.miterex.sdk.model.res.ErrorRes;
import com.miterex.sdk.uisdk.base.BaseFragment;
import com.miterex.sdk.uisdk.widget.MMTextView;
import com.miterex.sdk.utils.CacheUtils;
import com.miterex.sdk.utils.UIUtils;
import com.miterex.sdk.utils.ValidateInfoUtil;

public class UpgradeAccountFragment extends BaseFragment {
    private Button btnConfirm;
    private EditText txtPassword, txtRePassword;
    private TextView txtMyID;

    public static UpgradeAccountFragment newInstance() {
        return new UpgradeAccountFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_upgrade_account, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(view.findViewById(R.id.title), getString(R.string.upgrade_account));
        btnConfirm = view.findViewById(R.id.btnConfirm);
        txtPassword = view.findViewById(R.id.txtPassword);
        txtRePassword = view.findViewById(R.id.txtRePassword);
        txtMyID = view.findViewById(R.id.txtMyID);
        ((MMTextView) txtMyID).setMyanmarText(MessageStorage.getInstance().getString(R.string.your_myid) + " " + CacheUtils.getMyID());
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are trimmed before they are compared.
                String password = txtPassword.getText().toString().trim();
                // If validation fails, the click ends here without any further alert from this
                // method.
                if (ValidateInfoUtil.getInstance().validatePassword(password, getContext())) {
                    // The comparison is exact after trimming, so "abc1 " and "abc1" count as a
                    // match.
                    if (!password.contentEquals(txtRePassword.getText().toString().trim())) {
                        UIUtils.showAlertPopup(getContext(), MessageStorage.getInstance().getString(R.string.notice),
                                MessageStorage.getInstance().getString(R.string.no_match_confirm_password), null);
                    } else {
                        onUpgradeAccConfirmBtnClicked(password);
                    }
                }
            }
        });
    }

    private void onUpgradeAccConfirmBtnClicked(String password) {
        // MyID login is excluded from activation. For any other logged-in type, the request is
        // sent only if the cached user is not yet active.
        if (CacheUtils.isLogin() && CacheUtils.getLoginType() != Constant.LoginType.MYID) {
            // Cached user info must be present here, because isActive is called on it directly; an
            // already-active user gets no request and no message.
            boolean isActive = CacheUtils.getUserInfo().isActive();

            if (!isActive) {
                String token = CacheUtils.getMytoken();
                AccountActivateReq req = new AccountActivateReq(token, password);
                new RequestAsyncTask<>(getHostActivity(), AccountActiveRes.class, new RequestAsyncTask.OnRequestResponse<AccountActiveRes>() {
                    @Override
                    public void onSuccess(AccountActiveRes accountActiveRes) {
                        // The cache is marked active only after the server confirms the
                        // activation.
                        CacheUtils.setUserActive();
                        UIUtils.showAlertPopup(getHostActivity(), MessageStorage.getInstance().getString(R.string.notice),
                                getString(R.string.upgrade_success), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // Dismissing the notice finishes the whole host activity,
                                        // not only this fragment.
                                        getHostActivity().finish();
                                    }
                                });
                    }

                    @Override
                    public void onError(ErrorRes errorRes) {
                        // On error the fragment stays open, so the user can correct the input and
                        // confirm again.
                        handleCommonErrorRequest(errorRes);
                    }
                }).execute(req);
            }
        }
    }

    @Override
    public void onBackPress() {

    }
}
