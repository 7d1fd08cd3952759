package com.miterex.sdk.uisdk.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.miterex.sdk.R;
import com.miterex.sdk.activity.LoginActivity;
import com.miterex.sdk.internal.EventBus;
import com.miterex.sdk.internal.MiteRexSDKDebug;
import com.miterex.sdk.internal.NetworkManager;
import com.miterex.sdk.internal.lazyload.MultipleImageLoader;
import com.miterex.sdk.internal.storage.MessageStorage;
import com.miterex.sdk.model.req.AccountUpdateInfoReq;
import com.miterex.sdk.model.res.ErrorRes;
import com.miterex.sdk.model.res.LoginRes;
import com.miterex.sdk.model.res.MiteRexRes;
import com.miterex.sdk.uisdk.payment.PaymentConfirmFragment;
import com.miterex.sdk.uisdk.payment.PaymentNoticeFragment;
import com.miterex.sdk.uisdk.payment.model.PhoneBill;
import com.miterex.sdk.uisdk.payment.model.TopUpCard;
import com.miterex.sdk.uisdk.payment.model.Wallet;
import com.miterex.sdk.uisdk.widget.HelpView;
import com.miterex.sdk.uisdk.widget.MMTextView;
import com.miterex.sdk.utils.AppUtils;
import com.miterex.sdk.utils.CacheUtils;
import com.miterex.sdk.utils.Callback;
import com.miterex.sdk.utils.UIUtils;
import com.miterex.sdk.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base of every screen shown inside LoginActivity: shared popups, payment bundles and the event
 * bus registration, which lasts from onCreate to onDestroy.
 */
public class BaseFragment extends Fragment implements LoginActivity.BackPressListener {
    protected MessageStorage messageStorage;
    protected EventBus eventBus;
    protected LayoutInflater mInflater;
    protected MultipleImageLoader multipleImageLoader;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messageStorage = MessageStorage.getInstance();
        mInflater = LayoutInflater.from(getActivity());
        multipleImageLoader = new MultipleImageLoader(getActivity());
        eventBus = EventBus.getInstance();
        // Registered for the fragment's whole life, not only while its view exists.
        eventBus.register(this);
    }

    @Override
    public void onDestroy() {
        // Pairs with the register call in onCreate, so a destroyed fragment gets no more events.
        eventBus.unregister(this);
        super.onDestroy();
    }

    public LoginActivity getHostActivity() {
        // Throws ClassCastException under any other host, and returns null once the fragment is
        // detached.
        return (LoginActivity) getActivity();
    }

    /**
     * Called by the host after its back navigation when this screen is the back-press listener.
     */
    @Override
    public void onBackPress() {
    }

    /**
     * Sets the screen title on the layout's title view; a missing view is ignored.
     */
    public void setTitle(View titleView, String title) {
        // MMTextView is checked first so that its own setMyanmarText is used.
        if (titleView instanceof MMTextView) {
            ((MMTextView) titleView).setMyanmarText(title);
        } else if (titleView instanceof TextView) {
            ((TextView) titleView).setText(title);
        }
    }

    /**
     * Shows the request error in a notice popup. Replies arriving after the fragment left its
     * activity are dropped.
     */
    public void handleCommonErrorRequest(ErrorRes errorRes) {
        if (getActivity() == null || errorRes == null) return;
        UIUtils.ShowPopupNotice(getHostActivity(), errorRes.getErrMsg());
    }

    /**
     * Error popup for the login requests. A body of bodyClass carries the server reply: a wait
     * time (LoginRes) means the login is blocked for that many seconds, otherwise its message is
     * shown. Without a body the request did not reach the server.
     */
    public void handleCommonErrorAfterLogin(ErrorRes errorRes, Class<?> bodyClass) {
        if (getActivity() == null || errorRes == null) return;
        Object body = errorRes.getBody();
        String message;
        // A body of any other class is handled like no body, so the network message is shown.
        if (body != null && bodyClass.isInstance(body)) {
            // A wait time of 0 means the login is not blocked, so the server's message is used
            // instead.
            if (body instanceof LoginRes && ((LoginRes) body).getWaitTime() != 0) {
                message = messageStorage.getStringFormat(R.string.login_fail_and_wait,
                        Integer.toString(((LoginRes) body).getWaitTime()));
            } else if (body instanceof MiteRexRes) {
                message = ((MiteRexRes) body).getReturnMessage();
            } else {
                // A body of bodyClass that is not a MiteRexRes falls back to the error's own
                // message.
                message = errorRes.getErrMsg();
            }
        } else {
            message = getString(R.string.check_your_network);
        }
        UIUtils.ShowPopupNotice(getHostActivity(), message);
    }

    /**
     * Sends the install channel for the logged-in account in the background; the reply is not
     * needed.
     */
    public void updateChannelIfNeed() {
        final String token = CacheUtils.getMytoken();
        // Without a login token there is no account to update.
        if (Utils.isEmpty(token)) return;
        // Read on the calling thread together with the token, so the task sends the values current
        // at the time of the call.
        final String channel = AppUtils.getChannel();
        AppUtils.runCallbackInBackground(new Callback() {
            @Override
            public void call() {
                try {
                    NetworkManager.getInstance().syncReq(new AccountUpdateInfoReq(token, channel));
                } catch (Exception exp) {
                    MiteRexSDKDebug.logExeption(exp);
                }
            }
        });
    }

    /**
     * Arguments read by PaymentNoticeFragment.
     */
    public Bundle setupBundleNotice(String title, String content, int payNote, boolean chooseValue,
                                    int walletCoin, int payType) {
        Bundle bundle = new Bundle();
        bundle.putString(PaymentNoticeFragment.ARG_TITLE, title);
        bundle.putString(PaymentNoticeFragment.ARG_CONTENT, content);
        bundle.putInt(PaymentNoticeFragment.ARG_PAY_NOTE, payNote);
        bundle.putBoolean(PaymentNoticeFragment.CHOOSE_VALUE, chooseValue);
        bundle.putInt(PaymentNoticeFragment.ARG_WALLET_COINT, walletCoin);
        // This key is a literal string and must match exactly where it is read.
        bundle.putInt("ARG_PAY_TYPE", payType);
        return bundle;
    }

    /**
     * Arguments read by PaymentConfirmFragment; callers add the charge type, amount and pay type.
     * phoneBill may be null.
     */
    public Bundle setupBundleConfirm(String title, String content, int walletCoin, PhoneBill phoneBill) {
        Bundle bundle = new Bundle();
        bundle.putString(PaymentConfirmFragment.ARG_TITLE, title);
        bundle.putString(PaymentConfirmFragment.ARG_CONTENT, content);
        bundle.putInt(PaymentConfirmFragment.ARG_WALLET, walletCoin);
        bundle.putSerializable("ARG_PHONE_BILL", phoneBill);
        return bundle;
    }

    public String getLoginToken() {
        return CacheUtils.getMytoken();
    }

    public void showMessage(String message) {
        // Dropped once the fragment is detached, as in handleCommonErrorRequest.
        if (getActivity() == null) return;
        UIUtils.ShowPopupNotice(getHostActivity(), message);
    }

    /**
     * The three setTagFor* methods copy a payment-gate JSON entry into its model and tag the help
     * icon with it, so the icon knows which help to open.
     */
    public void setTagForTopupCardView(HelpView helpView, JSONObject data) {
        TopUpCard topUpCard = new TopUpCard();
        // optString turns missing keys into empty strings, so these models never receive null.
        topUpCard.name = data.optString("name");
        topUpCard.displayName = data.optString("displayName");
        topUpCard.type = data.optString("type");
        topUpCard.image = data.optString("image");
        topUpCard.promotion = data.optString("promotion");
        JSONArray fields = data.optJSONArray("fields");
        // fields is kept as JSON text; without an array it keeps the model's default.
        if (fields != null) topUpCard.fields = fields.toString();
        helpView.setTag(topUpCard);
    }

    public void setTagForWallet(HelpView helpView, JSONObject data) {
        Wallet wallet = new Wallet();
        wallet.name = data.optString("name");
        wallet.displayName = data.optString("displayName");
        wallet.type = data.optString("type");
        wallet.image = data.optString("image");
        // Wallet gets no promotion, unlike the card and phone bill entries.
        helpView.setTag(wallet);
    }

    public void setTagForPhoneBillView(HelpView helpView, JSONObject data) {
        PhoneBill phoneBill = new PhoneBill();
        phoneBill.name = data.optString("name");
        phoneBill.displayName = data.optString("displayName");
        phoneBill.type = data.optString("type");
        phoneBill.image = data.optString("image");
        // Phone bill entries keep the promotion but not the fields.
        phoneBill.promotion = data.optString("promotion");
        helpView.setTag(phoneBill);
    }
}
