/*
 * Reports a completed promotion condition to the server and shows the outcome to the user. Both
 * request methods do nothing if the condition id or promotion id is empty. Otherwise they build a
 * PromotionConditionReq from the promotion id, the condition id, the cached user token and the
 * extra payload, and send it through RequestAsyncTask. Errors go to handleCommonErrorRequest. On
 * success, updateCondition passes the reply to showResult, while updateConditionWithDialogResult
 * only shows the reply's description in a dialog.
 */
package com.miterex.sdk.uisdk.promotion;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.miterex.sdk.R;
import com.miterex.sdk.internal.MiteRexSDKDebug;
import com.miterex.sdk.internal.RequestAsyncTask;
import com.miterex.sdk.model.req.PromotionConditionReq;
import com.miterex.sdk.model.res.ErrorRes;
import com.miterex.sdk.model.res.PromotionConditionRes;
import com.miterex.sdk.uisdk.base.BaseFragment;
import com.miterex.sdk.uisdk.dialog.MessageDialog;
import com.miterex.sdk.utils.CacheUtils;
import com.miterex.sdk.utils.Utils;

public class PromotionBaseFragment extends BaseFragment {
    /**
     * User status values that a condition reply is compared against; only CLAIMED is checked in
     * this class.
     */
    public static final int CLAIM = 1;
    public static final int CLAIMED = 2;

    public PromotionBaseFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onBackPress() {
    }

    protected void updateCondition(String conditionId, String extra, String promotionId) {
        // With an empty id the method returns without sending a request, so neither callback runs
        // and the user sees nothing.
        if (Utils.isEmpty(conditionId) || Utils.isEmpty(promotionId)) return;

        MiteRexSDKDebug.logMessage(promotionId);
        MiteRexSDKDebug.logMessage(conditionId);
        PromotionConditionReq promotionConditionReq = new PromotionConditionReq(promotionId, conditionId,
                CacheUtils.getMytoken(), extra);

        new RequestAsyncTask<>(getHostActivity(),
                PromotionConditionRes.class,
                new RequestAsyncTask.OnRequestResponse<PromotionConditionRes>() {
                    @Override
                    public void onSuccess(PromotionConditionRes response) {
                        // The dialog title here is always the fixed text "Promotion", unlike
                        // updateConditionWithDialogResult, which takes a name.
                        showResult(response, "Promotion");
                    }

                    @Override
                    public void onError(ErrorRes errorRes) {
                        handleCommonErrorRequest(errorRes);
                    }
                }).execute(promotionConditionReq);

    }

    /**
     * Acts only when the status is CLAIMED; any other status is ignored. Branch order matters: a
     * gift code wins over a description. For example, status 2 with gift code empty and
     * description "Done" opens the dialog, while status 2 with both empty shows the
     * received-giftcode message.
     */
    protected void showResult(PromotionConditionRes response, String promotionName) {
        if (response.getUserStatus() == CLAIMED) {
            Bundle data = new Bundle();
            if (Utils.isEmpty(response.getGiftcode())
                    && Utils.isEmpty(response.getDescription())) {
                data.putString("ERROR", getString(R.string.received_giftcode));
                getHostActivity().setView(PromotionMessageFragment.newInstance(), true, data);
            } else if (!Utils.isEmpty(response.getGiftcode())) {
                // The bundle key is spelled GIFCODE here, and the message fragment receives it
                // under that exact spelling.
                data.putString("GIFCODE", response.getGiftcode());
                getHostActivity().setView(PromotionMessageFragment.newInstance(), true, data);
            } else if (!Utils.isEmpty(response.getDescription())) {
                MessageDialog messageDialog = new MessageDialog(getHostActivity(), false, true);
                messageDialog.setTitle(promotionName);
                messageDialog.setMessage(response.getDescription());
                messageDialog.show();
            }
        }
    }

    /**
     * Same request as updateCondition, but a gift code is never shown. promotionName is final so
     * the anonymous callback can use it as the dialog title.
     */
    protected void updateConditionWithDialogResult(String conditionId, String extra, String promotionId, final String promotionName) {
        if (Utils.isEmpty(conditionId) || Utils.isEmpty(promotionId)) return;

        MiteRexSDKDebug.logMessage(promotionId);
        MiteRexSDKDebug.logMessage(conditionId);
        PromotionConditionReq promotionConditionReq = new PromotionConditionReq(promotionId, conditionId,
                CacheUtils.getMytoken(), extra);

        new RequestAsyncTask<>(getHostActivity(),
                PromotionConditionRes.class,
                new RequestAsyncTask.OnRequestResponse<PromotionConditionRes>() {
                    @Override
                    public void onSuccess(PromotionConditionRes response) {
                        // A CLAIMED reply with an empty description shows nothing.
                        if (response.getUserStatus() == CLAIMED
                                && !Utils.isEmpty(response.getDescription())) {
                            MessageDialog messageDialog = new MessageDialog(getHostActivity(), false, true);
                            messageDialog.setTitle(promotionName);
                            messageDialog.setMessage(response.getDescription());
                            messageDialog.show();
                        }
                    }

                    @Override
                    public void onError(ErrorRes errorRes) {
                        handleCommonErrorRequest(errorRes);
                    }
                }).execute(promotionConditionReq);
    }
}
