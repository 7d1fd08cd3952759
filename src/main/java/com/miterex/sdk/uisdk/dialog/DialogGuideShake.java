package com.miterex.sdk.uisdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.miterex.sdk.R;
import com.miterex.sdk.utils.CacheUtils;

/**
 * Tells the player that the hidden G button comes back when the phone is shaken. "Got it" stops
 * the guide from being shown again (CacheUtils.isGotShake).
 */
public class DialogGuideShake {

    public DialogGuideShake() {
    }

    /**
     * Does nothing without a live activity.
     */
    public void show(Activity activity) {
        if (activity == null || activity.isFinishing()) return;
        // A new dialog is made on every call, so two calls show two dialogs.
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_guide_shake);
        dialog.findViewById(R.id.btnGotIt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only Got it stores the flag; closing with back or an outside tap leaves it
                // unset, so the guide can appear again.
                CacheUtils.setDontShowDialogGuide(true);
                dialog.dismiss();
            }
        });
        // The width is applied after show, from the dialog dimension in pixels.
        dialog.show();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = (int) activity.getResources().getDimension(R.dimen.sdk_width_dialog);
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
