/*
 * Turns a LoginActivity intent into one SDK screen: processIntent tests boolean extras in a fixed
 * order and hands the chosen fragment, with an optional argument bundle, to the host's setView.
 * Notification requests copy their ids from the intent's extras into that bundle. Payment for a
 * named package takes a longer path: the package id is stored on the host, its info is requested,
 * and the payment fragment appears only once that info is stored; on error a popup closes the
 * activity instead. Support is the one request that opens the chat bot rather than a fragment.
 */
package com.miterex.sdk.internal;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.miterex.sdk.activity.LoginActivity;
import com.miterex.sdk.model.req.PaymentPackageInfoReq;
import com.miterex.sdk.model.res.ErrorRes;
import com.miterex.sdk.model.res.PaymentPackageInfoRes;
import com.miterex.sdk.uisdk.account.ActiveAccountFragment;
import com.miterex.sdk.uisdk.account.NotActiveAccountFragment;
import com.miterex.sdk.uisdk.account.UpdateInformationFragment;
import com.miterex.sdk.uisdk.account.UpgradeAccountFragment;
import com.miterex.sdk.uisdk.chat_bot.ChatBot;
import com.miterex.sdk.uisdk.extend.ForgotPasswordFragment;
import com.miterex.sdk.uisdk.extend.GetFreeGiftFragment;
import com.miterex.sdk.uisdk.extend.InformationFragment;
import com.miterex.sdk.uisdk.extend.NewsFragment;
import com.miterex.sdk.uisdk.login.LoginFragment;
import com.miterex.sdk.uisdk.mailbox.MailBoxFragment;
import com.miterex.sdk.uisdk.mailbox.MailBoxMessageDetailFragment;
import com.miterex.sdk.uisdk.payment.ChoosePaymentTypeFragment;
import com.miterex.sdk.uisdk.promotion.PromotionDetailFragment;
import com.miterex.sdk.uisdk.promotion.PromotionFragment;
import com.miterex.sdk.utils.CacheUtils;
import com.miterex.sdk.utils.UIUtils;

/**
 * Opens the screen that MiteRexSDK asked for when it started LoginActivity. Each request is a
 * boolean ARG_* extra of LoginActivity; the first one set wins. ARG_CHECK_LOGIN is handled by
 * LoginActivity itself.
 */
public class IntentHandler {
    /**
     * The activity that owns the fragment container and the package state that the payment path
     * writes.
     */
    private final LoginActivity host;

    public IntentHandler(LoginActivity host) {
        this.host = host;
    }

    public void processIntent(Intent intent) {
        // A null intent opens nothing and is not logged.
        if (intent == null) {
            return;
        }
        MiteRexSDKDebug.log(this, "processIntent");
        // The order of this chain is the priority: with both SHOW_PROMOTION and SHOW_NEWS true,
        // only the promotion list opens. With no known flag set, nothing is opened here.
        if (has(intent, LoginActivity.ARG_SHOW_PROMOTION)) {
            show(PromotionFragment.newInstance(), null);
        } else if (has(intent, LoginActivity.ARG_SHOW_NEWS)) {
            show(NewsFragment.newInstance(), null);
        } else if (has(intent, LoginActivity.ARG_SHOW_INFORMATION) || has(intent, LoginActivity.ARG_SHOW_SETTINGS)) {
            show(InformationFragment.newInstance(), null);
        } else if (has(intent, LoginActivity.ARG_SHOW_MAIL_BOX)) {
            show(MailBoxFragment.newInstance(), null);
        } else if (has(intent, LoginActivity.ARG_SHOW_FREE_GIFT)) {
            show(GetFreeGiftFragment.newInstance(), null);
        } else if (has(intent, LoginActivity.ARG_SHOW_COIN)) {
            // SHOW_COIN opens the payment chooser straight away, without loading any package info
            // first.
            show(ChoosePaymentTypeFragment.newInstance(), null);
        } else if (has(intent, LoginActivity.ARG_SHOW_PAYMENT)) {
            // getStringExtra gives null when the package extra is absent, and that null is passed
            // on unchanged.
            showPaymentWithPackage(intent.getStringExtra(LoginActivity.ARG_PACKAGE_NAME));
        } else if (has(intent, LoginActivity.ARG_OPEN_MAIL_NOTIFICATION)) {
            Bundle bundle = new Bundle();
            // The notification carries its ids under the fragment's own keys; a missing id is
            // copied as null.
            bundle.putString(MailBoxMessageDetailFragment.CATE_ID, intent.getStringExtra(MailBoxMessageDetailFragment.CATE_ID));
            bundle.putString(MailBoxMessageDetailFragment.MESSAGE_ID, intent.getStringExtra(MailBoxMessageDetailFragment.MESSAGE_ID));
            show(MailBoxMessageDetailFragment.newInstance(), bundle);
        } else if (has(intent, LoginActivity.ARG_OPEN_PROMOTION_NOTIFICATION)) {
            Bundle bundle = new Bundle();
            bundle.putString(PromotionDetailFragment.PROMOTION_ID, intent.getStringExtra(PromotionDetailFragment.PROMOTION_ID));
            // This path always sets PROMOTION_DEFAULT to true.
            bundle.putBoolean(PromotionDetailFragment.PROMOTION_DEFAULT, true);
            show(PromotionDetailFragment.newInstance(), bundle);
        } else if (has(intent, LoginActivity.ARG_USER_INFO)) {
            show(UpdateInformationFragment.newInstance(LoginActivity.ARG_USER_INFO), null);
        } else if (has(intent, LoginActivity.ARG_SECRET_QUESTION) || has(intent, LoginActivity.ARG_SHOW_SECURITY)) {
            Bundle bundle = new Bundle();
            // Both the secret question and the security request open this screen with
            // FROM_UPDATE_INFO set.
            bundle.putBoolean(ForgotPasswordFragment.FROM_UPDATE_INFO, true);
            show(ForgotPasswordFragment.newInstance(), bundle);
        } else if (has(intent, LoginActivity.ARG_UPDATE_ACCOUNT)) {
            show(UpgradeAccountFragment.newInstance(), null);
        } else if (has(intent, LoginActivity.ARG_SHOW_ACTIVE_ACCOUNT) || has(intent, LoginActivity.ARG_SHOW_ACCOUNT)) {
            // the account screen for the account's current state
            if (CacheUtils.isUserActive()) {
                show(ActiveAccountFragment.newInstance(), null);
            } else {
                show(NotActiveAccountFragment.newInstance(), null);
            }
        } else if (has(intent, LoginActivity.ARG_SHOW_LOGIN)) {
            show(LoginFragment.newInstance(), null);
        } else if (has(intent, LoginActivity.ARG_SHOW_SUPPORT)) {
            // Support is the only request that does not go through setView.
            new ChatBot().Open(host);
        }
    }

    /**
     * Only a boolean true counts; an absent extra reads as false.
     */
    private static boolean has(Intent intent, String key) {
        return intent.getBooleanExtra(key, false);
    }

    private void show(Fragment fragment, Bundle bundle) {
        // Every screen opened here goes to setView with the same true flag.
        host.setView(fragment, true, bundle);
    }

    /**
     * Payment for one game package: the package info is loaded first, because
     * ChoosePaymentTypeFragment reads it from the host when it is created. If it cannot be loaded,
     * the error is shown and the activity closes without a result.
     */
    private void showPaymentWithPackage(String packageId) {
        // The package id is stored before the request starts, so it is set on the host even when
        // loading fails.
        host.setPackageName(packageId);
        PaymentPackageInfoReq req = new PaymentPackageInfoReq(packageId);
        new RequestAsyncTask<>(host, PaymentPackageInfoRes.class, new RequestAsyncTask.OnRequestResponse<PaymentPackageInfoRes>() {
            @Override
            public void onSuccess(PaymentPackageInfoRes res) {
                host.setPackageInfo(res);
                show(ChoosePaymentTypeFragment.newInstance(), null);
            }

            @Override
            public void onError(ErrorRes errorRes) {
                // The popup shows the server's error message; pressing its button dismisses it and
                // then finishes the host.
                UIUtils.ShowPopupNoticeWithCallback(host, errorRes.getErrMsg(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        host.finish();
                    }
                });
            }
        }).execute(req);
    }
}
