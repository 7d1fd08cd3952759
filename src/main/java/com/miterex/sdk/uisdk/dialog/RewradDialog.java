/*
 * Takes the reward at construction and builds its view in onCreate, which Dialog runs on the first
 * show; show then widens the window. The description and gift-code rows are removed when empty,
 * and the copy button puts the code on the system clipboard and confirms with a toast.
 */
package com.miterex.sdk.uisdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.miterex.sdk.R;
import com.miterex.sdk.model.res.PromotionConditionRes;
import com.miterex.sdk.utils.UIUtils;
import com.miterex.sdk.utils.Utils;

/**
 * Shows a reward the server granted at start-up: its description and, when there is one, its gift
 * code with a copy button.
 */
public class RewradDialog extends Dialog {
    private final PromotionConditionRes reward;

    public RewradDialog(Activity activity, PromotionConditionRes reward) {
        super(activity);
        // reward must not be null: onCreate reads it without a check.
        this.reward = reward;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView, since a window feature can only be requested before
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_reward);
        TextView tvDescription = (TextView) findViewById(R.id.rewardDescription);
        TextView tvGiftCode = (TextView) findViewById(R.id.rewardGiftCode);
        View btnCopy = findViewById(R.id.btnCopyGiftCode);

        if (!Utils.isEmpty(reward.getDescription())) {
            tvDescription.setText(reward.getDescription());
        } else {
            // GONE rather than INVISIBLE, so an empty description leaves no blank gap in the
            // layout.
            tvDescription.setVisibility(View.GONE);
        }
        // Final so the click listener can capture it; the code copied is the one read when the
        // view was built.
        final String giftCode = reward.getGiftcode();
        if (!Utils.isEmpty(giftCode)) {
            tvGiftCode.setText(giftCode);
            btnCopy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    // "Giftcode" is only the clip's label; the clip text is the gift code itself.
                    clipboard.setPrimaryClip(ClipData.newPlainText("Giftcode", giftCode));
                    UIUtils.showToast(getContext().getString(R.string.sdk_giftcode_copied));
                }
            });
        } else {
            // Without a gift code both the code and its copy button are removed, and no click
            // listener is attached.
            tvGiftCode.setVisibility(View.GONE);
            btnCopy.setVisibility(View.GONE);
        }
        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close is the one button here that dismisses the dialog from inside.
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        // The width is set after super.show(), once onCreate has run and the window is shown;
        // getDimension gives pixels, truncated to int.
        super.show();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        lp.width = (int) getContext().getResources().getDimension(R.dimen.sdk_width_dialog);
        getWindow().setAttributes(lp);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
