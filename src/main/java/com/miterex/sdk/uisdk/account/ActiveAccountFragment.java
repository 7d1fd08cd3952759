/*
 * Shows the account screen for a logged-in, active user. On view creation it fills the help text
 * from the cached MyID and hides the security button once CacheUtils reports the secret Q&A as
 * updated. It then wires four buttons. Change password, update information and security each
 * switch the host activity to another fragment through setView with true as the second argument.
 * Logout hands the current activity to the SDK's logout. All displayed state is read from
 * CacheUtils once, in onViewCreated, so the screen shows the cache as it was when the view was
 * built.
 */
package com.miterex.sdk.uisdk.account;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.miterex.sdk.MiteRexSDK;
import com.miterex.sdk.R;
import com.miterex.sdk.model.res.UserInfo;
import com.miterex.sdk.uisdk.base.BaseFragment;
import com.miterex.sdk.uisdk.extend.ForgotPasswordFragment;
import com.miterex.sdk.uisdk.widget.MMTextView;
import com.miterex.sdk.utils.CacheUtils;

/**
 * Account menu for active users; it keeps view references only for wiring listeners and holds no
 * other state.
 */
public class ActiveAccountFragment extends BaseFragment {

    private TextView tvHelp;
    private Button btnChangePassword;
    private Button btnUpdateInfo;
    private Button btnLogout;
    private Button btnSecurity;

    /**
     * Takes no arguments and sets no Bundle, so every instance behaves the same and reads
     * everything from the cache.
     */
    public static ActiveAccountFragment newInstance() {
        return new ActiveAccountFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_active_account, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setTitle(view.findViewById(R.id.title), getString(R.string.account));

        // This view is later cast to MMTextView, so the displayMyId element in
        // fragment_active_account must be an MMTextView or the cast throws.
        tvHelp = view.findViewById(R.id.displayMyId);
        btnChangePassword = view.findViewById(R.id.btnChangePassword);
        btnUpdateInfo = view.findViewById(R.id.btnUpdateInfo);
        btnSecurity = view.findViewById(R.id.btnSecurity);
        btnLogout = view.findViewById(R.id.btnLogout);

        UserInfo userInfo = CacheUtils.getUserInfo();
        // The non-null UserInfo only gates the text; the ID itself comes from CacheUtils.getMyID()
        // and is formatted into the help_your_myid string.
        if (userInfo != null) {
            ((MMTextView)tvHelp).setMyanmarText(String.format(getString(R.string.help_your_myid), CacheUtils.getMyID()));
        }

        // If request secret won't ask again.
        boolean checkUpdateSecurity = CacheUtils.isUpdateSecretQA();

        if (checkUpdateSecurity) {
            btnSecurity.setVisibility(View.GONE);
        }

        btnChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changePassword();
            }
        });

        btnUpdateInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateInformation();
            }
        });

        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MiteRexSDK.getInstance().logout(getActivity(), false);
            }
        });

        btnSecurity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("FROM_UPDATE_INFO", true);
                // The FROM_UPDATE_INFO flag is passed as the third argument to setView together
                // with ForgotPasswordFragment; this screen sets it to true.
                getHostActivity().setView(ForgotPasswordFragment.newInstance(), true, bundle);
            }
        });
    }

    /**
     * Overrides the BaseFragment back hook with no action.
     */
    @Override
    public void onBackPress() {
    }

    private void changePassword() {
        getHostActivity().setView(ChangePasswordFragment.newInstance(), true, null);
    }

    private void updateInformation() {
        getHostActivity().setView(UpdateInformationFragment.newInstance("click_button_update"), true, null);
    }

}
