/*
 * Shows the account screen for a user who is not yet active. It mirrors ActiveAccountFragment, but
 * offers upgrade account instead of change password and formats the cached MyID into the
 * active_account string. On view creation it reads CacheUtils for user info and the secret Q&A
 * state, hiding the security button once that has been updated. Upgrade, update information and
 * security each switch the host activity to another fragment through setView with true as the
 * second argument, and logout calls the SDK's logout with the current activity.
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

public class NotActiveAccountFragment extends BaseFragment {

    private TextView tvHelp;
    private Button btnUpgradeAcc;
    private Button btnUpdateInfo;
    private Button btnLogout;
    private Button btnSecurity;

    public static NotActiveAccountFragment newInstance() {
        return new NotActiveAccountFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_not_active_account, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setTitle(view.findViewById(R.id.title), getString(R.string.account));

        // Cast to MMTextView below, so displayMyId in fragment_not_active_account must be an
        // MMTextView or the cast throws.
        tvHelp = view.findViewById(R.id.displayMyId);
        btnUpgradeAcc = view.findViewById(R.id.btnUpgradeAcc);
        btnUpdateInfo = view.findViewById(R.id.btnUpdateInfo);
        btnLogout = view.findViewById(R.id.btnLogout);
        btnSecurity = view.findViewById(R.id.btnSecurity);

        UserInfo userInfo = CacheUtils.getUserInfo();
        // The non-null UserInfo only gates the text; the ID itself comes from
        // CacheUtils.getMyID().
        if (userInfo != null) {
            ((MMTextView)tvHelp).setMyanmarText(String.format(getString(R.string.active_account), CacheUtils.getMyID()));
        }

        // If request secret won't ask again.
        boolean checkUpdateSecurity = CacheUtils.isUpdateSecretQA();

        if (checkUpdateSecurity) {
            btnSecurity.setVisibility(View.GONE);
        }

        btnUpgradeAcc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getHostActivity().setView(UpgradeAccountFragment.newInstance(), true, null);
            }
        });

        btnUpdateInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes a different tag string to UpdateInformationFragment than
                // ActiveAccountFragment does, so the two entry points reach it with different
                // arguments.
                getHostActivity().setView(UpdateInformationFragment.newInstance("BTN_UPDATE_IN_NotActiveAccount"), true, null);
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
                // Same FROM_UPDATE_INFO bundle as on the active screen, so ForgotPasswordFragment
                // gets identical input from both screens.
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
}
