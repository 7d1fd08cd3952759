/*
 * Asks the user for a reference code for one promotion and submits it. The dialog shows the
 * promotion's name and description. Confirming with a non-empty code dismisses it and sends a
 * PromotionConditionReq through RequestAsyncTask. The server's description, or its error message,
 * is shown with UIUtils.ShowPopupNotice on the Activity passed in, because the dialog is already
 * gone by the time the reply arrives.
 */
package com.miterex.sdk.uisdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.miterex.sdk.R;
import com.miterex.sdk.internal.MiteRexSDKDebug;
import com.miterex.sdk.internal.RequestAsyncTask;
import com.miterex.sdk.model.local.promotion.PromotionDetails;
import com.miterex.sdk.model.req.PromotionConditionReq;
import com.miterex.sdk.model.res.ErrorRes;
import com.miterex.sdk.model.res.PromotionConditionRes;
import com.miterex.sdk.uisdk.widget.MMTextView;
import com.miterex.sdk.utils.CacheUtils;
import com.miterex.sdk.utils.UIUtils;
import com.miterex.sdk.utils.Utils;

import org.json.JSONObject;

public class InputPromotionDialog extends Dialog {
    private Activity activity;
    private EditText editText;
    private PromotionDetails promotionDetails;

    public InputPromotionDialog(Activity activity, PromotionDetails promotionDetails) {
        super(activity);
        this.activity = activity;
        this.promotionDetails = promotionDetails;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_input_promotion_code);
        editText = (EditText) findViewById(R.id.inputCode);
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ((MMTextView) findViewById(R.id.title)).setText(promotionDetails.name);
        ((MMTextView) findViewById(R.id.description)).setText(promotionDetails.promotionDescription.text);
        findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input does nothing, and the dialog stays open.
                if (!Utils.isEmpty(editText.getText().toString())) {
                    // The dialog closes before the request is sent. The result is shown later on
                    // the stored Activity.
                    dismiss();
                    updatePromotion(editText.getText().toString());

                }
            }
        });
    }

    private void updatePromotion(String inputCode) {
        try {
            if (promotionDetails != null) {
                // The code travels as a serialized JSON string, for example
                // {"referenceCode":"ABC"}. It is sent with the promotion id, its condition id and
                // the cached token.
                JSONObject extra = new JSONObject();
                extra.put("referenceCode", inputCode);
                PromotionConditionReq promotionConditionReq = new PromotionConditionReq(promotionDetails.id, promotionDetails.promotionCondition.id, CacheUtils.getMytoken(), extra.toString());
                new RequestAsyncTask<>(activity, PromotionConditionRes.class,
                        new RequestAsyncTask.OnRequestResponse<PromotionConditionRes>() {
                            @Override
                            public void onSuccess(PromotionConditionRes promotionConditionRes) {
                                UIUtils.ShowPopupNotice(activity, promotionConditionRes.getDescription());
                            }

                            @Override
                            public void onError(ErrorRes errorRes) {
                                // An error with no message shows no popup.
                                if (errorRes != null && !Utils.isEmpty(errorRes.getErrMsg())) {
                                    UIUtils.ShowPopupNotice(activity, errorRes.getErrMsg());
                                }
                            }
                        }).execute(promotionConditionReq);
            }
        } catch (Exception exp) {
            MiteRexSDKDebug.logExeption(exp);
        }
    }

    @Override
    public void show() {
        super.show();
        // Applied after super.show so the window attributes exist. The width is overridden with
        // sdk_width_dialog, and the background is made transparent so only the layout's own shape
        // shows.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        lp.width = (int) getContext().getResources().getDimension(R.dimen.sdk_width_dialog);
        getWindow().setAttributes(lp);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
