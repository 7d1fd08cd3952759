/*
 * Shows the login screen: a ListView of login buttons built from the gate list cached by
 * CacheUtils, plus register and forgot-password links. onViewCreated loads the gate codes, falls
 * back to four defaults when the list is empty and passes them to LoginViewAdapter. The adapter's
 * HandleClick callback maps each code to a handler. MyID, MyChat, register and forgot-password
 * push other fragments through the host activity's setView, and Facebook hands off to
 * requestLoginFB. Quick login sends a guest-token request and saves the result when it succeeds.
 */
package com.miterex.sdk.uisdk.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.miterex.sdk.MiteRexSDK;
import com.miterex.sdk.R;
import com.miterex.sdk.internal.RequestAsyncTask;
import com.miterex.sdk.internal.constant.Constant;
import com.miterex.sdk.model.req.LoginGuestReq;
import com.miterex.sdk.model.res.ErrorRes;
import com.miterex.sdk.model.res.LoginRes;
import com.miterex.sdk.uisdk.adapter.LoginViewAdapter;
import com.miterex.sdk.uisdk.base.BaseFragment;
import com.miterex.sdk.uisdk.extend.ForgotPasswordFragment;
import com.miterex.sdk.utils.CacheUtils;

import java.util.ArrayList;

public class LoginFragment extends BaseFragment implements View.OnClickListener {

    private TextView btnForgotPassword;
    private TextView btnRegisterMyID;

    /**
     * onViewCreated replaces this with the list from CacheUtils.getLoginGate, so the empty list
     * created here is never what the adapter shows.
     */
    private ArrayList<Integer> listButton= new ArrayList<>();

    public LoginFragment() {

    }

    public static LoginFragment newInstance() {
        LoginFragment fragment = new LoginFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        btnRegisterMyID = (TextView) view.findViewById(R.id.btnRegister);
        btnForgotPassword = (TextView) view.findViewById(R.id.forgotPassword);
        ListView listView = (ListView) view.findViewById(R.id.mylistbutton);

        btnRegisterMyID.setOnClickListener(this);
        btnForgotPassword.setOnClickListener(this);
        listButton= CacheUtils.getLoginGate();

        // Empty gate list: all four login types are shown in this order, MyID first and quick
        // login last.
        if(listButton.size()==0){
            listButton.add(Constant.LoginType.MYID);
            listButton.add(Constant.LoginType.MYCHAT);
            listButton.add(Constant.LoginType.FACEBOOK);
            listButton.add(Constant.LoginType.QUICK_LOGIN);
        }

        LoginViewAdapter loginViewAdapter = new LoginViewAdapter(getContext(),R.layout.item_layout_login,listButton);
        // A code other than the four handled cases matches no branch of the switch, and its button
        // does nothing.
        loginViewAdapter.setHandleClick(new LoginViewAdapter.HandleClick() {
            @Override
            public void OnClick(int button) {
                switch (button){
                    case Constant.LoginType.MYID:
                        onMyIDclicked();
                        break;
                    case Constant.LoginType.MYCHAT:
                        onMyChatClicked();
                        break;
                    case Constant.LoginType.FACEBOOK:
                        onFacebookClicked();
                        break;
                    case Constant.LoginType.QUICK_LOGIN:
                        onQuickLoginClicked();
                        break;
                }
            }
        });
        listView.setAdapter(loginViewAdapter);

        // Runs every time the view is created, so each recreation of this screen's view reports
        // the login display again.
        MiteRexSDK.getInstance().sdkTrackShowLogin();
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. Only the register and forgot-password links register this
        // listener.
        int viewId = v.getId();
        if (viewId == R.id.btnRegister) {
            onRegisterMyIDClicked();
        } else if (viewId == R.id.forgotPassword) {
            onForgotPasswordClicked();
        }
    }

    //region process for forgot password
    private void onForgotPasswordClicked() {
        getHostActivity().setView(ForgotPasswordFragment.newInstance(), true, null);
    }
    //endregion

    //region process for register MyID
    private void onRegisterMyIDClicked() {
        switchView(MyIDRegisterFragment.newInstance(), null);
    }
    //endregion

    //region process for quick login
    private void onQuickLoginClicked() {
        // The cached guest token is sent as it is. After a failure with one of the two codes
        // handled in onError, the cache is overwritten, so the next attempt sends whatever is
        // stored then.
        String guestToken = CacheUtils.getGuestToken();
        LoginGuestReq request = new LoginGuestReq(guestToken);
        new RequestAsyncTask<LoginRes>(getHostActivity(), LoginRes.class,
                new RequestAsyncTask.OnRequestResponse<LoginRes>() {

                    @Override
                    public void onSuccess(LoginRes loginGuestRes) {
                        // The type passed here matches the quick-login gate code used in the list
                        // above.
                        getHostActivity().saveDataAfterLoginSuccess(loginGuestRes, Constant.LoginType.QUICK_LOGIN);
                        getHostActivity().isCheckLogin = true;
                        updateChannelIfNeed();
                        MiteRexSDK.getInstance().sdkTrackLogin();
                    }

                    @Override
                    public void onError(ErrorRes errorRes) {
                        // A null errorRes is ignored entirely: no cache change and no common error
                        // handling.
                        if (errorRes != null) {
                            // clear the stored guest session
                            if (errorRes.getCode() == -1504
                                    || errorRes.getCode() == -1506) {
                                // For either of these two codes, user data and the guest token are
                                // reset before handleCommonErrorAfterLogin runs, so that handler
                                // sees the already reset cache.
                                CacheUtils.clearUserData();
                                CacheUtils.storeGuestToken("");
                            }

                            handleCommonErrorAfterLogin(errorRes, LoginRes.class);
                        }
                    }
                }).execute(request);
    }
    //endregion

    //region process for Facebook
    private void onFacebookClicked() {
        getHostActivity().requestLoginFB();
    }
    //endregion

    //region process for MyID
    private void onMyIDclicked() {
        switchView(MyIDLoginFragment.newInstance(), null);
    }
    //endregion

    //region process for MyChat
    private void onMyChatClicked() {
        switchView(MyChatLoginFragment.newInstance(), null);
    }
    //endregion

    /**
     * This method used for switch to other screen.
     * @param nextView fragment to show
     * @param args arguments passed to the host activity
     */
    private void switchView(Fragment nextView, Bundle args) {
        getHostActivity().setView(nextView, true, args);
    }

    /**
     * Does nothing when a back press is delivered to this fragment.
     */
    @Override
    public void onBackPress() {

    }
}
